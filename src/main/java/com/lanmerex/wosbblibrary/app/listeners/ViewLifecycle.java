package com.lanmerex.wosbblibrary.app.listeners;

import android.os.Bundle;
import android.view.View;

/**
 * Description: 视图生命周期感知接口
 */
public interface ViewLifecycle {
    /**
     * Returns the view to show; the bundle is the saved instance state.
     */
    View createView(Bundle savedInstanceState);

    void setupViews(Bundle savedInstanceState);

    void initState(Bundle savedInstanceState);

    void bindListeners(Bundle savedInstanceState);
}
