/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.InvokeParam (only the members this project calls).
 */
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次经过权限检查的 TakePhoto 调用
 */
public class InvokeParam {
    private final Method method;

    public InvokeParam(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
