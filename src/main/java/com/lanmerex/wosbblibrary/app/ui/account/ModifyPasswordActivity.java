/*
 * Lets the user from the intent change their password. submit checks the fields in a fixed order
 * and stops at the first failure with a toast. The old password must be non-empty, the new one
 * must pass ScreenUtils.isInvalidPassword, and the confirmation must be non-empty and equal to the
 * new one. When every check passes, the old and new passwords and the user are sent through
 * ApiRepository.modifyPassword. On success LogoutHelper shows a dialog from a string resource that
 * points on to AccountSkipActivity.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ModifyPasswordActivity extends BaseActivity {

    private ClearEditText oldPasswordInput;
    private ClearEditText newPasswordInput;
    private ClearEditText confirmPasswordInput;
    private Button submitButton;
    private User user;
    private ApiRepository accountService;

    /**
     * The activity starts with startActivity, so no result goes back to the fragment.
     */
    public static void start(Fragment fragment, User user) {
        Intent intent = new Intent(fragment.getActivity(), ModifyPasswordActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        fragment.startActivity(intent);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_modify_password, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.modify_pwd);

        oldPasswordInput = (ClearEditText) findViewById(R.id.et_old_pwd);
        newPasswordInput = (ClearEditText) findViewById(R.id.et_new_pwd);
        confirmPasswordInput = (ClearEditText) findViewById(R.id.et_new_pwd2);
        submitButton = (Button) findViewById(R.id.btn_submit);
        accountService = new ApiRepository(this);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        // Validation and the request happen in submit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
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
        // showData only handles a missing user by showing the empty view; nothing needs prefilling
        // on this screen.
        if (user == null) {
            showEmptyView(R.string.user_is_empty);
        }
    }

    public void submit() {
        String oldPwd = oldPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToastRes(activity, R.string.pls_input_old_pwd);
            return;
        }

        String newPwd = newPasswordInput.getText().toString();
        // Only the new password goes through the password rule; the old one is checked for
        // emptiness alone.
        if (ScreenUtils.isInvalidPassword(newPwd)) {
            ToastUtils.showToastRes(activity, R.string.invalid_password);
            return;
        }

        String confirmPwd = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToastRes(activity, R.string.pls_confirm_new_pwd);
            return;
        }

        // The comparison is exact and case-sensitive. For example, "abc123" and "abc124" show
        // twice_pwd_not_equal and send no request.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showToastRes(activity, R.string.twice_pwd_not_equal);
            return;
        }

        // The request is sent only after all four checks pass, and the user from the intent goes
        // with it.
        accountService.modifyPassword(oldPwd, newPwd, user, new ResponseParser.ResultCallback<String>() {
            @Override
            public void onSuccess(String note) {
                // After success LogoutHelper takes over with a dialog from a resource string, the
                // numbers 2 and 1, and AccountSkipActivity as the target class.
                new LogoutHelper(activity).showDialogByResId(R.string.account_invalid_cause_modify_phone, 2, 1, AccountSkipActivity.class);
            }

            @Override
            public void onError(int resultCode, String msg) {

            }

        });
    }
}
