package com.lanmerex.wosbblibrary.app.listeners;

/**
 * Two overloads let a selection be reported either as a string or as an int.
 */
public interface SelectionListener {
    public void onItemSelected(String i);

    public void onItemSelected(int i);
}
