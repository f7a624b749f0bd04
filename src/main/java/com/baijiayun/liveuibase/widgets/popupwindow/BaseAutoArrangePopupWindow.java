/*
 * Builds the content of a PopupWindow and places it against an anchor. createView() asks the
 * subclass to fill viewDataHashMap, then lays the enabled entries into rows using the geometry
 * under key -1. Each cell is an icon over one line of text, with an optional dot, and the grid is
 * installed through createView(View, boolean). showWithViewOfDirection measures that content and
 * drops it from the anchor. Dots are kept by entry text so they can be toggled after the grid is
 * built.
 */
package com.baijiayun.liveuibase.widgets.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A popup of entries laid out in a grid (icon over text), or of a given content view, shown next
 * to an anchor view. Subclasses give the grid geometry per direction in viewDataHashMap.
 */
public abstract class BaseAutoArrangePopupWindow extends PopupWindow {
    protected Context context;
    /**
     * Filled by initViewDataHashMap. createView reads only key -1, and fails with a null pointer
     * if that key is missing when an enabled entry is laid out.
     */
    protected HashMap<Integer, GroupViewData> viewDataHashMap;
    /**
     * Empty until setResSets is called, so createView then yields a padded grid with no rows.
     */
    private ResSet[] resSets = new ResSet[0];
    /**
     * Keyed by entry text: of two entries with the same text, only the later dot is kept, so
     * setDotsVisibility reaches only that one. Rebuilt on each createView.
     */
    private final Map<String, View> dots = new HashMap<>();
    private final int[] padding = new int[4];
    /**
     * Any value other than 1 places the popup below the anchor.
     */
    private int directionMode;
    private int offsetX, offsetY;

    public BaseAutoArrangePopupWindow(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public abstract void show(View anchor);

    protected abstract void initViewDataHashMap();

    public void setResSets(ResSet[] resSets) {
        this.resSets = resSets;
    }

    /** In dp. */
    public void setContentPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** 0 shows the popup below the anchor, 1 above it. */
    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void initCustomOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    protected Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Lays out the enabled entries, row by row, by the geometry of direction -1.
     */
    public void createView() {
        initViewDataHashMap();
        GroupViewData data = viewDataHashMap.get(-1);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(dp(padding[0]), dp(padding[1]), dp(padding[2]), dp(padding[3]));
        LinearLayout row = null;
        int inRow = 0;
        dots.clear();
        for (ResSet resSet : resSets) {
            if (!resSet.isEnable) continue;
            // A new row starts for the first entry and whenever the current row is full: 5 enabled
            // entries with 3 per row give rows of 3 and 2. Disabled entries are skipped and take
            // no cell.
            if (row == null || inRow == data.maxItemNumInOneRow) {
                row = new LinearLayout(context);
                grid.addView(row, new LinearLayout.LayoutParams(data.width, ViewGroup.LayoutParams.WRAP_CONTENT));
                inRow = 0;
            }
            // Each cell gets the row width divided by the per-row count, in px. A 600 px row with
            // 3 per row gives 200 px cells, and any remainder stays empty at the row's end. A
            // per-row count of 0 makes this division throw.
            row.addView(createItem(resSet, data), new LinearLayout.LayoutParams(data.width / data.maxItemNumInOneRow, data.itemHeight));
            inRow++;
        }
        createView(grid, true);
    }

    private View createItem(ResSet resSet, GroupViewData data) {
        FrameLayout item = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(resSet.icon);
        column.addView(icon, new LinearLayout.LayoutParams(data.iconSize, data.iconSize));
        TextView text = new TextView(context);
        text.setText(resSet.text);
        text.setSingleLine();
        text.setMaxWidth(data.textWidth);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        column.addView(text);
        item.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (resSet.dot != null) {
            View dot = new View(context);
            dot.setBackground(resSet.dot);
            dot.setVisibility(resSet.isShowDot ? View.VISIBLE : View.GONE);
            // An 8 dp square pinned to the top-end corner, 6 dp in from both edges. It is drawn
            // over the icon because the FrameLayout stacks it after the column.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END);
            params.setMargins(0, dp(6), dp(6), 0);
            item.addView(dot, params);
            dots.put(resSet.text, dot);
        }
        // The listener goes on the whole cell, so a tap on the icon, the text or the dot triggers
        // it.
        item.setOnClickListener(resSet.listener);
        return item;
    }

    /**
     * Shows the given content; with a background it gets the theme's window colour.
     */
    public void createView(View content, boolean withBackground) {
        if (withBackground) {
            content.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDotsVisibility(String text, boolean show) {
        View dot = dots.get(text);
        if (dot != null) {
            dot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Centres the popup on the anchor, below it or above it by the direction mode.
     */
    public void showWithViewOfDirection(View anchor, int direction) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the popup on the anchor: a 100 px anchor and 300 px content give (100 − 300) / 2
        // = −100, so the popup starts 100 px left of the anchor.
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2 + offsetX;
        // showAsDropDown puts the popup's top at the anchor's bottom. Shifting up by the anchor
        // height plus the content height puts its bottom at the anchor's top instead: −40 − 200 =
        // −240 for a 40 px anchor and 200 px content.
        int y = directionMode == 1 ? -anchor.getHeight() - content.getMeasuredHeight() + offsetY : offsetY;
        showAsDropDown(anchor, x, y);
    }

    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    private int dp(int value) {
        return DisplayUtils.dip2px(context, value);
    }

    public static class ResSet {
        public Drawable icon;
        public String text;
        public Drawable dot;
        public View.OnClickListener listener;
        public boolean isEnable = true;
        /**
         * Read only when the grid is built; afterwards, use setDotsVisibility.
         */
        public boolean isShowDot;

        public ResSet(Drawable icon, String text, View.OnClickListener listener) {
            this(icon, text, null, listener);
        }

        public ResSet(Drawable icon, String text, Drawable dot, View.OnClickListener listener) {
            this.icon = icon;
            this.text = text;
            this.dot = dot;
            this.listener = listener;
        }
    }

    /**
     * Grid geometry, given in dp: the popup width, the height of an entry, its icon size, the
     * widest its text may be, and the entries in a row.
     */
    public static class GroupViewData {
        public final int width, itemHeight, iconSize, textWidth, maxItemNumInOneRow;

        public GroupViewData(Context context, int width, int itemHeight, int iconSize, int textWidth, int maxItemNumInOneRow) {
            // Converted to px once, with the density of the given context; the per-row count stays
            // a plain number.
            this.width = DisplayUtils.dip2px(context, width);
            this.itemHeight = DisplayUtils.dip2px(context, itemHeight);
            this.iconSize = DisplayUtils.dip2px(context, iconSize);
            this.textWidth = DisplayUtils.dip2px(context, textWidth);
            this.maxItemNumInOneRow = maxItemNumInOneRow;
        }
    }
}
