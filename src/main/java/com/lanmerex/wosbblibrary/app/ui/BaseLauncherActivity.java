package com.lanmerex.wosbblibrary.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.listeners.UserCallback;
import com.lanmerex.wosbblibrary.app.role.LoginPresenter;
import com.lanmerex.wosbblibrary.utils.ActivityLauncher;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

/**
 * Splash-style base screen: on refresh it tries an automatic login and, if that is not possible or
 * fails, shows a failure toast and waits one second before tearing itself down and calling
 * openLogin.
 */
public abstract class BaseLauncherActivity extends BaseActivity implements UserCallback {
    protected ImageView backgroundImage;
    protected LoginPresenter autoLoginHelper;
    private final long delayMillis = 1000;
    private final long retryDelayMillis = 1000;
    /**
     * Handler created on the thread that constructs the activity, so posted runnables run on that
     * thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base_launcher, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        autoLoginHelper = new LoginPresenter(this);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        // The presenter is given this activity as its view here, after construction in setupViews,
        // so its callbacks reach the UserCallback methods below.
        autoLoginHelper.setView(this);
    }

    @Override
    protected void refreshView() {
        // autoLogin returning false means no attempt was started, so the fallback path runs right
        // away instead of waiting for a callback.
        if (!autoLoginHelper.autoLogin()) {
            openLoginDelayed();
        }
    }

    @Override
    public void onUsernameEmpty() {
        ToastUtils.showToastRes(this, R.string.auto_login_faild);
        openLoginDelayed();
    }

    @Override
    public void onPasswordEmpty() {
        ToastUtils.showToastRes(this, R.string.auto_login_faild);
        openLoginDelayed();
    }

    @Override
    public void onLoginFailed(String message) {
        ToastUtils.showToastRes(this, R.string.auto_login_faild);
        openLoginDelayed();
    }

    @Override
    public void onLoginSuccess(int userType) {
        autoLoginHelper.checkSavedUser();
    }

    protected void openLoginDelayed() {
        // The one-second delay lets the failure toast show before the activity is unregistered;
        // unregistering comes before openLogin, so subclasses run openLogin on a screen already on
        // its way out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterActivity();
                openLogin();
            }
        },delayMillis);
    }

    protected void navigateWithUser(final User user, final Class<?> cls) {
        // Here the next activity is started before this one is unregistered, so there is no moment
        // with neither screen on the stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.startActivityWithUser(activity, cls, user);
                unregisterActivity();
            }
        },delayMillis);
    }

    protected abstract void openLogin();
}
