/*
 * Main screen of the teacher app. onItemSelected opens RoleActivity for the current user at the
 * tapped position. onSelectMeItem routes taps by view id: the logout row opens a confirmation that
 * leads to LoginActivity, the head row shows the photo popup, and the update row runs a version
 * check. The LogoutHelper used for logout is created in onSave.
 */
package com.lanmerex.teacher.ui.home;

import android.os.Bundle;
import android.view.View;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.wosbblibrary.app.role.LogoutHelper;
import com.lanmerex.wosbblibrary.app.ui.home.BaseMainActivity;

public class MainActivity extends BaseMainActivity {

    private LogoutHelper confirmDialog;

    @Override
    public void onSave(Bundle savedInstanceState) {
        // Created in onSave so the dialog helper exists before any menu item can be tapped.
        confirmDialog = new LogoutHelper(this);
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
    public void onItemSelected(int position) {
        RoleActivity.launch(this, RoleActivity.class, user, position);
    }

    @Override
    public void onSelectMeItem(View view) {
        // Ids other than the three below fall through and are ignored.
        switch (view.getId()) {
            case R.id.tv_logout:
                // The two 2 arguments are passed through to LogoutHelper unchanged, and
                // LoginActivity is the class handed to it.
                confirmDialog.showDialogByResId(R.string.if_logout, 2, 2, LoginActivity.class);
                break;
            case R.id.rl_head:
                showPhotoPopup(view);
                break;
            case R.id.rl_update:
                checkVersion(true);
                break;
        }
    }
}
