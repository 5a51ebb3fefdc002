/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.InvokeParam (only the members this project calls).
 */
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次经过权限检查的 TakePhoto 调用：在哪个代理上、哪个方法、哪些参数，授权后据此重做
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
