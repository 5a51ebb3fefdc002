/*
 * Resets a password with an SMS verification code. Tapping the code button checks the phone number
 * and requests a code; only after a successful request does a 60-second countdown run on the
 * button, and the button's Boolean tag blocks new requests while it runs. Tapping the confirm
 * button checks the phone, code, new password and its confirmation in turn, then calls
 * resetPassword with the device id. On success it shows a toast and unregisters the activity.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.ClearEditText;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private ClearEditText phoneEdit,pcodeEdit,newPwdEdit,confirmPwdEdit;
    private Button pcodeButton,sureButton;
    private ApiRepository smsService;
    /**
     * The countdown lasts 60000 ms and ticks every 1000 ms, so the button counts down in seconds
     * for one minute.
     */
    private long countdownMillis = 60000;
    private long tickMillis = 1000;

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_forget_password,null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        bindBackButton();
        setTitleRes(R.string.fgt_pwd);
        phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
        pcodeEdit = (ClearEditText) findViewById(R.id.et_pcode);
        newPwdEdit = (ClearEditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (ClearEditText) findViewById(R.id.et_new_pwd2);
        pcodeButton = (Button) findViewById(R.id.btn_pcode);
        sureButton = (Button) findViewById(R.id.btn_sure);
        smsService = new ApiRepository(activity);
        // The tag must start as a Boolean, because onPcodeClicked casts it to Boolean before
        // comparing.
        pcodeButton.setTag(false);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        pcodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onSave(Bundle savedInstanceState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pcode) {
            onPcodeClicked((Button) v);
        }else if (v.getId() == R.id.btn_sure) {
            submit();
        }
    }

    // the button tag is true while the countdown is running
    private void onPcodeClicked(Button button) {
        // While the tag is true the tap is ignored, so only one code request can be started during
        // a countdown.
        if (((Boolean)button.getTag()) == false) {
            requestPcode(button);
        }
    }

    private void requestPcode(final Button button) {
        String phone = phoneEdit.getText().toString();
        if (!ScreenUtils.isValidPhone(phone)) {
            ToastUtils.showToastRes(activity, R.string.invalid_phone);
            return;
        }
        // AppConstants.forgetPwdUserType marks the code as one for the forgotten-password flow.
        smsService.sendVerificationCode(phone, AppConstants.forgetPwdUserType, new ResponseParser.ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The server text is shown as a toast only when it is non-null.
                if (result != null) {
                    ToastUtils.showToast(activity, result);
                }
                // The countdown starts only on success. A failed request leaves the tag false, so
                // the button can be tapped again at once.
                startCountdown(button);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    private void startCountdown(final Button button) {
        // The tag is set to true before the timer starts, so a tap during the countdown is
        // ignored.
        button.setTag(true);
        new CountDownTimer(countdownMillis, tickMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops any part of a second; for example, 45999 ms left shows
                // "45" followed by the seconds text.
                button.setText(millisUntilFinished / 1000 + getString(R.string.seconds));
            }

            @Override
            public void onFinish() {
                // Clearing the tag when the timer ends allows a new request and restores the
                // original label.
                button.setTag(false);
                button.setText(getString(R.string.pcode));
            }
        }.start();
    }

    /**
     * The checks run in order, and the first one that fails shows its own toast and stops the
     * submit.
     */
    private void submit() {
        String phone = phoneEdit.getText().toString();
        if (!ScreenUtils.isValidPhone(phone)) {
            ToastUtils.showToastRes(activity, R.string.invalid_phone);
            return;
        }
        String pcode = pcodeEdit.getText().toString();
        if (TextUtils.isEmpty(pcode)) {
            ToastUtils.showToastRes(activity, R.string.invalid_pcode);
            return;
        }
        String pwd = newPwdEdit.getText().toString();
        if (ScreenUtils.isInvalidPassword(pwd)) {
            ToastUtils.showToastRes(activity, R.string.invalid_password);
            return;
        }
        String pwd2 = confirmPwdEdit.getText().toString();
        // An empty confirmation gets its own message before the equality check, which would
        // otherwise report the two passwords as different.
        if (TextUtils.isEmpty(pwd2)) {
            ToastUtils.showToastRes(activity, R.string.pls_confirm_new_pwd);
            return;
        }
        if (!pwd.equals(pwd2)) {
            ToastUtils.showToastRes(activity, R.string.twice_pwd_not_equal);
            return;
        }
        // The device id from AppConstants is sent along with the phone, code and new password.
        smsService.resetPassword(phone, pcode, pwd, AppConstants.getDeviceId(activity), new ResponseParser.ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ToastUtils.showToastWithFallback(activity, result, R.string.modify_pwd_suc);
                // On success the toast shows the server text, or the modify_pwd_suc string when
                // there is none, and then the activity is unregistered.
                unregisterActivity();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToastWithFallback(activity, message, R.string.request_faild);
            }
        });
    }

}
