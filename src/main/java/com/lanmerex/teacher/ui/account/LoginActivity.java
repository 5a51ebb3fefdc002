/*
 * Login screen of the teacher app. BaseLoginActivity hands checked input to onInputChecked, which
 * starts a login through loginManager, and reports the outcome through onNoRoleSelected or
 * onRoleSelected. Both outcomes run in the same order: register the user for push with
 * setJpushParams, open the next screen, then call unregisterActivity. Only the role-picker path
 * carries the user object to the next screen; the main screen is launched without it.
 */
package com.lanmerex.teacher.ui.account;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanmerex.teacher.ui.home.MainActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.ui.account.BaseLoginActivity;
import com.lanmerex.wosbblibrary.utils.ActivityLauncher;
import com.lanmerex.wosbblibrary.utils.ActivityStack;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.Set;

public class LoginActivity extends BaseLoginActivity {
    @Override
    public void onSave(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // Only logs the activity stack size; nothing is loaded here.
        ActivityStack.getInstance().logSize();
    }

    @Override
    protected void showData() {

    }

    @Override
    public void onInputChecked(String account, String pwd, boolean isSave) {
        loginManager.login(account, pwd, isSave, 2);
    }

    @Override
    public void onNoRoleSelected(User user) {
        setJpushParams(user);
        ActivityLauncher.startActivityWithUser(this, SelectRoleActivity.class, user);
        unregisterActivity();
    }

    @Override
    public void onRoleSelected(User user) {
        setJpushParams(user);
        // MainActivity is launched with the value 1 and its own class, and no user is attached
        // here, unlike the SelectRoleActivity path above.
        MainActivity.launch(activity, 1, MainActivity.class);
        unregisterActivity();
    }

    /**
     * The user's identity id becomes the JPush alias and the collected identity ids become the
     * tags. If the alias is empty or the tag set is empty, JPush is not called at all and only a
     * debug line is logged. For example, a user with an alias but no class ids gets no push
     * registration.
     */
    private void setJpushParams(User user) {
        RoleHandler roleHandler = RoleHandler.getInstance(activity,user);
        String alias = roleHandler.getIdentityId(user);
        Set<String> classIds = roleHandler.collectIdentityIds(user);
        if (!TextUtils.isEmpty(alias) && !classIds.isEmpty()) {
            Logger.logDebug("setJpushParamas alias:"+alias+ ",label.size:"+classIds.size());
            JPushInterface.setAliasAndTags(this, alias, classIds,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // Only code 0 is logged; any other result code is dropped without a retry
                        // or any message.
                        if (code == 0) {
                            Logger.logDebug("setAliasAndTags success!");
                        }
                    }
                });
        }else {
            Logger.logDebug("setJpushParamas paramas error");
        }
    }

}
