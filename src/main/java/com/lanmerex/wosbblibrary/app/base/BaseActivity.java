/*
 * Base for every screen of the shared library: onCreate installs one fixed layout holding a title
 * bar, a content frame and an empty-state text, then runs the subclass hooks, and the
 * setContentView overrides route a subclass's own layout into that content frame. The title, back,
 * empty-view and progress helpers all work on views found once in onCreate, so none of them may be
 * called before onCreate has run. Each screen joins ActivityStack in onCreate and leaves it in
 * onDestroy or through unregisterActivity. One lazily built ProgressDialog is shared by
 * showProgressDialog, dismissProgressDialog and handleIntent.
 */
package com.lanmerex.wosbblibrary.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.listeners.StateCallback;
import com.lanmerex.wosbblibrary.app.listeners.ViewLifecycle;
import com.lanmerex.wosbblibrary.utils.ActivityStack;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

/**
 * Description: 所有页面的基类, 提供标题栏、空页面、进度框, 并按固定顺序调用各个钩子方法。
 * onCreate calls createView, setupViews, initState, bindListeners, onSave, onRestore, onInit,
 * refreshView and loadData once, in that order; nothing is called again on resume. showData
 * is only called by subclasses.
 */
public abstract class BaseActivity extends FragmentActivity implements ViewLifecycle, StateCallback {
    /**
     * Same object as this, for subclasses and anonymous listeners that need an Activity reference.
     */
    protected Activity activity;
    /**
     * Whatever createView returned; this class only stores it.
     */
    protected View rootView;
    protected View titleBar;
    protected ImageView backButton;
    protected TextView rightText;
    protected ImageView rightIcon;
    /**
     * Built on the first showProgressDialog call and reused afterwards, so each later call
     * replaces the title and message of the same dialog.
     */
    protected ProgressDialog progressDialog;

    /**
     * The base layout's own views stay private; subclasses reach them only through the helper
     * methods below.
     */
    private View baseRoot;
    private TextView titleView;
    private FrameLayout contentFrame;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Joins ActivityStack before the layout and hooks; paired with finishActivity in onDestroy
        // and in unregisterActivity.
        ActivityStack.getInstance().addActivity(this);
        // The base layout goes through super.setContentView because this class's override would
        // add it to contentFrame, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        baseRoot = findViewById(R.id.ll_base_root);
        titleBar = findViewById(R.id.rl_titlebar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_bar_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        contentFrame = (FrameLayout) findViewById(R.id.fl_base_content);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        // createView runs first; if it calls setContentView, the subclass's views are inside
        // contentFrame by the time setupViews looks them up. On a fresh start savedInstanceState
        // is null and every hook below receives null.
        rootView = createView(savedInstanceState);
        setupViews(savedInstanceState);
        initState(savedInstanceState);
        bindListeners(savedInstanceState);
        // onSave and onRestore run here one right after the other with the same bundle, before
        // onInit.
        onSave(savedInstanceState);
        onRestore(savedInstanceState);
        onInit(savedInstanceState);
        // refreshView and then loadData end onCreate, so loading starts only after every view and
        // listener is set up.
        refreshView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, so a screen destroyed while showing
        // progress does not leave it attached to a dead window.
        dismissProgressDialog();
        // Screens closed by the back key or finish() leave the stack here too.
        ActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /** 页面内容放入基类布局的内容区, 标题栏保留 */
    @Override
    public void setContentView(View view) {
        // Earlier content is removed first, so a second setContentView call replaces the page
        // instead of stacking views.
        contentFrame.removeAllViews();
        // These MATCH_PARENT params replace whatever layout params the view had, so the width and
        // height on the root of the subclass's XML have no effect.
        contentFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against contentFrame without attaching, then handed to the View overload, which
        // does the adding.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, contentFrame, false));
    }

    protected abstract void refreshView();

    protected abstract void loadData();

    protected abstract void showData();

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Returns a View visibility constant, VISIBLE or GONE once showTitleBar or hideTitleBar has
     * run.
     */
    public int getTitleBarVisibility() {
        return titleBar.getVisibility();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /** 返回键可见, 点击关闭本页 */
    public void bindBackButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button ends the screen by way of ActivityStack, the same path
                // unregisterActivity always takes.
                unregisterActivity();
            }
        });
    }

    /** 状态栏及页面背景色 */
    public void setBackgroundColorRes(int colorRes) {
        // Takes a color resource id; a raw ARGB value passed here would be looked up as a resource
        // id.
        baseRoot.setBackgroundResource(colorRes);
    }

    public void showEmptyView(int resId) {
        showEmptyView(getString(resId));
    }

    public void showEmptyView(String message) {
        // Only contentFrame is hidden, the title bar stays; the message takes the place of the
        // page content.
        contentFrame.setVisibility(View.GONE);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showToast(int resId) {
        ToastUtils.showToastRes(this, resId);
    }

    public void showProgressDialog(String title, int msgRes) {
        showProgressDialog(title, getString(msgRes));
    }

    public void showProgressDialog(String title, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever built or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Upload progress sent by UploadFileReceiver: msg, percent and isShow. The dialog closes when
     * the upload reaches 100 percent or isShow is false.
     */
    protected void handleIntent(Intent intent) {
        // A missing percent counts as 0 and a missing isShow as false, which closes the dialog.
        // Example: isShow true, percent 45, msg "上传中" shows "上传中 45%" under an empty title.
        int percent = intent.getIntExtra("percent", 0);
        if (intent.getBooleanExtra("isShow", false) && percent < 100) {
            showProgressDialog("", intent.getStringExtra("msg") + " " + percent + "%");
        } else {
            dismissProgressDialog();
        }
    }

    /** 结束本页并移出页面栈 */
    public void unregisterActivity() {
        ActivityStack.getInstance().finishActivity(this);
    }
}
