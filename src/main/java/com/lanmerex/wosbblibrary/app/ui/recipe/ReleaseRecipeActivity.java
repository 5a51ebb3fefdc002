/*
 * Lets a user compose a recipe post of text and pictures and releases it in the background. The
 * user and the ReleaseRecipe arrive as serializable extras; showData fills the text field and a
 * grid whose first tile is a "+" that opens the TakePhoto picker. Picked images are turned into
 * Resources on a worker thread and appended through the handler. Release copies the grid back into
 * the recipe, either starts an upload task for files not yet on the server or releases directly,
 * and then saves the recipe locally. Leaving with back hands the recipe to a separate task
 * instead.
 */
package com.lanmerex.wosbblibrary.app.ui.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;
import com.squareup.picasso.Picasso;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseRecipeDao;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.PhotoPicker;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReleaseRecipeActivity extends BaseActivity implements TakePhoto.TakeResultListener{
	private EditText contentEdit;
	private ResourceAdapter resourceAdapter;
	private int remainingCount;
	private TextView countText;
	private GridView picGrid;
	/**
	 * Message 100 carries the Resource list built in takeSuccess; handling it closes the progress
	 * dialog that takeSuccess opened and appends the resources to the grid.
	 */
	private android.os.Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				dismissProgressDialog();
				List<Resource> resources = (List<Resource>) msg.obj;
				resourceAdapter.addItems(resources);
			}
		}
	};
	
	/**
	 * Used only to compute the remaining-characters number shown in countText.
	 */
	private int maxLength;
	private ReleaseRecipe recipe;
	private User user;
	/**
	 * Set in showData, and only when the user and the recipe are both valid; takeSuccess asks it
	 * for the server parameters used to build resources.
	 */
	private RoleHandler paramsLoader;

	
	/**
	 * Started for a result; the extras are keyed by simple class name, matching what refreshView
	 * reads.
	 */
	public static final void start(Activity activity,User user,ReleaseRecipe recipe,int requestCode){
		Intent intent = new Intent(activity,ReleaseRecipeActivity.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra(ReleaseRecipe.class.getSimpleName(), recipe);
		activity.startActivityForResult(intent, requestCode);
	}
	

	
	/**
	 * Calling the lazy getter here, before super.onCreate, creates takePhotoHelper early, so
	 * pickPhotos can later use the field directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获得 TakePhoto 实例，绑定生命周期
		getTakePhotoHelper().getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhotoHelper().getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), getTakePhotoHelper().getInvokeParam(), this);

	}

	private PhotoPicker takePhotoHelper;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results go to TakePhoto first, and it reports back through this
		// activity's takeSuccess, takeFail or takeCancel.
		getTakePhotoHelper().getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public View createView(Bundle bundle) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_release_circle_with_picture, null);
		this.setContentView(v);
		return v;
	}

	@Override
	public void setupViews(Bundle bundle) {
		setBackgroundColorRes(R.color.color_common_statusbar_bg);
		showTitleBar();
		setTitleRes(R.string.release_recipe);
		contentEdit = (EditText)findViewById(R.id.et_content);
		countText = (TextView)findViewById(R.id.tv_count);
		picGrid = (GridView) findViewById(R.id.gv_img);
		
		maxLength = 500;
		remainingCount = maxLength;
		resourceAdapter = new ResourceAdapter(activity,R.layout.view_item_gride_scan_selected_pic,new ArrayList<Resource>());
		picGrid.setAdapter(resourceAdapter);
	}

	@Override
	public void initState(Bundle bundle) {
		countText.setText(String.valueOf(remainingCount));
		rightText.setText(R.string.release);
		// Hidden until showData confirms there is a valid user and recipe.
		rightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindListeners(Bundle bundle) {
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With maxLength 500 and 120 characters typed, the counter shows 380.
				remainingCount = maxLength - s.length();
				countText.setText(String.valueOf(remainingCount));
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
	     rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// event type id of the release task
				submit(107);
			}

			
		});
		

		backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			syncResourcesFromAdapter();
			saveAndFinish();
		}
	});
	}

	@Override
	public void onSave(Bundle bundle) {

	}

	@Override
	public void onRestore(Bundle bundle) {

	}

	@Override
	public void onInit(Bundle bundle) {

	}

	@Override
	protected void refreshView() {
		user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());	
		recipe = (ReleaseRecipe) getIntent().getSerializableExtra(ReleaseRecipe.class.getSimpleName());
		showData();
		
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void showData() {
		// Both extras must be present and recipe.isDatasRight must hold before the release button
		// is shown; otherwise the empty view replaces the form and the button is removed.
		if(user!=null&&recipe!=null){
			if(!recipe.isDatasRight()){
				showEmptyView(R.string.user_is_empty);
				rightText.setVisibility(View.GONE);
			}else{
				rightText.setVisibility(View.VISIBLE);
				paramsLoader = RoleHandler.getInstance(activity,user);
					
				ScreenUtils.setText(contentEdit,recipe.getContent());
				// The grid is rebuilt from the recipe, with the "+" tile always at index 0
				// followed by any saved resources in order.
				resourceAdapter.getItems().clear();
				Resource plusTile = new Resource();
				plusTile.setLocalPath("+");
				if(recipe.getResource()!=null&&!recipe.getResource().isEmpty()){
					resourceAdapter.getItems().add(plusTile);
					resourceAdapter.addItems(recipe.getResource());
				}else{
					resourceAdapter.addItem(plusTile);
				}				
			}
		}else{
			showEmptyView(R.string.user_is_empty);
			rightText.setVisibility(View.GONE);
		}
	}	
	


	 /**
     * 资源展示适配器
     */
    class ResourceAdapter extends BaseListAdapter<Resource> {

		public ResourceAdapter(Context context, int resLayout,
				List<Resource> items) {
			super(context, resLayout, items);
		}

		@Override
		public View bindView(final int position,View convertView,
				ViewHolder holder) {
			
			final ImageView imageView = holder.findView(R.id.iv_pic);
			ImageView statusView = holder.findView(R.id.iv_status);
			TextView percentView = holder.findView(R.id.tv_percent);
			percentView.setVisibility(View.GONE);
			
			final Resource resource =items.get(position);
			
			// The "+" tile is recognised only by its localPath; tapping it passes the current item
			// count, tile included, to the picker.
			if(items.get(position).getLocalPath().equals("+")){
				statusView.setVisibility(View.GONE);
				Picasso.with(activity).load(R.drawable.ic_plus_gray).into(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickPhotos(v, items.size());
				}
			});
			}else{
				Logger.logInfo("---------");
				Logger.logDebug("cmopress path:"+items.get(position).getLocalThumb());
				Logger.logDebug("orig path:"+items.get(position).getLocalPath());
				
				statusView.setVisibility(View.VISIBLE);
				File file = new File(resource.getLocalOriginalPath());
				Picasso.with(activity).load(file).fit().centerCrop().into(imageView);
				imageView.setOnClickListener(null);
				
				// When both remote URLs are set, the picture is already uploaded: its status icon
				// shows as selected and does not remove it. Otherwise, a tap on the icon removes
				// the item from the grid.
				if(!TextUtils.isEmpty(resource.getOriginal())&&!TextUtils.isEmpty(resource.getThumbnailPic())){
					statusView.setSelected(true);
					statusView.setOnClickListener(null);
				}else{
					statusView.setSelected(false);
					statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!v.isSelected()){
								// position was captured when this view was bound;
								// notifyDataSetChanged rebinds the views, so the remaining tiles
								// pick up their new positions.
								items.remove(position);
								notifyDataSetChanged();
							}
						}
					});
				}
			}
			return convertView;
		}
    	
    }

	@Override
	public void takeSuccess(TResult result) {
		 Logger.logInfo("takeSuccess：" + result.getImage().getCompressPath());
		 final List<TImage> images = result.getImages();
		 showProgressDialog("", R.string.operateing_pics);
		 new Thread(new Runnable() {	
			
			@Override
			public void run() {
				 // Runs off the UI thread. Without server parameters a broadcast is sent instead
				 // and the progress dialog is closed here.
				 if(paramsLoader.getServerParams(user)!=null){
			    	  // buildResources runs on this worker thread, and its result is posted to
			    	  // handler instead of touching the adapter here.
			    	  List<Resource> resources = ReleaseCircleDao.buildResources(paramsLoader.getServerParams(user), images, activity);
			    	  Message msg = new Message();
			    	  msg.what = 100;
			    	  msg.obj = resources;
			    	  handler.sendMessage(msg);
			      }else{
		    		  sendBroadcast(new Intent(AppConstants.ftpParamsUnavailableAction));
		    		  dismissProgressDialog();
		    	  }
			}
		}).start();
	      
	}

	@Override
	public void takeFail(TResult result, String msg) {}

	@Override
	public void takeCancel() {}
	
	@Override
	public void onBackPressed() {
		// Copies the grid back into the recipe first, so saveAndFinish hands over the pictures
		// currently shown.
		syncResourcesFromAdapter();
		saveAndFinish();
	
	}	
	
	/**
	 * Always unregisters the activity; a non-null recipe is first passed to
	 * OprationLauncher.startRecipeTask.
	 */
	private void saveAndFinish() {
		Logger.logDebug("deleteCachePics");
		
		if(recipe == null){
			Logger.logDebug("releaseCircle == null");
			unregisterActivity();
		}else{
			// event type id of the task started on leaving
			OprationLauncher.startRecipeTask(1011,recipe,this);
		    unregisterActivity();
		}
		
	}
	
	private boolean isContentValid(){
		boolean result=true;
		if (TextUtils.isEmpty(contentEdit.getText())) {
			ToastUtils.showToastRes(activity, R.string.circle_content_is_empty);
			result = false;
		}
		return result;
	}
	
	
	
	
	/**
	 * The sync runs first so that releaseRecipe sees only the pictures still in the grid.
	 */
	private void submit(int eventTypeId) {
		syncResourcesFromAdapter();
		releaseRecipe(eventTypeId);
	}

	private void syncResourcesFromAdapter() {
		// The list always holds the "+" tile; with only that left, the recipe's resources are
		// emptied, so pictures removed from the grid leave the recipe too.
		if(!resourceAdapter.getItems().isEmpty()){
			// An existing resource list is cleared and refilled in place; only items with a
			// non-empty local path other than "+" are copied, in grid order.
			if(recipe.getResource()==null||recipe.getResource().isEmpty()){
				recipe.setResource(new ArrayList<Resource>());
			}else{
				recipe.getResource().clear();
			}
			for (Resource resource : resourceAdapter.getItems()) {
				if(!TextUtils.isEmpty(resource.getLocalPath())&&!resource.getLocalPath().equals("+")){
					recipe.getResource().add(resource);
				}
			}
		}
	}	
	
	private void releaseRecipe(int eventTypeId){
		
		// An empty text field stops the release with only a toast.
		if(isContentValid()){
			
			recipe.setContent(contentEdit.getText().toString());
			Logger.logDebug("releaseCircleJsonbefore->"+JSON.toJSONString(recipe));
			// With no pictures the recipe is released at once. Otherwise collectUploadPaths may
			// drop entries whose files are gone, so the JSON logged after it reflects those
			// removals.
			if(recipe.getResource()==null||recipe.getResource().isEmpty()){
				Logger.logDebug("releaseCircleJsonafter->"+JSON.toJSONString(recipe));
				OprationLauncher.startRecipeRelease(recipe,this);
			}else{
				List<String> uploadFiles = collectUploadPaths(recipe.getResource());
				String uploadFilesJson = JSON.toJSONString(uploadFiles);
				String recipeJson = JSON.toJSONString(recipe);
				Logger.logDebug("filesJson->"+uploadFilesJson);
				Logger.logDebug("releaseCircleJsonafter->"+recipeJson);
				
				// No paths left means every remaining picture is already on the server, so the
				// recipe is released without an upload.
				if(uploadFiles.isEmpty()){
					OprationLauncher.startRecipeRelease(recipe,this);
				}else{
					String path = FtpUploader.getRecipePath();
					// 1005: upload type id
					Upload upload = UploadHelper.createUploadWithTime(recipe.getTaskId(),recipe.getCreateTime(),
							1005, eventTypeId, path, uploadFiles);
					OprationLauncher.startUploadTask(user,upload,activity);
				}						
			}
			// Saved after the release or upload task is started; a positive id closes the screen,
			// otherwise the user stays on it and sees a failure toast.
			int id = ReleaseRecipeDao.saveOrUpdate(recipe,activity);
			Logger.logInfo("prepare:"+id);
			if(id>0){
				ToastUtils.showToastRes(activity, R.string.release_in_back);
				unregisterActivity();
			}else{
				ToastUtils.showToastRes(activity, R.string.release_faild);
			}
		}
	}
	
	/**
	 * 从releaseCircle中获取上传文件
	 */
	protected List<String> collectUploadPaths(List<Resource> resources) {
		List<String> uploadFiles = new ArrayList<String>();
		int i=1;
		for (Resource resource : new ArrayList<Resource>(resources)) {
			String thumbPath = null;
			String localPath = null;// 本地路径
			if(TextUtils.isEmpty(resource.getThumbnailPic())){//跳过缩略图已经存在的
				if(!StorageManager.getInstance(activity).fileExists(resource.getLocalThumb())){
					removeMissingFile(i++, resource,resources);
					continue;
				}else{
					thumbPath = resource.getLocalThumb();
				}
			}
			if(TextUtils.isEmpty(resource.getOriginal())){//跳过原图已经存在的
				if(!StorageManager.getInstance(activity).fileExists(resource.getLocalPath())){
					removeMissingFile(i++, resource,resources);
					continue;
				}else{
					localPath = resource.getLocalPath();
				}
			}
			// Each file that still needs upload is added; one already uploaded is skipped.
			if(thumbPath!=null){
				uploadFiles.add(thumbPath);
				}
			if(localPath!=null){
				uploadFiles.add(localPath);
				}
			i++;
		}
		return uploadFiles;
	}
	
	private void removeMissingFile(int i, Resource resource, List<Resource> resources){		
		resources.remove(resource);
		ToastUtils.showToast(activity, "第"+i+"个文件找不到,移除上传!");
	}
	
	/**
	 * Created once, with this activity as both the host and the result listener.
	 */
	public PhotoPicker getTakePhotoHelper() {
		if (takePhotoHelper == null) {
			takePhotoHelper = new PhotoPicker(this, this, 9);
		}
		return takePhotoHelper;
	}
	
	
	/**
	 * alreadyCount includes the "+" tile, so the grid holds at most 9 pictures. With 4 items (the
	 * tile plus 3 pictures) up to 6 more can be picked, and at 10 a toast reports the maximum.
	 */
	private void pickPhotos(View view,int alreadyCount){
		if(alreadyCount>=10){
			ToastUtils.showToastRes(activity, R.string.max_select_pic );
		}else if(alreadyCount>0){
			int tobeSelected = 10-alreadyCount;
			Logger.logDebug("take->"+tobeSelected);
			takePhotoHelper.setMaxCountAndShow(view,tobeSelected);
		}
	}


}
