/*
 * Shows a logout message with a spinning progress image, then after two seconds broadcasts the
 * go-to-login action and calls unregisterActivity. The only path is refreshView to showData, which
 * does all of this, and the delay runs on the handler owned by this activity.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.config.AppConstants;

public class AccountSkipActivity extends BaseActivity{
    private ImageView progressImage;
    private TextView messageView;
    /**
     * Main-thread handler that runs the delayed broadcast in showData.
     */
    private Handler handler = new Handler();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity, such as
     * a service or the application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSkipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_account_skip,null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_white);
        progressImage = (ImageView) findViewById(R.id.iv_progress);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {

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
        showData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {
        messageView.setText(R.string.logout_account);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_ios);
        // The animation is both attached with setAnimation and started with startAnimation, so the
        // progress image spins as soon as the message is shown.
        progressImage.setAnimation(animation);
        progressImage.startAnimation(animation);
        // After 2000 ms the broadcast is sent first and only then is the activity unregistered, so
        // receivers get the intent while this screen still exists.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // An implicit intent carrying only AppConstants.goToLoginAction; it reaches
                // whatever receivers are registered for that action.
                Intent intent = new Intent(AppConstants.goToLoginAction);
                AccountSkipActivity.this.sendBroadcast(intent);
                unregisterActivity();
            }
        },2000);
    }
}
