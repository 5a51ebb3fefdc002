package com.lanmerex.wosbblibrary.app.listeners;

import com.lanmerex.wosbblibrary.app.beans.User;

/**
 * Callbacks from a user-picking UI; onPairConfirmed passes the token and appKey together with
 * whether the pairing was accepted.
 */
public interface UserCallback {
    void onUserRemoved(User user);

    void onHide();

    void onShow();

    void onTextEntered(String text);

    void onUserSelected(User user);

    void onTabSelected(int index);

    void onPairConfirmed(String token, String appKey, boolean confirm);
}
