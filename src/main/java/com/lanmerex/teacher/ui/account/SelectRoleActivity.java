/*
 * Lists the user's classes so the teacher can pick one. loadData builds a RoleAdapter over
 * user.getClassList() and attaches it to roleList, and onInit attaches the click listener. Each
 * row shows a class name and logo. A tap on a row stores that row's position in AppPrefs as the
 * selected role index for this user, opens MainActivity and unregisters this activity.
 */
package com.lanmerex.teacher.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.ui.home.MainActivity;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.beans.Class;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.ui.account.BaseSelectRoleActivity;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

import java.util.List;

public class SelectRoleActivity extends BaseSelectRoleActivity {

    /**
     * Assigned in loadData; the click listener reads it, so it must be set before any row can be
     * tapped.
     */
    private RoleAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // getItem returns null for a position at or past the end of the list, and such a tap
            // does nothing.
            if (adapter.getItem(position) != null) {
                // The list position is what gets stored, so it names the same class only while the
                // user's class list keeps the same order.
                AppPrefs.getInstance(activity).setSelectedRoleIndex(user, position);
                MainActivity.launch(activity, 1,MainActivity.class);
                unregisterActivity();

            }
        }
    };

    @Override
    public void onSave(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        setTitleRes(R.string.select_class);

    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        roleList.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void loadData() {
        List<Class> classList = user.getClassList();
        // If getClassList returns null, BaseListAdapter swaps in an empty list, so the screen
        // shows no rows and does not fail.
        adapter = new RoleAdapter(this, R.layout.view_item_role, classList);
        roleList.setAdapter(adapter);
    }

    @Override
    protected void showData() {

    }

    private class RoleAdapter extends BaseListAdapter<Class> {

        public RoleAdapter(Context context, int layoutId, List<Class> items) {
            super(context, layoutId, items);
        }

        @Override
        public View bindView(final int position, View convertView, ViewHolder holder) {
            final ImageView head = holder.findView(R.id.iv_head);
            TextView desc = holder.findView(R.id.tv_desc);
            TextView name = holder.findView(R.id.tv_name);
            ScreenUtils.setText(name, items.get(position).getName());
            ImageLoader.loadImage(context, items.get(position).getLogo(), head);
            return convertView;
        }

    }

}
