/*
 * Stand-in for the JPush client SDK's cn.jpush.android.api.JPushInterface: a plain stand-in of the
 * push service that records the alias and tags it is given (readable through the static getters)
 * and answers with code 0.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags;

    /** 记下别名和标签，在主线程以 code 0 回调 */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        // Always answers 0 here; JPush itself can answer with error codes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
