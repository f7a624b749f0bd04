/*
 * Built only through initListView, which attaches the adapter to the list view. The caller sets
 * maxNum, colors and listener, then calls initValues with the names, then updateSelect.
 * updateSelect starts a chain of step calls, one every STEP_MILLIS on the list view's handler.
 * Each step marks one more position as selected, rebinds the rows and scrolls that position to the
 * middle row, and the last step calls the listener. getCount and getItem repeat the names ROUNDS
 * times, and getView makes each row a maxNum-th of the list's height.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls a list of names through a list view, maxNum rows high, and stops with the chosen name in
 * the middle row. The names repeat down the list, so any of them can stop in the middle.
 */
public class AutoScrollAdapter extends BaseAdapter {
    /**
     * With 5 names and index 2, updateSelect makes 13 steps with 12 waits between them, about 960
     * ms.
     */
    private static final int STEP_MILLIS = 80;
    /**
     * The roll ends before row 3n of the 4n rows, so rows remain below the chosen one to fill the
     * lower part of the list.
     */
    private static final int ROUNDS = 4;
    private final ListView listView;
    private final Context context;
    private final List<String> names = new ArrayList<>();
    private int maxNum = 3;
    private int normalColor, selectedColor;
    /**
     * A list position, not a name index; -1 highlights no row.
     */
    private int selected = -1;
    private OnAutoScrollListener listener;

    private AutoScrollAdapter(ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
    }

    public static AutoScrollAdapter initListView(ListView listView, Context context) {
        AutoScrollAdapter adapter = new AutoScrollAdapter(listView, context);
        listView.setAdapter(adapter);
        // A disabled AbsListView ignores touches, so the user cannot scroll or select rows.
        listView.setEnabled(false);
        listView.setDivider(null);
        return adapter;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setTextColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    public void setOnAutoScrollListener(OnAutoScrollListener listener) {
        this.listener = listener;
    }

    public void initValues(List<String> names) {
        this.names.clear();
        this.names.addAll(names);
        selected = -1;
        notifyDataSetChanged();
    }

    /**
     * Rolls twice through the names, then on to the index, and calls the listener.
     */
    public void updateSelect(int index) {
        // Example: with 5 names and index 2 the last step is 12, and getItem(12) returns names[12
        // % 5], the name at index 2.
        step(0, names.size() * 2 + index);
    }

    private void step(int current, int last) {
        selected = current;
        notifyDataSetChanged();
        // Before layout the height is 0, so the selected row sits at the top.
        int rowHeight = listView.getHeight() / maxNum;
        // The offset is maxNum / 2 rows: row 1 of 3 rows, or row 2 of 4 rows.
        listView.setSelectionFromTop(selected, rowHeight * (maxNum / 2));
        if (current < last) {
            listView.postDelayed(() -> step(current + 1, last), STEP_MILLIS);
        } else if (listener != null) {
            listener.onAutoScrollEnd();
        }
    }

    @Override
    public int getCount() {
        return names.size() * ROUNDS;
    }

    @Override
    public String getItem(int position) {
        return names.get(position % names.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, parent.getHeight() / maxNum)));
        textView.setGravity(Gravity.CENTER);
        textView.setText(getItem(position));
        textView.setTextSize(position == selected ? 20 : 16);
        textView.setTextColor(position == selected ? selectedColor : normalColor);
        return textView;
    }

    public interface OnAutoScrollListener {
        void onAutoScrollEnd();
    }
}
