/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.TContextWrap (only the members this project calls).
 */
package com.jph.takephoto.model;

import android.app.Activity;

/**
 * 权限检查所在的 Activity
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
