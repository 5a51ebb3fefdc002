/*
 * Callback with two selection forms: one by url string, one by role index.
 */
package com.lanmerex.wosbblibrary.app.listeners;

public interface SelectionListener {
    public void onItemSelected(String url);

    public void onItemSelected(int roleIndex);
}
