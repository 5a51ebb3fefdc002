/*
 * Second step of changing the phone number: the user enters a new number and a verification code.
 * The code button checks the number, asks the server to send a code and, only on success, starts a
 * 60-second countdown. During the countdown the button's Boolean tag blocks new sends. The confirm
 * button checks the number and code, then calls modifyPhone, and on success hands over to
 * LogoutHelper's dialog toward AccountSkipActivity. The static requestCode is the one
 * ModifyPhoneAuthActivity checks when this screen returns.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.LogoutHelper;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.ClearEditText;

public class ModifyPhoneActivity extends BaseActivity {

    private ClearEditText phoneInput;
    private ClearEditText codeInput;
    private Button codeButton;
    private Button confirmButton;
    private User user;
    private ApiRepository accountService;
    /**
     * That is 60 * 1000 = 60000 ms in all, and with the 1000 ms interval below the button label
     * updates about once a second.
     */
    private long countdownMillis = 60 * 1000;
    private long tickIntervalMillis = 1000;

    /**
     * This value is public and static because ModifyPhoneAuthActivity reads it in
     * onActivityResult, so start and that check always use the same number.
     */
    public static int requestCode = 1000;

    /**
     * One listener serves both buttons and dispatches by view id, so a new button needs its own
     * branch here as well as a setOnClickListener call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_pcode) {
                onCodeButtonClick((Button)v);
            } else if (id == R.id.btn_sure) {
                submit();
            }
        }
    };

    public static void start(Activity activity, User user) {
        Intent intent = new Intent(activity, ModifyPhoneActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_modify_phone, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.modify_phone);

        phoneInput = (ClearEditText) findViewById(R.id.et_phone);
        codeInput = (ClearEditText) findViewById(R.id.et_pcode);
        codeButton = (Button) findViewById(R.id.btn_pcode);
        confirmButton = (Button) findViewById(R.id.btn_sure);
        accountService = new ApiRepository(activity);
        // The tag must be a Boolean before the first click, since onCodeButtonClick unboxes
        // getTag() to a boolean.
        codeButton.setTag(false);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        codeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle bundle) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {
        user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
        showData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {
        if (user == null) {
            showEmptyView(R.string.user_is_empty);
        }
    }

    private void submit() {
        String phone = phoneInput.getText().toString();
        // This is the same phone check used before sending a code, so a number rejected here would
        // also have been rejected there.
        boolean isValidPhone = ScreenUtils.isValidPhone(phone);
        if (!isValidPhone) {
            ToastUtils.showToastRes(activity, R.string.invalid_phone);
            return;
        }

        String pCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(pCode)) {
            ToastUtils.showToastRes(activity, R.string.invalid_pcode);
            return;
        }

        // The server checks the code. Locally the only rule is that it is non-empty.
        accountService.modifyPhone(phone, pCode, user, new ResponseParser.ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                // A null success message is not shown; the logout dialog below still follows.
                if (msg != null) {
                    ToastUtils.showToast(activity, msg);
                }
                new LogoutHelper(activity).showDialogByResId(R.string.account_invalid_cause_modify_phone, 3, 1, AccountSkipActivity.class);
            }

            @Override
            public void onError(int resultCode, String msg) {

            }
        });
    }

    private void onCodeButtonClick(Button button) {
        // the tag is true while the countdown is running
        boolean buttonIsDisabled = (boolean) button.getTag();
        if (!buttonIsDisabled) {
            sendVerificationCode(button);
        }
    }

    /**
     * The number is checked again here because the field may differ from any number checked
     * before.
     */
    private void sendVerificationCode(final Button button) {
        String phone = phoneInput.getText().toString();
        boolean isValidPhone = ScreenUtils.isValidPhone(phone);
        if (!isValidPhone) {
            ToastUtils.showToastRes(activity, R.string.invalid_phone);
            return;
        }

        accountService.sendVerificationCode(phone, user.getUserType(), new ResponseParser.ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (msg != null) {
                    ToastUtils.showToast(activity, msg);
                }
                // The countdown, and with it the lock on the button, starts only after the server
                // accepts the request.
                startCountdown(button);
            }

            @Override
            public void onError(int resultCode, String msg) {
            }
        });
    }

    private void startCountdown(final Button button) {
        // The tag is set before the timer starts, so a click during the countdown is ignored by
        // onCodeButtonClick.
        button.setTag(true);
        CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction. For example, 59990 ms left shows "59"
                // followed by the seconds string.
                button.setText((millisUntilFinished / 1000 + getString(R.string.seconds)));
            }

            @Override
            public void onFinish() {
                // Resetting the tag and label lets the user request a new code once the 60 seconds
                // are over.
                button.setTag(false);
                button.setText(getString(R.string.pcode));
            }
        };
        countDownTimer.start();
    }
}
