/*
 * Backs a list view from a List and reuses row views. getView inflates the layout only when no
 * recycled view is given, and a new ViewHolder attaches itself to that view through its tag; a
 * recycled view gives its holder back from the tag. convert then fills the holder for the item. A
 * null list is stored as an empty one, so getCount returns 0 rather than failing.
 */
package com.baijiayun.groupclassui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are one layout, filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final int layoutId;
    private List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public abstract void convert(ViewHolder holder, T item);

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
