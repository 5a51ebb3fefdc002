/*
 * Base for the my-role screen. It shows one role of a user passed in the launching intent and lets
 * the user change the head image or pick another role. launch puts the user and role index into
 * the intent, refreshView reads them back, and onIndexChanged or a head-refresh broadcast redraws
 * through showData. setupViews looks up every row and label view for subclasses to fill. As on the
 * main screen, a lazily built PhotoPicker receives the lifecycle, permission and activity-result
 * calls so a picked image is uploaded.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.events.RoleChangedEvent;
import com.lanmerex.wosbblibrary.app.listeners.IndexListener;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.utils.BusProvider;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.PhotoPicker;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

public abstract class BaseRoleActivity extends BaseActivity implements TakePhoto.TakeResultListener,IndexListener{

    /**
     * Which of the user's roles is shown. refreshView sets it from the intent and onIndexChanged
     * replaces it.
     */
    protected int roleIndex;
    protected User user;
    protected RoleHandler roleHelper;
    protected ApiRepository roleApi;
    protected RoleActionReceiver actionReceiver;

    protected RelativeLayout headLayout;
    protected RelativeLayout nameLayout;
    protected RelativeLayout selectRoleLayout;
    protected RelativeLayout cardLayout;

    protected ImageView headImage;
    protected TextView nameView;
    protected TextView roleView;
    protected TextView infoView;
    protected View placeholderView;
    protected TextView cardView;
    protected LinearLayout studentLayout;
    protected LinearLayout guardianListLayout;
    protected LinearLayout containerLayout;

    protected TextView birthdayView;
    protected TextView sexView;

    protected RelativeLayout birthdayLayout;
    protected RelativeLayout sexLayout;
    protected RelativeLayout schoolLayout;
    protected RelativeLayout classLayout;
    protected TextView schoolView;
    protected TextView classView;

    protected PhotoPicker takePhotoHelper;


    /**
     * The user is stored as a Serializable under its class's simple name, the same key refreshView
     * reads back with getSerializableExtra.
     */
    public static void launch(Context context,final Class<?> clazz,User user,int roleIndex) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("roleIndex",roleIndex);
        intent.putExtra(User.class.getSimpleName(), user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created here before the base class runs, so takePhotoHelper is already non-null when the
        // head row is clicked.
        getTakePhotoHelper().getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only once setupViews has run.
        if (actionReceiver!=null)unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhotoHelper().getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, getTakePhotoHelper().getInvokeParam(),this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhotoHelper().getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public View createView(Bundle state) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_base_role, null);
		setContentView(contentView);
		return contentView;
	}

	@Override
	public void setupViews(Bundle state) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleText("我的角色");
        bindBackButton();
        // Registered before the view lookups. Its head-refresh branch calls showData.
        registerActionReceiver();
        
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        selectRoleLayout = (RelativeLayout) findViewById(R.id.rl_select_role);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_card);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        roleView = (TextView) findViewById(R.id.tv_role);
        infoView = (TextView) findViewById(R.id.tv8);
        placeholderView = findViewById(R.id.tv_placeholder);
        cardView = (TextView) findViewById(R.id.tv_card);
        studentLayout = (LinearLayout) findViewById(R.id.ll_student);
        guardianListLayout = (LinearLayout) findViewById(R.id.ll_guardian_list);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);

        birthdayLayout = (RelativeLayout)findViewById(R.id.rl_birthday);
        sexLayout = (RelativeLayout)findViewById(R.id.rl_sex);
        schoolLayout = (RelativeLayout)findViewById(R.id.rl_school);
        classLayout  = (RelativeLayout)findViewById(R.id.rl_class);
        birthdayView = (TextView)findViewById(R.id.tv_birthday);
        sexView = (TextView)findViewById(R.id.tv_sex);
        schoolView = (TextView)findViewById(R.id.tv_school);
        classView = (TextView)findViewById(R.id.tv_class);
        roleApi = new ApiRepository(this);
	}

	@Override
	public void initState(Bundle state) {

	}
    
	@Override
	public void bindListeners(Bundle state) {
        // The head, role, card and class rows share one listener, which switches on the view id.
        headLayout.setOnClickListener(clickListener);
        selectRoleLayout.setOnClickListener(clickListener);
        cardLayout.setOnClickListener(clickListener);
        classLayout.setOnClickListener(clickListener);

	}

    @Override
    protected void refreshView() {
        // This is the intent's copy of the user. A head-refresh broadcast later replaces it with
        // UserDao's current user. A missing roleIndex extra means role 0.
        user = (User)getIntent().getSerializableExtra(User.class.getSimpleName());
        roleIndex = getIntent().getIntExtra("roleIndex",0);
    }

    @Override
    public void onIndexChanged(int index) {
        // The index is stored before the event is posted, so subscribers and showData see
        // the same role.
        roleIndex = index;
        BusProvider.getBus().post(new RoleChangedEvent(index));
        showData();
    }
   
      public PhotoPicker getTakePhotoHelper(){
        // Created once and reused by every lifecycle forward and by the head-row click.
        if (takePhotoHelper==null) takePhotoHelper = new PhotoPicker(this, this, 1);
        return takePhotoHelper;
    }

    @Override
    public void takeSuccess(TResult result) {
        Logger.logInfo("takeSuccess："+result.getImage().getCompressPath());
        // Uploads the compressed image to the head-image path with code 102, where the main screen
        // passes 101.
        OprationLauncher.startRemoteFileTask(user,result.getImage().getCompressPath(), 102, FtpUploader.getHeadImgPath(),activity);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtils.showToastWithFallback(this, msg, R.string.get_pic_faild);
    }

    @Override
    public void takeCancel() {

    }
    
    private void registerActionReceiver() {
        // Listens for role head-refresh and role progress broadcasts; onDestroy unregisters it.
        actionReceiver = new RoleActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.refreshRoleHeadAction);
        filter.addAction(AppConstants.refreshRoleProgressDialogAction);
        registerReceiver(actionReceiver,filter);
    }

    private class RoleActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AppConstants.refreshRoleHeadAction)) {
                user = UserDao.getCurrentUser(context);
                // Reloads from UserDao rather than the intent so the new head shows, then redraws
                // with the current roleIndex.
                showData();
            } else if (action.equals(AppConstants.refreshRoleProgressDialogAction)) {
                // Progress broadcasts are handed to the base class's handleIntent.
                handleIntent(intent);
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()== R.id.rl_head){
                // Uses the field directly, since onCreate has already created it through
                // getTakePhotoHelper.
                takePhotoHelper.showPickDialog(v);

            }else if (v.getId()== R.id.rl_select_role){
                // Passes this activity, the IndexListener whose onIndexChanged stores a new index,
                // posts it and redraws.
                roleHelper.showClassPicker(activity,BaseRoleActivity.this,user);
            }else if (v.getId()== R.id.rl_card){
                ToastUtils.showToastRes(activity,R.string.undeveloped);
            }else if (v.getId()== R.id.rl_class){
                ToastUtils.showToastRes(activity,R.string.undeveloped);
            }
        }
    };

}
