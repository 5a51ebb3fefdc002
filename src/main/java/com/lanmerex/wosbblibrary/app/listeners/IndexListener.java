/*
 * Single-method callback that receives an integer index from whoever calls it.
 */
package com.lanmerex.wosbblibrary.app.listeners;

public interface IndexListener {

    void onIndexChanged(int index);
}
