/*
 * Shows the class that was chosen for the current user. onSave installs a UserDisplayProvider as
 * roleHelper, and onRestore sets the title and the info text. loadData only calls showData, which
 * looks the class up through ClassDao by user and roleIndex and then fills the head image, name
 * and role labels. A missing user or class shows a toast and returns before the placeholder is
 * hidden.
 */
package com.lanmerex.teacher.ui.home;

import android.os.Bundle;
import android.view.View;

import com.lanmerex.teacher.R;
import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.role.UserDisplayProvider;
import com.lanmerex.wosbblibrary.app.ui.home.BaseRoleActivity;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

public class RoleActivity extends BaseRoleActivity {

    private Class currentClass;

    @Override
    public void onSave(Bundle savedInstanceState) {
        roleHelper = new UserDisplayProvider(this);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        setTitleText(getString(R.string.my_class));
        infoView.setText(R.string.select_class);

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        showData();

    }

    /**
     * 选择了角色之后, 更新界面
     */
    @Override
    protected void showData() {

        if (user == null) {
            showToast(R.string.user_is_empty);
            return;
        }
        // The lookup depends on roleIndex as well as the user, so an index with no matching class
        // leads to the role_is_empty branch below.
        currentClass = ClassDao.getClass(this, user, roleIndex);

        if (currentClass == null) {
            showToast(R.string.role_is_empty);
            return;
        }

        placeholderView.setVisibility(View.GONE);
        ImageLoader.loadRound(this, currentClass.getLogo(), headImage);
        ScreenUtils.setText(nameView, currentClass.getName());
        // Both the name label and the role label receive the class name.
        ScreenUtils.setText(roleView, currentClass.getName());
    }
}
