package com.lanmerex.wosbblibrary.app.listeners;

import android.view.View;

/**
 * Listener fired when the item that stands for the current user is picked.
 */
public interface SelectMeItemListener {

    /**
     * 选择自己
     *
     * @param view 选择自己的子项
     */
    void onSelectMeItem(View view);

}
