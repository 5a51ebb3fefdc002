/*
 * Stand-in for the JPush client SDK's cn.jpush.android.api.TagAliasCallback (only the members this
 * project calls).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名和标签的结果，code 0 为成功
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
