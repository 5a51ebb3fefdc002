/*
 * A form for adding a guardian to the current student of the user passed in the intent. A
 * relationship list is fetched under dictionary key "0" when the screen loads and is cached in
 * AppPrefs. Typing a valid phone number calls checkUser: a known number fills in and locks the
 * name and sex fields and sets the password field to a masked placeholder, while an invalid number
 * or a failed check unlocks the form again. Submitting validates the fields, disables the button
 * and calls registerGuardian. On success it returns RESULT_OK to the caller that used start.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.CheckUser;
import com.lanmerex.wosbblibrary.app.beans.PublicCode;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.List;

public class AddGuardianActivity extends BaseActivity{
    private EditText phoneEdit,nameEdit,pwdEdit;
    private TextView relationshipView;
    private RadioButton maleButton,femaleButton;
    private RadioGroup sexGroup;
    private Button submitButton;
    /**
     * The user read from the intent in refreshView. It is passed to every service call; if it is
     * null, an empty view is shown and nothing is fetched.
     */
    private User guardianUser;
    private ApiRepository guardianService;
    /**
     * True from setupViews until the first relationship fetch finishes, whether that fetch
     * succeeds or fails.
     */
    private boolean firstLoad;
    /**
     * Name of the chosen PublicCode. It stays null until the user picks from the dialog, and
     * submitGuardian refuses to submit without it.
     */
    private String relationshipCode;

    /**
     * The user is put under the key "User" (the simple class name), which refreshView reads back.
     * requestCode comes back to the caller together with RESULT_OK when registration succeeds.
     */
    public static void start(Activity activity, User user, int requestCode) {
        Intent intent = new Intent(activity, AddGuardianActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        activity.startActivityForResult(intent, requestCode);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_relationship) {
                onRelationshipClicked();
            }else if (v.getId() == R.id.btn_add_guardian) {
                submitGuardian();
            }
        }
    };

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_guardian,null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.create_guardian);
        bindBackButton();
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nameEdit = (EditText) findViewById(R.id.et_name);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        relationshipView = (TextView) findViewById(R.id.tv_relationship);
        sexGroup = (RadioGroup) findViewById(R.id.radioGroup);
        maleButton = (RadioButton) findViewById(R.id.rb_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_female);
        submitButton = (Button) findViewById(R.id.btn_add_guardian);
        firstLoad = true;
        guardianService = new ApiRepository(this);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        relationshipView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A text of 0 or 1 characters resets the form. Otherwise every change that still
                // passes isValidPhone sends a new checkUser request, and every change that fails
                // the check resets the form.
                if (phoneEdit.getText().length() > 1) {
                    if (ScreenUtils.isValidPhone(phoneEdit.getText().toString())) {
                        checkPhone(phoneEdit.getText().toString());
                    }else {
                        resetForm();
                    }
                }else {
                    resetForm();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
        // The user is read here, before showData, so the first relationship fetch already has it.
        guardianUser = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
        showData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {
        if (guardianUser == null) {
            showEmptyView(R.string.user_is_empty);
        }else {
            loadRelationshipCodes();
        }
    }

    /**
     * Clears only the name and password and re-enables the locked fields. The phone text,
     * relationshipCode and the checked sex button are left as they are.
     */
    private void resetForm() {
        pwdEdit.setText("");
        nameEdit.setText("");
        nameEdit.setEnabled(true);
        pwdEdit.setEnabled(true);
        relationshipView.setEnabled(true);
        sexGroup.setEnabled(true);
        femaleButton.setEnabled(true);
        maleButton.setEnabled(true);
    }

    private void loadRelationshipCodes() {
        // Key "0" must match the key used by getDictionaries in onRelationshipClicked, or the
        // cache would never be found.
        guardianService.fetchPublicCodes("0", guardianUser, new ResponseParser.ListCallback<PublicCode>() {

            @Override
            public void onSuccess(List<PublicCode> result) {
                // Every successful fetch overwrites the cache, including the silent first one.
                AppPrefs.getInstance(activity).saveDictionaries("0", result);
                // the first load only caches the codes; later loads open the picker
                if (firstLoad) {
                    firstLoad = false;
                }else {
                    // Reached when the cache was empty at tap time, so the picker opens once the
                    // fetch completes; an error there is shown and nothing opens.
                    showRelationshipPicker(result);
                }
            }

            @Override
            public void onError(int code, String message) {
                // a failed first load leaves the next tap to fetch and open the picker
                if (!firstLoad) {
                    ToastUtils.showToastWithFallback(activity, message, R.string.request_faild);
                }
                firstLoad = false;
            }
        });
    }

    private void onRelationshipClicked() {
        // If the first fetch has not finished when the user taps, firstLoad is still true. The
        // first of the two responses to arrive then only caches the list, and the second one opens
        // the picker.
        List<PublicCode> dictionaries = AppPrefs.getInstance(activity).getDictionaries("0");
        if (dictionaries != null && !dictionaries.isEmpty()) {
            showRelationshipPicker(dictionaries);
        }else {
            loadRelationshipCodes();
        }
    }

    private void showRelationshipPicker(final List<PublicCode> codes) {
        // The descriptions keep the list order, so the index the dialog returns as which points
        // back to the same entry in codes.
        String[] relationship = new String[codes.size()];
        for(int i = 0;i < codes.size();i++) {
            relationship[i] = codes.get(i).getDescription();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(relationship, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code name is kept for submission, while the description is only displayed.
                relationshipCode = codes.get(which).getName();
                relationshipView.setText(codes.get(which).getDescription());
            }
        });
        builder.create().show();
    }

    private void checkPhone(String phone) {
        guardianService.checkUser(phone, guardianUser, new ResponseParser.ResultCallback<CheckUser>() {

            @Override
            public void onSuccess(CheckUser result) {
                if (!TextUtils.isEmpty(result.getName())) {
                    nameEdit.setText(result.getName());
                    nameEdit.setEnabled(false);
                }else {
                    nameEdit.setText("");
                    nameEdit.setEnabled(true);
                }
                if (!TextUtils.isEmpty(result.getSex())) {
                    // Sex "1" checks male; any other non-empty value checks female.
                    sexGroup.check(result.getSex().equals("1") ? R.id.rb_male : R.id.rb_female);
                    // RadioGroup.setEnabled does not disable its child buttons, so both buttons
                    // are disabled here explicitly.
                    sexGroup.setEnabled(false);
                    femaleButton.setEnabled(false);
                    maleButton.setEnabled(false);
                }else {
                    sexGroup.setEnabled(true);
                    femaleButton.setEnabled(true);
                    maleButton.setEnabled(true);
                }
                // For a known account the password field holds this six-asterisk placeholder, and
                // that text is what submitGuardian validates and sends.
                pwdEdit.setText("******");
                pwdEdit.setEnabled(false);
            }

            @Override
            public void onError(int code, String message) {
                // A failed check unlocks and clears the name and password, just as an invalid
                // number does.
                resetForm();
            }
        });
    }

    private void submitGuardian() {
        // When the user id is empty, the tap does nothing and shows no message.
        if (!TextUtils.isEmpty(guardianUser.getUserId())) {
            if (!ScreenUtils.isValidPhone(phoneEdit.getText().toString())) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.invalid_phone);
                return;
            }
            // Names of 2 to 10 characters pass. For example, 1 or 11 characters show the
            // name_limit toast.
            if (nameEdit.getText().length() < 2 || nameEdit.getText().length() > 10) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.name_limit);
                return;
            }
            if (ScreenUtils.isInvalidPassword(pwdEdit.getText())) {
                ToastUtils.showToastRes(activity, R.string.invalid_password);
                return;
            }
            if (TextUtils.isEmpty(relationshipCode)) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.pls_select_relationship);
                return;
            }
            Student currentStudent = StudentDao.getCurrentStudent(this, guardianUser);
            // Sends "1" only when male is checked; if neither button is checked, "2" is sent.
            String sex = maleButton.isChecked() ? "1" : "2";
            // The button is disabled before the request so repeated taps send nothing more.
            // onError restores its text and enables it again.
            submitButton.setEnabled(false);
            submitButton.setText(R.string.submitting);
            guardianService.registerGuardian(currentStudent.getStudentId(), phoneEdit.getText().toString(), nameEdit.getText().toString(), sex, relationshipCode, pwdEdit.getText().toString(), guardianUser, new ResponseParser.ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // RESULT_OK tells the activity that called start with a requestCode that the
                    // guardian was added.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    submitButton.setEnabled(true);
                    submitButton.setText(R.string.add_now);
                }
            });
        }
    }

}
