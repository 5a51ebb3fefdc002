/*
 * Shows the guardians linked to the current student of the user passed in the intent, and lets a
 * secondary guardian be made the main one or be unbound. refreshView reads the user and calls
 * showData. showData looks up the current student through StudentDao, requests its connect types
 * and rebuilds the container with one row per entry. A row for a guardian that is not the main one
 * opens a two-item dialog leading to setAsMainGuardian or unbindGuardian. Making a guardian main
 * ends the screen with RESULT_OK after a prompt, while unbinding or returning from
 * AddGuardianActivity with RESULT_OK under request code 100 reruns showData to reload the list.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.ConnectType;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.PromptDialog;

import java.util.List;

public class GuardianManageActivity extends BaseActivity {

    private LinearLayout guardianList;
    private LinearLayout container;
    private Button addGuardianButton;
    private User user;
    private ApiRepository accountService;
    private Student student;

    /**
     * The user is stored under the key User.class.getSimpleName(), the same key refreshView reads
     * back. The activity starts for a result, so the calling fragment receives RESULT_OK with
     * requestCode after a guardian is made main.
     */
    public static void start(Fragment fragment, User user, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), GuardianManageActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_guardian_manage, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.guardian_manager);
        bindBackButton();

        guardianList = (LinearLayout) findViewById(R.id.ll_guardian_list);
        container = (LinearLayout) findViewById(R.id.ll_container);
        addGuardianButton = (Button) findViewById(R.id.btn_add_guardian);
        accountService = new ApiRepository(this);
        // guardianList is made visible here, but the rows themselves go into container.
        guardianList.setVisibility(View.VISIBLE);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        addGuardianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 must match the check in onActivityResult, or the list will not
                // reload after a guardian is added.
                AddGuardianActivity.start(activity, user, 100);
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
        // The user is read from the intent here and not in setupViews, so showData must run
        // after this assignment or it sees a null user.
        user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
        showData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {
        // With no user there is nothing to look up, so the empty view is shown and no request is
        // made.
        if (user == null) {
            showEmptyView(R.string.user_is_empty);
            return;
        }

        // student is kept in a field because the success callback of setAsMainGuardian updates it
        // later.
        student = StudentDao.getCurrentStudent(this, user);
        if (student == null) {
            showEmptyView(R.string.not_found_current_student);
        } else {
            // The request is asynchronous, so the rows appear only when onSuccess runs. On error
            // the server message is shown, with request_faild passed as the fallback text.
            accountService.fetchConnectTypes(student.getStudentId(), new ResponseParser.ListCallback<ConnectType>() {
                @Override
                public void onSuccess(List<ConnectType> connectTypes) {
                    showGuardians(connectTypes);
                }

                @Override
                public void onError(int code, String msg) {
                    ToastUtils.showToastWithFallback(activity, msg, R.string.request_faild);
                }
            });
        }
    }

    private void showGuardians(List<ConnectType> connectTypes) {
        // Clearing first means each reload after an unbind or add replaces the rows instead of
        // appending duplicates.
        container.removeAllViews();
        for (final ConnectType connectType : connectTypes) {
            addGuardianView(connectType, container);
        }
    }

    private void addGuardianView(final ConnectType connectType, LinearLayout parent) {

        // Null entries in the server list are skipped and leave no row.
        if (connectType == null) {
            return;
        }

        // The row is inflated without a parent and attached only at the end with parent.addView,
        // after its texts, image and listener are set.
        View guardianView = View.inflate(this, R.layout.view_item_guardian_detail_list, null);
        ImageView head = ButterKnife.findById(guardianView, R.id.iv_head);
        ImageView arrow = ButterKnife.findById(guardianView, R.id.iv_arrow);
        TextView nameTv = ButterKnife.findById(guardianView, R.id.tv_name);
        TextView phone = ButterKnife.findById(guardianView, R.id.tv_phone);
        TextView call = ButterKnife.findById(guardianView, R.id.tv_call_name);
        TextView role = ButterKnife.findById(guardianView, R.id.tv_role);

        String phoneShow = "电话：" + connectType.getGuardianMobile();
        phone.setText(phoneShow);
        ImageLoader.loadRound(activity, connectType.getGuardianHeadImg(), head);
        nameTv.setText(connectType.getGuardianName());
        call.setText(connectType.getConnectTypeName());

        // connect type "1" marks the main guardian
        if (connectType.getConnectType().equals("1")) {
            // The main guardian gets no arrow and no click listener, so it cannot be made main
            // again or unbound from this screen.
            arrow.setVisibility(View.INVISIBLE);
            role.setText(getString(R.string.guardian_master));
        } else {
            arrow.setVisibility(View.VISIBLE);
            role.setText(getString(R.string.guardian_second));
            guardianView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GuardianManageActivity.this);
                    final String setMain = getString(R.string.set_to_guardian_master);
                    final String unbind = getString(R.string.unbind);
                    // The order of items fixes the index passed to onClick below: 0 is set-as-main
                    // and 1 is unbind.
                    final String[] items = {setMain, unbind};
                    dialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, tapping the second item gives which == 1, so
                            // unbindGuardian runs with the connect type captured for this row.
                            if (which == 0) {
                                setAsMainGuardian(connectType);
                            } else if (which == 1) {
                                unbindGuardian(connectType);
                            }
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            });
        }

        parent.addView(guardianView);
    }

    /**
     * Both ids come from the tapped entry, not from the student field; a null entry sends no
     * request.
     */
    private void setAsMainGuardian(final ConnectType connectType) {
        if (connectType != null) {
            String guardianId = connectType.getGuardianId();
            String studentId = connectType.getStudentId();
            accountService.setMainGuardian(guardianId, studentId, new ResponseParser.ResultCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    // The current student's connect type is set to "2" and the user is saved
                    // through UserDao before the prompt is shown, so local data is updated even if
                    // the prompt is never confirmed.
                    student.setConnectType("2");
                    UserDao.saveOrUpdate(activity, user);
                    ToastUtils.showToastWithFallback(activity, msg, 0);
                    PromptDialog promptDialog = new PromptDialog(activity);
                    promptDialog.setMessage(R.string.set_main_guardian_success_prompt);
                    promptDialog.setButton(R.string.knew, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // Tapping outside does not close the prompt, so leaving this way does not skip
                    // the button that sets RESULT_OK and finishes.
                    promptDialog.setCanceledOnTouchOutside(false);
                    promptDialog.show();
                }

                @Override
                public void onError(int resultCode, String msg) {
                    ToastUtils.showToastWithFallback(activity, msg, R.string.request_faild);
                }
            });
        }
    }

    /**
     * On success the whole list is fetched again through showData rather than only the unbound row
     * being removed.
     */
    private void unbindGuardian(ConnectType connectType) {
        if (connectType != null) {
            String guardianId = connectType.getGuardianId();
            String studentId = connectType.getStudentId();
            accountService.unbindGuardianStudent(guardianId, studentId, new ResponseParser.ResultCallback<String>() {
                @Override
                public void onSuccess(String info) {
                    ToastUtils.showToastWithFallback(activity, info, 0);
                    showData();
                }

                @Override
                public void onError(int resultCode, String msg) {
                    ToastUtils.showToastWithFallback(activity, msg, R.string.request_faild);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-guardian request with RESULT_OK triggers a reload; any other result is
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showData();
        }
    }
}
