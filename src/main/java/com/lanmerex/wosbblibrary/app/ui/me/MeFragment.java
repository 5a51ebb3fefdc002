/*
 * Shows the user's profile page and routes taps on its rows. Logout, head and update taps go back
 * to the host through SelectMeItemListener; the other rows open account, message and about screens
 * with the current User. The User arrives through the arguments in onCreate. It can later be
 * replaced by setUser, or reloaded from UserDao when the guardian manager returns OK. After each
 * of these, refreshData redraws the title bar and hands the guardian views to RoleHandler to fill.
 * The relationship row fetches relationship codes, caches them and offers a picker. The chosen
 * code is sent to the server and then written into the stored current student.
 */
package com.lanmerex.wosbblibrary.app.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseFragment;
import com.lanmerex.wosbblibrary.app.beans.Guardian;
import com.lanmerex.wosbblibrary.app.beans.PublicCode;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.listeners.SelectMeItemListener;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.ui.account.GuardianManageActivity;
import com.lanmerex.wosbblibrary.app.ui.account.ModifyPasswordActivity;
import com.lanmerex.wosbblibrary.app.ui.account.ModifyPhoneAuthActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	
	private RelativeLayout rl_titlebar;
	
	private ImageView iv_back;
	
	private TextView tv_bar_title;
	
	private TextView tv_logout;

    private RelativeLayout rl_head;

    private RelativeLayout rl_name;

    private RelativeLayout rl_tel;

    private RelativeLayout rl_repwd;
    
    private RelativeLayout rl_sys_msg;

    private RelativeLayout rl_about;
    
    private RelativeLayout rl_update;

    private ImageView iv_head;

    private TextView tv_name;

    private TextView tv_tel;

	private LinearLayout ll_guardian;

    private RelativeLayout rl_relationship;

    private RelativeLayout rl_guardian_manager;

    private TextView tv_connect_type;

    /**
     * Set by newInstance and not kept in the arguments bundle. A fragment rebuilt from its
     * arguments has no listener until setMenuListener is called, and its forwarded taps are then
     * dropped.
     */
    private SelectMeItemListener menuListener;
    
    private User user;
    
    private RoleHandler msgPresenter;
    
    private ApiRepository publicRequest;

    /**
     * True only between onCreateView and onDestroyView. refreshData checks it because setUser and
     * onActivityResult can arrive while no view exists.
     */
    private boolean isViewCreated;
    
    public static MeFragment newInstance(SelectMeItemListener menuListener, User user) {
    	MeFragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(User.class.getSimpleName(), user);
        fragment.setArguments(bundle);
        fragment.setMenuListener(menuListener);
        return fragment;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, user, msgPresenter and publicRequest all stay null.
		if (getArguments() != null) {
			this.user = (User) getArguments().getSerializable(User.class.getSimpleName());
			this.msgPresenter = RoleHandler.getInstance(this.getActivity(), user);
			this.publicRequest = new ApiRepository(this.getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_me, container, false);
		isViewCreated = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared before the base class tears down the view, so a later refreshData leaves the old
		// view references alone.
		isViewCreated = false;
		super.onDestroyView();
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		this.rl_titlebar = findView(R.id.rl_titlebar);
		this.iv_back = findView(R.id.iv_back);
		this.tv_bar_title = findView(R.id.tv_bar_title);
        this.tv_logout = findView(R.id.tv_logout);
        
		this.rl_head = findView(R.id.rl_head);
        this.rl_name = findView(R.id.rl_name);
        this.rl_tel = findView(R.id.rl_tel);
        this.rl_repwd = findView(R.id.rl_repwd);
        this.rl_sys_msg = findView(R.id.rl_sys_msg);
        this.rl_about = findView(R.id.rl_about);
        this.rl_update = findView(R.id.rl_update);
        
        this.iv_head = findView(R.id.iv_head);
        this.tv_name = findView(R.id.tv_name);
        this.tv_tel = findView(R.id.tv_tel);
        
        this.ll_guardian = findView(R.id.ll_guardian);
        this.rl_relationship = findView(R.id.rl_relationship);
        this.rl_guardian_manager = findView(R.id.rl_guardian_manager);
        this.tv_connect_type = findView(R.id.tv_connect_type);
        
        rl_head.setOnClickListener(this);
        rl_tel.setOnClickListener(this);
        rl_repwd.setOnClickListener(this);
        rl_sys_msg.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        rl_relationship.setOnClickListener(this);
        rl_guardian_manager.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        
	}
	
	@Override
	protected void refreshData() {
		// Both the view check and the user check must pass before RoleHandler is asked to fill the
		// header and guardian views with this user.
		if (isViewCreated) {
			rl_titlebar.setVisibility(View.VISIBLE);
			iv_back.setVisibility(View.GONE);
			tv_bar_title.setText(R.string.me);
			if (user != null) {
				Logger.logInfo("mefragment:" + JSON.toJSONString(user.getGuardian()));
				msgPresenter.bindGuardianInfo(iv_head, tv_name, tv_tel, 
						tv_connect_type, ll_guardian, rl_guardian_manager, user);
			}
		}
	}

	/**
	 * Replaces the user and redraws straight away when a view exists. msgPresenter keeps the
	 * instance from onCreate and gets the new user passed in on each bind.
	 */
	public void setUser(User user) {
		this.user = user;
		refreshData();
	}
	
	@Override
	public void onClick(View v) {
		// Logout, head and update only forward the tapped view, and the host tells them apart by
		// its id. Every other row is handled inside this fragment.
		if (v.getId() == R.id.tv_logout) {
			if (menuListener != null) {
				menuListener.onSelectMeItem(v);
			}
        }else if (v.getId() == R.id.rl_head) {
			if (menuListener != null) {
				menuListener.onSelectMeItem(v);
			}
		}else if (v.getId() == R.id.rl_tel) {
			ModifyPhoneAuthActivity.start(this.getActivity(), user);
		}else if (v.getId() == R.id.rl_relationship) {
			loadConnectTypes();
		}else if (v.getId() == R.id.rl_guardian_manager) {
			// 100 is the request code that onActivityResult matches to reload the user afterwards.
			GuardianManageActivity.start(this, user, 100);
		}else if (v.getId() == R.id.rl_repwd) {
			ModifyPasswordActivity.start(this, user);
		}else if (v.getId() == R.id.rl_sys_msg) {
			SystemMsgActivity.launch(this.getActivity(), user);
		}else if (v.getId() == R.id.rl_about) {
			AboutUsActivity.launch(this.getActivity(), user);
		}else if (v.getId() == R.id.rl_update){
            if (menuListener != null) {
                menuListener.onSelectMeItem(v);
            }
        }
	}
	
	public void setMenuListener(SelectMeItemListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Asks for the codes under key "0". On success it shows the picker and caches the list under
	 * the same key. On failure it shows the cached list instead, and with nothing cached the tap
	 * has no visible effect.
	 */
	public void loadConnectTypes() {
		publicRequest.fetchPublicCodes("0", this.user, new ResponseParser.ListCallback<PublicCode>() {
			@Override
			public void onSuccess(List<PublicCode> result) {
				showConnectTypeDialog(result);
				AppPrefs appPrefs = AppPrefs.getInstance(getActivity());
				appPrefs.saveDictionaries("0", result);
			}
			
			@Override
			public void onError(int errorCode, String msg) {
				AppPrefs prefs = AppPrefs.getInstance(getActivity());
				List<PublicCode> codes = prefs.getDictionaries("0");
				if (codes != null && !codes.isEmpty()) {
					showConnectTypeDialog(codes);
				}
			}
 		});
	}

	/**
	 * Dialog rows keep the list order, so the clicked index which picks the PublicCode at the same
	 * position; for example, tapping the second row sends types.get(1).
	 */
	private void showConnectTypeDialog(final List<PublicCode> types) {
		String[] arrays = new String[types.size()];
		for (int i = 0; i < types.size(); i++) {
			arrays[i] = types.get(i).getDescription();
		}
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(getActivity());
		builder.setItems(arrays, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeConnectType(types.get(which));
			}
		});
		builder.create().show();
	}
	
	/**
	 * Stops early when there is no current student, or when the picked description equals the
	 * student's present relationship name, so picking the current entry sends no request. The
	 * server is sent the code's name, while the screen and the stored student use its description.
	 */
	private void changeConnectType(final PublicCode type) {
		Student student = StudentDao.getCurrentStudent(getActivity(), user);
		if (student == null) {
			return;
		}
		if (type.getDescription().equals(student.getConnectTypeName())) {
			return;
		}
		Guardian guardian = user.getGuardian();
		publicRequest.modifyGuardianType(type.getName(), 
				guardian.getGuardianId(), 
				student.getStudentId(), 
				new ResponseParser.ResultCallback<String>() {
			@Override
			public void onSuccess(String msg) {
				// Looks the current student up again once the server answers. It then updates the
				// screen text and the student's relationship name and saves the whole user through
				// UserDao. When no student is found, only the not-found toast is shown.
				Student s = StudentDao.getCurrentStudent(getActivity(), user);
				if (s != null) {
					tv_connect_type.setText(type.getDescription());
					s.setConnectTypeName(type.getDescription());
					UserDao.saveOrUpdate(getActivity(), user);
					ToastUtils.showToastWithFallback(getActivity(), 
							msg, R.string.modify_relationship_suc);
				}else{
					ToastUtils.showToastRes(getActivity(), R.string.not_found_current_student);
				}
			}
			// Failures are ignored. Nothing was changed before the request, so the screen and the
			// stored data keep the old relationship.
			@Override
			public void onError(int errorCode, String msg) {
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 counts. It reloads the current user from UserDao and
		// redraws, so the header reflects any guardian changes that were stored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				Logger.logInfo("onActivityResult REQUEST_GUARDIAN_MANAGER");
				user = UserDao.getCurrentUser(getActivity());
				refreshData();
			}
		}
	}
	
}
