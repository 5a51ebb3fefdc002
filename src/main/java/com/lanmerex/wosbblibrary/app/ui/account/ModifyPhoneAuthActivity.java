/*
 * First step of changing the phone number, where the user confirms the account with a phone number
 * and a password. showData puts the user's current mobile number into the phone field. submit
 * requires a non-empty phone and a password that passes ScreenUtils.isInvalidPassword, then calls
 * checkUserIsValid. When that check succeeds, ModifyPhoneActivity opens for a result under its
 * static request code, carrying the same user. onActivityResult matches that code together with
 * RESULT_OK.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.ClearEditText;

public class ModifyPhoneAuthActivity extends BaseActivity {

    /**
     * The phone field is a plain EditText, while the password field is a ClearEditText.
     */
    private EditText phoneInput;
    private ClearEditText passwordInput;
    private Button nextButton;
    private User user;
    private ApiRepository accountService;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_next) {
                submit();
            }
        }
    };

    /**
     * Any Context can start this screen, and it uses startActivity, so no result goes back to the
     * caller.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, ModifyPhoneAuthActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        context.startActivity(intent);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_modify_phone_auth, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.modify_phone);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (ClearEditText) findViewById(R.id.et_pwd);
        nextButton = (Button) findViewById(R.id.btn_next);
        accountService = new ApiRepository(this);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        nextButton.setOnClickListener(clickListener);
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
            return;
        }

        // The phone field is prefilled with the user's current mobile number, which is what
        // submit later sends.
        ScreenUtils.setPhoneText(phoneInput, user.getMobile());
    }

    private void submit() {
        String phone = phoneInput.getText().toString();
        // Only emptiness is checked here, unlike ModifyPhoneActivity, which also runs
        // ScreenUtils.isValidPhone.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.invalid_phone);
            return;
        }

        String password = passwordInput.getText().toString();
        // The same password rule is used for the new password in ModifyPasswordActivity.
        if (ScreenUtils.isInvalidPassword(password)) {
            ToastUtils.showToastRes(this, R.string.invalid_password);
            return;
        }

        // The phone, password and user are sent together. The next screen opens only if the server
        // accepts them.
        accountService.checkUserIsValid(phone, password, user, new ResponseParser.ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (msg != null) {
                    ToastUtils.showToast(activity, msg);
                }
                // ModifyPhoneActivity.start calls startActivityForResult on this activity, so its
                // result comes back to onActivityResult below.
                ModifyPhoneActivity.start(activity, user);
            }

            @Override
            public void onError(int resultCode, String msg) {
                // A failed check shows the server message, with login_faild passed as the fallback
                // text.
                ToastUtils.showToastWithFallback(activity, msg, R.string.login_faild);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is read from ModifyPhoneActivity, so it matches the value that start
        // used.
        if (requestCode == ModifyPhoneActivity.requestCode && resultCode == RESULT_OK) {
        }
    }
}
