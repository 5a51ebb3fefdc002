/*
 * Base for the app's main screen, a two-tab host that swaps a home fragment and a me fragment
 * inside fl_content and keeps the shown tab across state saving. At setup it loads the current
 * user, registers a broadcast receiver and builds both fragments. refreshView may fetch server
 * parameters, then always checks for a newer app version and offers a download when the server
 * reports a higher code. A lazily built PhotoPicker receives the lifecycle, permission and
 * activity-result calls, so a picked head image can be uploaded. The receiver pushes user changes
 * into the fragments and passes progress and install broadcasts on.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.beans.Version;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.download.DownloadTask;
import com.lanmerex.wosbblibrary.app.listeners.Marker;
import com.lanmerex.wosbblibrary.app.listeners.SelectMeItemListener;
import com.lanmerex.wosbblibrary.app.listeners.SelectionListener;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser.ResultCallback;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.me.MeFragment;
import com.lanmerex.wosbblibrary.app.ui.web.CommonWebActivity;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.PhotoPicker;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.PromptDialog;

public abstract class BaseMainActivity extends BaseActivity implements TakePhoto.TakeResultListener,Marker,SelectionListener,SelectMeItemListener{

    /**
     * Fragment manager tags. switchFragment and the restore path look fragments up by these, and
     * currentTag always holds one of them.
     */
    private static final String HOME_FRAGMENT_TAG = "TAG_HOME";
    private static final String ME_FRAGMENT_TAG = "TAG_ME";

	/**
	 * Starts clazz with launcherType stored under the key refreshView reads. Only the value 1
	 * makes refreshView fetch server parameters.
	 */
	public static void launch(Context context, int launcherType,Class<?> clazz) {
		Intent intentMain = new Intent(context, clazz);
		intentMain.putExtra("extraLauncherType", launcherType);
		context.startActivity(intentMain);
	}

	private HomeFragment homeFragment;
	private MeFragment meFragment;
	/**
	 * The fragment now visible. switchFragment hides it before showing the next one, so it must be
	 * set before the first tab switch.
	 */
	private Fragment currentFragment;
	private String currentTag = HOME_FRAGMENT_TAG;

    protected ApiRepository serverApi;
    protected RoleHandler roleHandler;

    protected MainActionReceiver actionReceiver;
    protected User user;
    RadioGroup tabGroup;
    RadioButton homeTab;
    RadioButton meTab;

    protected PhotoPicker takePhotoHelper;
    protected DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The photo helper is built and given the saved state before the base class's onCreate
        // runs.
        getTakePhotoHelper().getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only once setupViews has run. The null check covers a destroy that
        // happens before then.
        if (actionReceiver!=null)unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhotoHelper().getTakePhoto().onSaveInstanceState(outState);
        // setupViews restores the tab shown from these.
        outState.putString("tag", currentTag);
        // Stores the checked button's view id, not a position. setupViews checks that same id
        // again on restore.
        outState.putInt("tabIndex", tabGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets TakePhoto's PermissionManager act on the result for the pick the helper was waiting
        // on, using the helper's stored invoke parameters.
        PermissionManager.handlePermissionsResult(this, type, getTakePhotoHelper().getInvokeParam(),this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to TakePhoto first, which reports back through takeSuccess, takeFail or
        // takeCancel.
        getTakePhotoHelper().getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public View createView(Bundle state) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_base_main, null);
		setContentView(contentView);
		return contentView;
	}

	@Override
	public void setupViews(Bundle state) {
        // The user comes from UserDao, not from the intent. roleHandler, both fragments and later
        // server calls all use this instance.
        user = UserDao.getCurrentUser(this);
        roleHandler = RoleHandler.getInstance(this,user);

        AppConstants.mainLaunched = true;
        registerActionReceiver();

        // Fresh instances are built on every setup, restore included. After a restore,
        // switchFragment shows the fragments the manager kept under the tags rather than these new
        // ones.
        meFragment = MeFragment.newInstance(this,user);
        homeFragment = HomeFragment.newInstance(this,this);

        tabGroup = (RadioGroup)findViewById(R.id.rg_main);
        homeTab = (RadioButton)findViewById(R.id.rb_home);
        meTab = (RadioButton)findViewById(R.id.rb_me);

        serverApi = new ApiRepository(this);
        // A saved tag means the activity is being recreated, so the fragment manager may already
        // hold restored fragments.
        if (state!=null && state.getString("tag")!=null){
            String savedTag = state.getString("tag");

            currentFragment = getSupportFragmentManager().findFragmentByTag(savedTag);
            // No fragment survived under the saved tag, so setup falls back to a fresh home tab.
            if (currentFragment==null){
                currentFragment = homeFragment;
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content,currentFragment, HOME_FRAGMENT_TAG).commit();
                tabGroup.check(R.id.rb_home);
            }else {
                tabGroup.check(state.getInt("tabIndex"));
                // Both restored fragments are hidden first, so switchFragment leaves only the one
                // for savedTag visible.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAG)!=null)
                    transaction.hide(getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAG));
                if (getSupportFragmentManager().findFragmentByTag(ME_FRAGMENT_TAG)!=null)
                    transaction.hide(getSupportFragmentManager().findFragmentByTag(ME_FRAGMENT_TAG));
                transaction.commit();

                switchFragment(savedTag,currentFragment);
            }
        }else {
            // First start: only the home fragment is added. The me fragment is added the first
            // time its tab is selected.
            currentFragment = homeFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,currentFragment,HOME_FRAGMENT_TAG).commit();
        }
	}

	@Override
	public void initState(Bundle state) {

	}

	@Override
	public void bindListeners(Bundle state) {
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
	}


    @Override
    protected void refreshView() {

        // Defaults to 0 when the activity was started without launch. The fetch needs both the
        // value 1 and a non-null roleHandler.
        int launcherType = getIntent().getIntExtra("extraLauncherType", 0);
        if (launcherType== 1 && roleHandler!=null){

            final String orgId = roleHandler.getOrgId(user);
            // Example: launched with type 1, a success stores the parameters under orgId and
            // starts the user task, while SERVER_NOT_BOUND opens a prompt asking whether to
            // continue.
            serverApi.fetchServerParams(user.getUserType(), orgId, new ResultCallback<ServerParamas>() {
                @Override
                public void onSuccess(ServerParamas response) {
                    AppPrefs.getInstance(activity).saveServerParams(orgId,response);
                    OprationLauncher.startUserTask(1000,user,getApplicationContext());
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    // Unbound server: the prompt cannot be cancelled. No calls unregisterActivity,
                    // and yes only closes the prompt and stays on this screen.
                    if (errorCode== ResultCodes.SERVER_NOT_BOUND){
                        PromptDialog promptDialog = new PromptDialog(activity);
                        promptDialog.setCancelable(false);
                        promptDialog.setMessage(R.string.not_bind_resource_server_if_contnue);
                        promptDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unregisterActivity();
                            }
                        });
                        promptDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        promptDialog.show();

                    }else {
                        ToastUtils.showToastWithFallback(activity, errMsg, R.string.fetch_server_params_faild);
                    }
                }
            });
        }


        // Runs on every refresh, whatever the launcher type. Passing false keeps the up-to-date
        // and failure toasts silent.
        checkVersion(false);
    }

    /**
     * Pass showResult true for a check the user asked for. It adds a toast when the app is already
     * current, when the response is null, or when the request fails. The update prompt shows
     * either way.
     */
    protected void checkVersion(final boolean showResult){

        serverApi.fetchVersion(user.getUserType(), new ResultCallback<Version>() {
            @Override
            public void onSuccess(Version response) {
                if (response!=null){
                    // Compares integer version codes. A server code of 12 against an installed 11
                    // opens the prompt; 11 against 11 does not.
                    if (response.getVersionCode()>ScreenUtils.getVersionCode(activity)){
                        PromptDialog promptDialog = new PromptDialog(activity);
                        promptDialog.setCancelable(false);
                        StringBuffer sBuffer = new StringBuffer();
                        // The message reads name(code), then the content and the modify time on
                        // separate lines, for example 2.1(12) followed by the change notes.
                        sBuffer.append(response.getVersionName()).append("(").append(response.getVersionCode()).append(")")
                        .append("\n").append(response.getContent()).append("\n")
                        .append(response.getModifyTime());
                        promptDialog.setTitle(R.string.found_new_version);
                        promptDialog.setMessage(sBuffer.toString());
                        promptDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        promptDialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // An empty URL stops here with a toast and nothing is downloaded.
                                if (TextUtils.isEmpty(response.getUrl()))ToastUtils.showToastRes(activity,R.string.download_url_error);
                                else {
                                    String fileName = StorageManager.getFileName(response.getUrl());
                                    StorageManager storageManager = StorageManager.getInstance(activity);
                                    String path = storageManager.getRelativeVideoDownloadPath(RoleTheme.getInstance().getRole());
                                    // Both folders depend on the current role. targetPath is
                                    // getVideoDownloadPath's folder with the URL's file name
                                    // appended.
                                    String targetPath = StorageManager.getInstance(activity).getVideoDownloadPath(RoleTheme.getInstance().getRole()) + fileName;

                                    // One DownloadTask per activity, created on the first update
                                    // and reused after that.
                                    if (downloadTask==null)downloadTask = new DownloadTask(activity);

                                    downloadTask.startDownload(response.getUrl(), fileName, path,targetPath,106);
                                }
                            }
                        });
                        promptDialog.show();
                    }else if (showResult)ToastUtils.showToastRes(activity,R.string.current_version_is_new);
                }else if (showResult)ToastUtils.showToastRes(activity,R.string.request_faild);

            }

            @Override
            public void onError(int errorCode, String errMsg) {
                if (showResult)ToastUtils.showToastWithFallback(activity, errMsg, R.string.request_faild);
            }
        });
    }

    /**
     * Hides the visible fragment and shows the one registered under tag, adding fragment under
     * that tag only when none exists yet. If a fragment with the tag is already present, the
     * fragment argument is ignored. currentTag and currentFragment are updated so the next switch
     * and state saving use them.
     */
    private void switchFragment(String tag,Fragment fragment){
        Logger.logInfo("fragment tag:"+tag);
        currentTag = tag;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(tag)==null){
            Logger.logInfo("fragment:null");
            transaction.hide(currentFragment);
            // commitAllowingStateLoss lets the switch commit even after state has been saved,
            // where commit would throw. A switch made then may be lost if the activity is
            // recreated.
            transaction.add(R.id.fl_content,fragment,tag).commitAllowingStateLoss();
            currentFragment = fragment;
        }else {
            Logger.logInfo("fragment:not null");
            transaction.hide(currentFragment);
            transaction.show(getSupportFragmentManager().findFragmentByTag(tag)).commitAllowingStateLoss();
            currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        }
    }

    /**
     * Each tab sets its own background color before switching. Ids other than the two tabs are
     * ignored.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId==R.id.rb_home){
                setBackgroundColorRes(R.color.color_app_theme);
                switchFragment(HOME_FRAGMENT_TAG,homeFragment);
            }else if (checkedId==R.id.rb_me){
                setBackgroundColorRes(R.color.color_common_statusbar_bg);
                switchFragment(ME_FRAGMENT_TAG,meFragment);
            }
        }
    };

    /**
     * Relies on takePhotoHelper, which getTakePhotoHelper creates in onCreate.
     */
    protected void showPhotoPopup(View parent){
        takePhotoHelper.showPickDialog(parent);
    }

    @Override
    public void onItemSelected(String url) {
        // Opens the selected URL in the in-app web screen.
        CommonWebActivity.start(this,url, CommonWebActivity.TYPE.url);
    }

    public PhotoPicker getTakePhotoHelper(){
        // Built on the first call and reused after that. onCreate calls this before the base
        // class, so later lifecycle forwards and showPhotoPopup find it.
        if (takePhotoHelper==null) takePhotoHelper = new PhotoPicker(this, this, 1);
        return takePhotoHelper;
    }

    @Override
    public void takeSuccess(TResult result) {
        Logger.logInfo("takeSuccess："+result.getImage().getCompressPath());
        // The compressed image, not the original, is uploaded to the head-image path. This screen
        // passes 101; the role screen passes 102.
        OprationLauncher.startRemoteFileTask(user,result.getImage().getCompressPath(),101,FtpUploader.getHeadImgPath(),activity);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtils.showToastWithFallback(this, msg, R.string.get_pic_faild);
    }

    @Override
    public void takeCancel() {

    }

    /**
     * Listens for head-refresh, upload-progress and install-update broadcasts. onDestroy unregisters it.
     */
    private void registerActionReceiver() {
        actionReceiver = new MainActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.refreshUserHeadAction);
        filter.addAction(AppConstants.refreshRoleHeadAction);
        filter.addAction(AppConstants.refreshMainProgressDialogAction);
        filter.addAction(AppConstants.installApkAction);
        registerReceiver(actionReceiver,filter);
    }

    private class MainActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the four registered actions, and each is matched in turn.
            if (action.equals(AppConstants.refreshUserHeadAction)) {
                // Reloads the user from UserDao so later uploads and server calls also see the
                // change, then passes it to the matching fragment.
                user = UserDao.getCurrentUser(context);
                if (meFragment!=null){
                    Logger.logInfo("basemain:" + JSON.toJSONString(user.getGuardian()));
                    meFragment.setUser(user);
                }
            } else if (action.equals(AppConstants.refreshRoleHeadAction)) {
                user = UserDao.getCurrentUser(context);
                if (homeFragment!=null)homeFragment.setUser(user,false);
            } else if (action.equals(AppConstants.refreshMainProgressDialogAction)) {
                // Progress broadcasts are handed to the base class's handleIntent.
                handleIntent(intent);
            } else if (action.equals(AppConstants.installApkAction)) {
                // the downloaded update is handed to the system installer
                StorageManager.installApk(context, intent.getStringExtra("path"));
            }

        }

    }
	
}
