/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.permission.InvokeListener (only the members this project calls).
 */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/**
 * 每次 TakePhoto 调用前先问它权限是否允许；WAIT 时这次调用不执行
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
