/*
 * Shows a centred dialog listing classes and reports each tapped class to a listener, together
 * with whatever limit was last set through setSelectedLimit. The list starts empty. Callers can
 * show the dialog first and fill it later through updateClasses, which swaps the adapter's items
 * and redraws. Picking a row does not close the dialog, so closing after a pick is up to the
 * listener.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectDialog extends Dialog {
	
	private TextView tv_cancel;
    
	private TextView tv_loading;
    
    private ListView lv_class;
	
	private Context context;
	
	private ClassAdapter adapter;
	
	private ClassSelectListener listener;
	
	/**
	 * Passed unchanged to the listener with every selection and never read otherwise; it stays
	 * null until setSelectedLimit is called.
	 */
	private Limit selectedLimit;
	
	public void setSelectedLimit(Limit selectedLimit) {
		this.selectedLimit = selectedLimit;
	}

	public interface ClassSelectListener {
		
		public void onClassSelected(Class item, Limit limit);
		
	}
	
	/**
	 * Row adapter whose rows show only the class name, looked up by position in the adapter's
	 * current items; the view it is given is returned as is.
	 */
	private class ClassAdapter extends BaseListAdapter<Class> {

		public ClassAdapter(Context context, int layoutResId, List<Class> items) {
			super(context, layoutResId, items);
		}

		@Override
		public View bindView(int position, View view, BaseListAdapter<Class>.ViewHolder viewHolder) {
			TextView tv_class = viewHolder.findView(R.id.tv_class);
			String className = items.get(position).getName();
			ScreenUtils.setTextView(tv_class, className);
			return view;
		}
		
	}
	
	/**
	 * dialogWidth is written straight into the window's layout width, and the window is centred;
	 * the transparent background lets the inflated layout's own look replace the default dialog
	 * frame.
	 */
	public ClassSelectDialog(
			Context context, 
			int dialogWidth,
			ClassSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		
		View parent = View.inflate(context, R.layout.dialog_select_class, null);
		setContentView(parent);
		
		// With back presses and outside taps both disabled, the cancel text is the only control in
		// this dialog that closes it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = dialogWidth;
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(params);
		
		lv_class = (ListView) parent.findViewById(R.id.lv_class);
		tv_cancel = (TextView) parent.findViewById(R.id.tv_cancel);
		tv_loading = (TextView) parent.findViewById(R.id.tv_loading);
		
		// An empty starting list lets the dialog be shown before any classes have loaded.
		adapter = new ClassAdapter(context, 
				R.layout.view_item_select_class, 
				new ArrayList<Class>());
		lv_class.setAdapter(adapter);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener a tap does nothing; the item is read back from the adapter by
				// the tapped position.
				if (listener != null) {
					Class clz = (Class) adapter.getItem(position);
					listener.onClassSelected(clz, selectedLimit);
				}
			}
		});
		
	}

	/**
	 * Swaps in the new list and redraws. Taps that come after this call map to the new list's
	 * positions.
	 */
	public void updateClasses(List<Class> classes) {
		adapter.setItems(classes);
		adapter.notifyDataSetChanged();
	}
	
}
