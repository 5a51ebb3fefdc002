/*
 * Contract for fetching a response body as raw bytes for a given action string.
 */
package com.lanmerex.wosbblibrary.app.sdk;

/**
 * http 数据获取接口
 */
public interface HttpFetcher {
    byte[] fetch(String action);
}
