/*
 * A base screen for choosing a role. It sets the background and title and hides the back button.
 * refreshView only reads the User passed in the intent into the protected user field; filling
 * roleList is left to subclasses.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.User;

public abstract class BaseSelectRoleActivity extends BaseActivity{
    protected ListView roleList;
    protected User user;

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base_select_role,null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleText("选择的角色");
        // With the back button hidden, the title bar gives no way out, so picking a role is the
        // way forward.
        hideBackButton();
        roleList = (ListView) findViewById(R.id.lv_role);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {
        user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
    }
}
