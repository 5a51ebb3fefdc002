/*
 * Hooks for saving, restoring and initialising state through an Android Bundle.
 */
package com.lanmerex.wosbblibrary.app.listeners;

import android.os.Bundle;

public interface StateCallback {
    void onSave(Bundle outState);

    void onRestore(Bundle savedInstanceState);

    void onInit(Bundle savedInstanceState);
}
