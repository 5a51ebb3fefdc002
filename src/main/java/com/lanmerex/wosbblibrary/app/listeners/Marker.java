package com.lanmerex.wosbblibrary.app.listeners;

/**
 * Marker 标记接口。
 */
public interface Marker {
}
