/*
 * Generic base adapter for list views. It holds a list of items and inflates layoutId only when
 * there is no recycled row. Each row keeps a ViewHolder in its tag, and filling the row is left to
 * the subclass's bindView. The list given to the constructor is kept as is, not copied, so
 * addItem, addItems and setItems also change the caller's list. Each of them calls
 * notifyDataSetChanged so the list view redraws.
 */
package com.lanmerex.wosbblibrary.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected int layoutId;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        // A null list becomes an empty ArrayList, so getCount returns 0 and the add methods still
        // have a list to work on.
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            this.items = items;
        }
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // A position at or past the end returns null instead of throwing, which lets callers such
        // as SelectRoleActivity test the result for null.
        if (i >= items.size()) {
            return null;
        } else {
            return items.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and tagged with a new holder. A recycled row gets its holder back
        // from the tag, so the views it has already looked up stay cached.
        if (convertView == null) {
            convertView = View.inflate(context, layoutId, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return bindView(i, convertView, holder);
    }

    /**
     * 指定item的data如何绑定
     */
    public abstract View bindView(int position, View convertView, ViewHolder holder);

    public List<T> getItems() {
        return items;
    }

    public void addItem(T item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /*
     * 将原有数据清空后再添加
     */
    public void setItems(List<T> items) {
        if (items == null) {
            this.items.clear();
            this.notifyDataSetChanged();
        } else {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of child views, keyed by view id and tied to the row view it was created with.
     */
    public class ViewHolder {

        private View root;
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View view) {
            root = view;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            // The first call for an id searches the row with findViewById and stores the result,
            // so later binds of the same row skip that search.
            View view = views.get(id);
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: the type the caller assigns to must match the view's real class, or
            // a ClassCastException is thrown at the call site.
            return (T) view;
        }
    }
}
