/*
 * Lists system messages for the user passed in through launch, pageSize items per page. showData
 * loads the current page once the user is known, and the list's pull listener drives the later
 * loads. loadMessages replaces the adapter's items for page 1 and appends them for later pages.
 * Only a page-1 result switches load-more on or off. Tapping a message calls an empty handler.
 */
package com.lanmerex.wosbblibrary.app.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.SystemMessage;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.wedigets.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity {
	
	/**
	 * 1-based page that is loaded next; changed only by the pull listener and by a failed later
	 * page.
	 */
	protected int page = 1;
	
	/**
	 * Page size sent with each request; a first page with at least this many items is what turns
	 * load-more on.
	 */
	protected int pageSize = 10;
	
	private User user;
	
	private XListView listView;
	
	/**
	 * Starts empty and is handed to the adapter in setupViews, so the first draw shows no rows.
	 */
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();
	
	private MessageAdapter messageAdapter;
	
	private ApiRepository messageRequest;
	
	class MessageAdapter extends BaseListAdapter<SystemMessage> {

		
		public MessageAdapter(Context context, 
				int layoutResId, List<SystemMessage> items) {
			super(context, layoutResId, items);
		}

		@Override
		public View bindView(final int position, 
				View layout, 
				BaseListAdapter<SystemMessage>.ViewHolder viewHolder) {
			// Captured as final so this row's click handler gets the message bound at this
			// position.
			final SystemMessage message = items.get(position);
			
			TextView tv_title = viewHolder.findView(R.id.tv_title);
			TextView tv_time = viewHolder.findView(R.id.tv_time);
			TextView tv_content = viewHolder.findView(R.id.tv_content);

			// Empty titles or times clear the recycled view's previous text.
			if (!TextUtils.isEmpty(message.getTitle())) {
				tv_title.setText(message.getTitle());
			} else {
				tv_title.setText("");
			}
			
			if (!TextUtils.isEmpty(message.getTime())) {
				tv_time.setText(message.getTime());
			} else {
				tv_time.setText("");
			}
			
			// setText shows a missing body as empty text.
			tv_content.setText(message.getContent());
			
			// A new listener is set on every bind, so a recycled row reports the message it now
			// shows rather than an earlier one.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMessageClick(message);
				}
			});
			return layout;
		}
		
	}

	public static void launch(Context context, User user) {
		Intent intent = new Intent(context, SystemMsgActivity.class);
		intent.putExtra(User.class.getSimpleName(), user);
		context.startActivity(intent);
	}
	
	@Override
	public View createView(Bundle savedInstanceState) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_system_msg, null);
		this.setContentView(view);
		return view;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		this.setBackgroundColorRes(R.color.color_common_statusbar_bg);
		this.showTitleBar();
		this.bindBackButton();
		this.setTitleRes(R.string.sys_msg);
		
		this.listView = (XListView) this.findViewById(R.id.listView);
		messageAdapter = new MessageAdapter(this, 
				R.layout.view_item_system_msg_list, this.messages);
		this.listView.setAdapter(messageAdapter);
		// Load-more starts off and is only switched on by a full first page.
		this.listView.setPullLoadEnable(false);
		this.listView.setPullRefreshEnable(true);
		this.messageRequest = new ApiRepository(this);
	}

	@Override
	public void initState(Bundle savedInstanceState) {
	}
	
	@Override
	public void bindListeners(Bundle savedInstanceState) {
		// Refresh resets to page 1 and reloads; load-more advances the page counter before the
		// request, and a failed request takes it back.
		this.listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadMessages(page, pageSize);
			}
			@Override
			public void onLoadMore() {
				page += 1;
				loadMessages(page, pageSize);
			}
		});
	}

	@Override
	public void onRestore(Bundle savedInstanceState) {
	}

	@Override
	public void onSave(Bundle savedInstanceState) {
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
	}

	@Override
	protected void refreshView() {
		this.user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
		this.showData();
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void showData() {
		if (this.user == null) {
			this.showEmptyView(R.string.user_is_empty);
		}else{
			// Loads whichever page the field holds, which is 1 on first entry.
			loadMessages(page, pageSize);
		}
	}
	
	/**
	 * page and pageSize are copied at call time, so each callback judges its own request even if
	 * the field has moved since. Only the error path writes back to the field.
	 */
	private void loadMessages(final int page, final int pageSize) {
		messageRequest.fetchSystemMessages(page, pageSize, 
				this.user, new ResponseParser.ListCallback<SystemMessage>() {
			@Override
			public void onSuccess(List<SystemMessage> result) {
				if (page == 1) {
					// A full first page, e.g. 10 results for pageSize 10, turns load-more on; 7
					// results turn it off. Later pages leave this setting as it was.
					if (result.size() >= pageSize) {
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
					messageAdapter.setItems(result);
				}else{
					// Later pages are added after the items already shown, whatever pages came
					// before.
					messageAdapter.addItems(result);
				}
				stopLoading();
			}
			@Override
			public void onError(int errorCode, String msg) {
				// page here is the page that was requested, so a failed page 3 sets the field back
				// to 2. A failed first page leaves the field and the shown items unchanged.
				if (page > 1) {
					SystemMsgActivity.this.page = page - 1;
				}
				stopLoading();
			}
		});
	}
	
	/**
	 * Stops both indicators because one callback serves refresh and load-more alike, and either
	 * may be the one running.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private void onMessageClick(SystemMessage message) {
		/**
		 * 不做点击事件
		 */
	}
	
}
