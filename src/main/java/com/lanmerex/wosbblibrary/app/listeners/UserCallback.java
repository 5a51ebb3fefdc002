package com.lanmerex.wosbblibrary.app.listeners;

import com.lanmerex.wosbblibrary.app.beans.User;

/**
 * Callbacks of LoginPresenter: the checked input, the login result and whether the signed-in user
 * has chosen a role yet.
 */
public interface UserCallback {
    void onRoleSelected(User user);

    void onPasswordEmpty();

    void onUsernameEmpty();

    void onLoginFailed(String message);

    void onNoRoleSelected(User user);

    void onLoginSuccess(int userType);

    void onInputChecked(String username, String password, boolean savePassword);
}
