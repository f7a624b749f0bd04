/*
 * Shows a random-pick animation: initValues builds the list of names the AutoScrollAdapter scrolls
 * through and the index it must stop on, and startMission hides the operate button and starts that
 * scroll. When the adapter reports that scrolling has finished, the listener clears isOnMission
 * and shows the button again, so a new pick can only start after the previous one ends. Pressing
 * the button posts a fresh LPRandomSelectValueModel on the OpenRandomSelectWindow subject instead
 * of picking locally. The window has a fixed size and shows no scale, close, full or sync icons.
 */
package com.baijiayun.groupclassui.window.toolbox.randomselect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.AutoScrollAdapter;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;
import com.baijiayun.liveuibase.utils.drawable.LayerDrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public class RandomSelectWindow extends BaseTitledWindow {
    private AutoScrollAdapter autoScrollAdapter;
    /**
     * Index in the adapter's list where the scroll stops; -1 until initValues runs, after which it
     * is always a valid index of the list that initValues built.
     */
    private int targetIndex = -1;
    /**
     * True from startMission until the adapter's scroll-finished callback, so a second scroll
     * cannot start while one is running.
     */
    private boolean isOnMission = false;

    public RandomSelectWindow(Context context) {
        super(context);
        initUi(context);
    }

    private void initUi(Context context) {
        title(context.getResources().getString(R.string.bjysc_tool_box_random_select));
        autoScrollAdapter = AutoScrollAdapter.initListView($.id(R.id.bjysc_random_select_names_container).view(), context);
        autoScrollAdapter.setMaxNum(3);
        autoScrollAdapter.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color),
                ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        autoScrollAdapter.setOnAutoScrollListener(() -> {
            // The callback can fire after the window is destroyed; returning early keeps it from
            // changing this window's state or views.
            if (isDestroy()) {
                return;
            }
            isOnMission = false;
            // 抽取完成, 显示按钮
            $.id(R.id.bjysc_random_select_operate_btn).visible();
        });

        $.id(R.id.bjysc_random_select_operate_btn).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenRandomSelectWindow).onNext(new LPRandomSelectValueModel());
        });

        setCanScale(false);
        // 不显示相关图标
        showScaleIcon(false);
        showClose(false);
        showFull(false);
        showSync(false);
        hideContentLayer();

        initDrawable();
    }

    /**
     * The list holds nameList up to and including the selected user's name, so the scroll ends on
     * that name: names [A,B,C] with B selected give [A,B] and targetIndex 1. If no entry matches,
     * including when the selected name is null, every name is kept and the selected name is
     * appended: D gives [A,B,C,D] and targetIndex 3.
     */
    public void initValues(LPRandomSelectValueModel model) {
        List<String> data = new ArrayList<>();
        targetIndex = -1;
        for (int i = 0; i < model.nameList.length; i++) {
            data.add(model.nameList[i]);
            String name = model.selectUser.name;
            if (name != null && name.equals(model.nameList[i])) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) {
            data.add(model.selectUser.name);
            targetIndex = data.size() - 1;
        }
        autoScrollAdapter.initValues(data);
    }

    /**
     * Uses the targetIndex from the latest initValues, so that method must run first. A call while
     * a scroll is running does nothing. The scroll itself is posted to the view and begins 100 ms
     * later.
     */
    public void startMission() {
        if (!isOnMission) {
            // 开始任务, 隐藏按钮
            $.id(R.id.bjysc_random_select_operate_btn).invisible();
            isOnMission = true;
            view.postDelayed(() -> {
                autoScrollAdapter.updateSelect(targetIndex);
            }, 100);
        }
    }

    /**
     * Gives the border container two layers, both with a transparent fill and 8 dp corners: an 8
     * dp stroke in the theme's window background color, then a 1 px stroke in the bjysc_bg_stroke
     * color, added after it.
     */
    private void initDrawable() {
       $.id(R.id.bjysc_random_select_border_container).view()
               .setBackground(new LayerDrawableBuilder()

               .add(new DrawableBuilder()
               .solidColor(Color.TRANSPARENT)
               .cornerRadius(DisplayUtils.dip2px(context, 8))
                       .strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
               .strokeWidth(DisplayUtils.dip2px(context, 8))
               .build())

        .add(new DrawableBuilder()
                .solidColor(Color.TRANSPARENT)
                .cornerRadius(DisplayUtils.dip2px(context, 8))
                .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke))
                .strokeWidth(1)
                .build())
               .build());
    }

    @Override
    public boolean onRoomStatusChange(boolean isActive) {
        // Acts only when the base class reports that it took the change: an active room subscribes
        // and an inactive one destroys the window. The method returns true either way.
        if (super.onRoomStatusChange(isActive)) {
            if (isActive) {
                subscribe();
            } else {
                onDestroy();
            }
        }
        return true;
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjysc_window_random_select, rlContentContainer);
    }

    private void subscribe() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
