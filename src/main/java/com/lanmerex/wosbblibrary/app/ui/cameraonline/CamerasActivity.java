/*
 * Shows the cameras available to a logged-in user, as either a grid of thumbnails or a plain list,
 * and opens a player when one is tapped. The User arrives as an intent extra from start and is
 * read back in refreshView. From there showData picks the starting layout from the role handler
 * and calls loadCameras. loadCameras sends role-specific parameters to the API and hands the
 * fetched list to whichever view is visible, while the title-bar icon switches between the two
 * views and saves the choice in AppPrefs. Parents (user type 3) must fetch video info for the
 * current student before playback, while principals (type 4) open the player directly.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.CameraInfo;
import com.lanmerex.wosbblibrary.app.beans.Employee;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.beans.VideoInfo;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.ui.cameraonline.dfwl.PlayerActivity;
import com.lanmerex.wosbblibrary.app.ui.cameraonline.ez.EZPlayerActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 摄像头在线页面
 * 
 */
public class CamerasActivity extends BaseActivity {
	private GridView gridView;
	private ListView listView;
	/**
	 * Single list shared by both adapters and the click listener. loadCameras replaces it with
	 * each fetched result, so positions from the visible view index into the latest list.
	 */
	private List<Camera> cameras;
	private CameraGridAdapter gridAdapter;
	private CameraListAdapter listAdapter;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Grid cell size in pixels, computed once in initState and applied to every thumbnail
	 * container by CameraGridAdapter.
	 */
	private int itemWidth;
	private int itemHeight;

	private RoleHandler roleHandler;
	private ApiRepository cameraService;
	private RequestParams requestParamBuilder;

	private User user;
	/**
	 * Set in showData only for parent users. playCamera does nothing while it is null.
	 */
	private Student student;

	/**
	 * The User is stored under its class's simple name, the same key refreshView reads back, so
	 * the two must stay in step.
	 */
	public static void start(Context context, User user) {
		Intent intent = new Intent(context, CamerasActivity.class);
		intent.putExtra(User.class.getSimpleName(), user);
		context.startActivity(intent);
	}

