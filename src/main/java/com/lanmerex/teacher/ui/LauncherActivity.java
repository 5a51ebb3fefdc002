/*
 * Launcher screen for the teacher app: onSave runs AppBootstrap.init and then shows the launcher
 * icon of the current RoleTheme on the inherited background image. The remaining hooks are
 * callbacks from BaseLauncherActivity that route the user on. Input that reaches onInputChecked
 * starts a login through autoLoginHelper. A user without a chosen role goes to SelectRoleActivity,
 * a user with one goes to MainActivity, and openLogin opens LoginActivity.
 */
package com.lanmerex.teacher.ui;

import android.os.Bundle;

import com.lanmerex.teacher.startup.AppBootstrap;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.teacher.ui.account.SelectRoleActivity;
import com.lanmerex.teacher.ui.home.MainActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.ui.BaseLauncherActivity;
import com.lanmerex.wosbblibrary.utils.ActivityLauncher;

public class LauncherActivity extends BaseLauncherActivity {

    @Override
    public void onSave(Bundle savedInstanceState) {
        AppBootstrap.init();
        backgroundImage.setImageResource(RoleTheme.getInstance().getLauncherIcon());

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {

    }

    @Override
    public void onInputChecked(String phone, String pwd, boolean isSave) {
        // The trailing 2 is handed unchanged to the helper as its fourth argument; LoginActivity
        // passes the same value to its own login manager.
        autoLoginHelper.login(phone, pwd, isSave, 2);
    }

    @Override
    public void onNoRoleSelected(User user) {
        navigateWithUser(user, SelectRoleActivity.class);
    }

    @Override
    protected void openLogin() {
        ActivityLauncher.startActivity(this, LoginActivity.class);
    }

    @Override
    public void onRoleSelected(User user) {
        navigateWithUser(user, MainActivity.class);
    }
}
