/*
 * A base login screen for subclasses. Setup turns off the global auto-login flag, styles the top
 * image and title bar from RoleTheme, and prefills the phone and, if the remember option was
 * saved, the password from AppPrefs. Tapping login puts the button into its busy state and passes
 * the input to LoginPresenter, which answers through the UserCallback methods here. The presenter
 * is created in setupViews and given this view in bindListeners, so both must run before any
 * click.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.listeners.UserCallback;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.role.BackgroundImageHelper;
import com.lanmerex.wosbblibrary.app.role.LoginPresenter;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.ClearEditText;

public abstract class BaseLoginActivity extends BaseActivity implements View.OnClickListener, UserCallback {
    protected BackgroundImageHelper styleHelper;
    protected ImageView topPicture;
    protected ClearEditText phoneEdit;
    protected ClearEditText pwdEdit;
    protected CheckBox rememberPwdBox;
    protected TextView forgetPwdView;
    protected TextView loginButton;
    protected TextView telView;
    protected AppPrefs accountStore;
    protected LoginPresenter loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login,null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The static flag is cleared each time this screen is set up, before any views are found.
        AppConstants.autoLoginEnabled = false;
        styleHelper = new BackgroundImageHelper(this);
        loginManager = new LoginPresenter(this);
        // Uses the application context, so the preferences object does not depend on this
        // activity.
        accountStore = AppPrefs.getInstance(getApplicationContext());
        topPicture = (ImageView) findViewById(R.id.iv_top_pic);
        phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
        pwdEdit = (ClearEditText) findViewById(R.id.et_pwd);
        rememberPwdBox = (CheckBox) findViewById(R.id.cb_remember_pwd);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        loginButton = (TextView) findViewById(R.id.tv_login);
        telView = (TextView) findViewById(R.id.tv_tel);
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        // The top image and title bar colour come from the RoleTheme singleton, and the image is
        // then passed to the helper with 27 and 20 as its ratio.
        topPicture.setImageResource(RoleTheme.getInstance().getLoginTopIcon());
        titleBar.setBackgroundResource(RoleTheme.getInstance().getThemeColor());
        styleHelper.adjustImageViewRatio(topPicture, 27, 20);
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        telView.setOnClickListener(this);
        loginManager.setView(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            // The button is put into its busy state before the presenter runs, and each
            // UserCallback method restores it via resetLoginButton.
            showLoggingIn();
            // The remember box state goes along with the input, so the presenter gets the user's
            // choice of saving the password at the moment of login.
            loginManager.checkInput(phoneEdit.getText().toString(), pwdEdit.getText().toString(), rememberPwdBox.isChecked());
        }else if (v.getId() == R.id.tv_forget_pwd) {
            ForgetPasswordActivity.start(activity);
        }else if (v.getId() == R.id.tv_tel) {
            // Dials whatever text the telephone view currently shows.
            ScreenUtils.dialNumber(telView.getText(), activity);
        }
    }

    @Override
    protected void refreshView() {
        // The phone is always prefilled from the stored username, but the password only when the
        // remember setting is on. The checkbox mirrors that setting.
        String username = accountStore.getUsername();
        ScreenUtils.setEditText(phoneEdit, username);
        boolean savePassword = accountStore.isSavePassword();
        rememberPwdBox.setChecked(savePassword);
        if (savePassword) {
            String password = accountStore.getPassword();
            ScreenUtils.setEditText(pwdEdit, password);
        }
    }

    @Override
    public void onUsernameEmpty() {
        // The toast, focus and field error point the user at the bad field, and the button is
        // restored so they can try again.
        ToastUtils.showToastRes(this, R.string.invalid_account);
        phoneEdit.requestFocus();
        phoneEdit.showError();
        resetLoginButton();
    }

    @Override
    public void onPasswordEmpty() {
        ToastUtils.showToastRes(this, R.string.invalid_password);
        pwdEdit.requestFocus();
        pwdEdit.showError();
        resetLoginButton();
    }

    @Override
    public void onLoginFailed(String message) {
        // Only the button is restored; the message is not shown here.
        resetLoginButton();
    }

    @Override
    public void onLoginSuccess(int userType) {
        // checkSavedUser runs before the button is restored.
        loginManager.checkSavedUser();
        resetLoginButton();
    }

    protected void showLoggingIn() {
        loginButton.setText(R.string.logining);
        loginButton.setEnabled(false);
    }

    protected void resetLoginButton() {
        loginButton.setText(R.string.login);
        loginButton.setEnabled(true);
    }
}