	@Override
	public View createView(Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_cameras, null);
		setContentView(contentView);
		return contentView;
	}

	@Override
	public void onSave(Bundle savedInstanceState) {
	}

	@Override
	public void onRestore(Bundle savedInstanceState) {
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setBackgroundColorRes(R.color.color_common_statusbar_bg);
		showTitleBar();
		bindBackButton();
		setTitleRes(R.string.video_online);
		gridView = (GridView) findViewById(R.id.gridView);
		listView = (ListView) findViewById(R.id.listView);
		// 右边按钮图标
		rightIcon.setImageResource(R.drawable.selector_switch_camera_layout);

		// loadCameras and playCamera dereference both of these, so they depend on this method
		// having run first.
		cameraService = new ApiRepository(activity);
		requestParamBuilder = new RequestParams(activity);
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
	}

	@Override
	public void initState(Bundle savedInstanceState) {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Each cell takes half the screen width less 15 px, and its height scales that width by
		// the short-to-long screen ratio. For a 1080x1920 portrait screen the cell is 540-15 = 525
		// wide and 1080*525/1920 = 295 high after integer division.
		itemWidth = screenWidth / 2 - 15;
		if (screenWidth < screenHeight) {
			itemHeight = (screenWidth * itemWidth) / screenHeight;
		} else {
			itemHeight = (screenHeight * itemWidth) / screenWidth;
		}
		cameras = new ArrayList<Camera>();
		// Both adapters start on the same empty list. gridView and listView must already have been
		// found in setupViews, or setAdapter is called on null.
		gridAdapter = new CameraGridAdapter(this, R.layout.view_item_cameras_gride, cameras);
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		
		listAdapter = new CameraListAdapter(this, R.layout.view_item_cameras_list, cameras);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	class CameraGridAdapter extends BaseListAdapter<Camera>{

		public CameraGridAdapter(Context context, int layoutResId, List<Camera> items) {
			super(context, layoutResId, items);
		}

		@Override
		public View bindView(int position, View convertView,
				BaseListAdapter<Camera>.ViewHolder holder) {
			TextView tvName = holder.findView(R.id.tv_name);
			ImageView ivThumb = holder.findView(R.id.iv_thumb);
			RelativeLayout rlBg = holder.findView(R.id.rl_bg);
			tvName.setText(items.get(position).getCameraName());
			
			// Thumbnail metadata comes from the local database, keyed by camera id. When no row
			// exists or the file is absent, the ImageView is left unchanged, so a recycled cell
			// keeps its previous image.
			CameraInfo cameraInfo = CameraInfoDao.getInstance(CamerasActivity.this).findByCameraId(items.get(position).getCameraId());
			// The size comes from the values computed in initState. Every grid cell is forced to
			// the same itemWidth x itemHeight, centred in its parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,
					itemHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlBg.setLayoutParams(layoutParams);
			if (cameraInfo != null) {
				Logger.logDebug("cameraInfo:" + cameraInfo.toString());
				String tumbPath = cameraInfo.getTumbPath();
				File file = new File(tumbPath);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(tumbPath);
					ivThumb.setImageBitmap(bitmap);
				}
			} else {
				Logger.logDebug("cameraInfo: is null");
			}
			return convertView;
		}
	}
	
	class CameraListAdapter extends BaseListAdapter<Camera>{

		public CameraListAdapter(Context context, int layoutResId, List<Camera> items) {
			super(context, layoutResId, items);
		}

		@Override
		public View bindView(int position, View convertView, 
				BaseListAdapter<Camera>.ViewHolder holder) {
			TextView tvName = holder.findView(R.id.tv_name);
			// List rows show only the camera name, with no thumbnail or forced size.
			tvName.setText(items.get(position).getCameraName());
			return convertView;
		}
		
	}

	@Override
	public void bindListeners(Bundle savedInstanceState) {
		// The click listeners are attached here, not in setupViews. Until this runs, the layout
		// toggle and item clicks do nothing.
		rightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selected icon means list mode. Each tap flips it, saves the matching
				// preference and re-shows the current cameras in the other view.
				if (rightIcon.isSelected()) {
					rightIcon.setSelected(false);
					// Layout preference 1 goes with the grid and 2 with the list. These match the
					// values checked in showData.
					AppPrefs.getInstance(activity).setCamerasLayout(1);
					showCameras(cameras, false);
				} else {
					rightIcon.setSelected(true);
					AppPrefs.getInstance(activity).setCamerasLayout(2);
					showCameras(cameras, true);
				}
			}
		});

		gridView.setOnItemClickListener(itemClickListener);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Clicks come only from the visible view, whose adapter was last given this same list
			// by showCameras, so position lines up with cameras.
			final Camera camera = cameras.get(position);
			// Parents go through playCamera, which needs a video-info request first. Principals
			// open a player at once, chosen by platform type. Any other user type is ignored.
			if (user.getUserType() == 3) {//家长
				playCamera(camera);
			}else if(user.getUserType() == 4){//负责人
				if (camera.getPlatformType().equals("1")) {//大丰物联
					PlayerActivity.launch(activity, user, camera);
				}else if (camera.getPlatformType().equals("2")) {//萤石云播放
					EZPlayerActivity.startPlayer(activity, user, camera);
				}
			}
		}
	};
	

	@Override
	protected void refreshView() {
		// Reads back the User stored by start. A missing extra leaves user null, so showData shows
		// the empty view and the layout icon stays hidden.
		user = (User) getIntent().getSerializableExtra(
				User.class.getSimpleName());
		showData();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void showData() {
		if (user == null) {
			showEmptyView(R.string.user_is_empty);
		} else {
			if (user.getUserType() == 3) {
				student = StudentDao.getCurrentStudent(activity, user);
			}
			rightIcon.setVisibility(View.VISIBLE);
			roleHandler = RoleHandler.getInstance(activity, user);
			// A value of 2 starts in list mode and 1 in grid mode. Any other value leaves the
			// icon's selection as it was.
			int value = roleHandler.getRoleCount(activity);
			if (value == 2) {
				rightIcon.setSelected(true);
			} else if (value == 1) {
				rightIcon.setSelected(false);
			}
			loadCameras();
		}
	}

	/**
	 * True shows the ListView and false the GridView. Only the adapter of the shown view receives
	 * the new items, so the other catches up when the icon is toggled.
	 */
	private void showCameras(List<Camera> cameras, boolean list) {
		if (list) {
			showCameraList(cameras);
		} else {
			showCameraGrid(cameras);
		}
	}

	private void showCameraList(List<Camera> cameras) {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		listAdapter.setItems(cameras);
	}

	private void showCameraGrid(List<Camera> cameras) {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		gridAdapter.setItems(cameras);
	}

	private void loadCameras() {
		final Map<String, Object> params = requestParamBuilder
				.buildParams(user.getUserType());
		// A parent without a current student gets a toast, but the request is still sent with only
		// the base parameters. A principal without an employee record sends the base parameters
		// without any notice.
		if (user.getUserType() == 3) {//家长
			Student student = StudentDao.getCurrentStudent(activity, user);
			if (student != null) {
				params.put("orgId", student.getOrgId());
				params.put("studentId", student.getStudentId());
			} else {
				ToastUtils.showToastRes(activity, R.string.not_found_current_student);
			}
		} else if (user.getUserType() == 4) {//负责人
			Employee employee = user.getEmployee();
			if (employee != null) {
				params.put("orgId", employee.getOrgId());
				params.put("principalId", employee.getEmployeeId());
			}
		}
		// The whole parameter map is serialised into one JSON string for the request.
		String mobileMsg = JSON.toJSONString(params);
		Logger.logDebug("mobileMsg:" + mobileMsg);
		cameraService.fetchCameras(mobileMsg,
				new ResponseParser.ListCallback<Camera>() {
					@Override
					public void onSuccess(List<Camera> results) {
						// The results replace the shared list, and the icon's selected state at
						// that moment decides which view shows them.
						cameras = results;
						showCameras(cameras, rightIcon.isSelected());
					}

					@Override
					public void onError(int errorCode, String errorString) {
						// Passes the server's error text together with a default string resource
						// to ToastUtils.
						ToastUtils.showToastWithFallback(activity,
								errorString, R.string.request_cameras_faild);
					}
				});
	}

	/**
	 * 播放摄像头
	 * 
	 * @param camera
	 */
	private void playCamera(final Camera camera) {
		// student is only set in showData for type 3 users. If no current student exists,
		// the click does nothing.
		if (student != null) {
			// Parameters are built for user type 3 explicitly, since only parents reach this path.
			String mobileMsg = requestParamBuilder.buildParamsJson(3);
			cameraService.fetchVideoInfo(student.getStudentId(),
					user.getUserId(), student.getOrgId(), mobileMsg,
					new ResponseParser.ResultCallback<VideoInfo>() {
						@Override
						public void onSuccess(VideoInfo result) {
							Logger.logDebug("VideoInfo:"
									+ JSON.toJSONString(result));
							// 开启播放页面
							if (camera.getPlatformType().equals("1")) {// 大丰物联
								// Platform 1 receives the student and the video interval returned
								// in the response.
								PlayerActivity.launch(activity, user, camera,
										student, result.getVedioInterval());
							} else if (camera.getPlatformType().equals("2")) {// 萤石云播放
								// Platform 2 playback needs an access token on the camera. An
								// empty one shows video_paramas_invalid instead of opening the
								// player.
								String token = camera.getAccessToken();
								if (!TextUtils.isEmpty(token)) {
									EZPlayerActivity.startPlayerWithStudent(activity, user, camera,
											student, result.getVedioInterval());
								} else {
									ToastUtils.showToastRes(activity,
											R.string.video_paramas_invalid);
								}
							}
						}

						@Override
						public void onError(int errorCode, String errorString) {
						}
					});
		}
	}
}
