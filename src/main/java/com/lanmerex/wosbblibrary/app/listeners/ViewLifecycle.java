package com.lanmerex.wosbblibrary.app.listeners;

import android.os.Bundle;
import android.view.View;

/**
 * Description: 视图生命周期感知接口
 */
public interface ViewLifecycle {
    /**
     * Returns the view to show; the bundle is the one saved through onSaveState.
     */
    View createView(Bundle savedInstanceState);

    void onCreate2(Bundle savedInstanceState);

    void onResume2(Bundle savedInstanceState);

    void onSaveState(Bundle outState);
}
