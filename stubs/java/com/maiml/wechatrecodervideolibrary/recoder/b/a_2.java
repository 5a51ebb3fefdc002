/*
 * Stand-in for the recorder library's options builder, under the obfuscated name the caller uses
 * (com.maiml.wechatrecodervideolibrary.recoder.b.a_2): only the members this project calls.
 */
package com.maiml.wechatrecodervideolibrary.recoder.b;

/**
 * 录像参数
 */
public class a_2 {

    /** 最长录制毫秒数；替身录像瞬间完成，不受此限 */
    public void a(int maxMillis) {
    }

    /** 生成交给 MyRecoderActivity 的参数 */
    public a_2 a() {
        return this;
    }
}
