/*
 * Builds a popup of six tool entries, each of which sends a router event when tapped. The
 * constructor fixes the order of the entries and disables the ones that the room template or the
 * partner config rule out. It then counts the entries that stay enabled before building the view,
 * and initViewDataHashMap reads that count to choose the grid. A subscription keeps the roll-call
 * dot in step with router events until onDestroy releases it. Dismissing the popup tells the
 * toolbar to reset its status.
 */
package com.baijiayun.groupclassui.window.toolbox;

import android.content.Context;
import android.view.View;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.BasePopupWindow;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveuibase.base.RouterListener;
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class ToolboxWindow extends BasePopupWindow {
    /**
     * Lives as long as the window and is disposed only in onDestroy.
     */
    private final Disposable disposableOfRollCallDot;
    private final String tipString;
    /**
     * Number of entries still enabled after every check in the constructor; it picks the grid
     * width and the column count.
     */
    private int feaCount;

    public ToolboxWindow(Context context, IRouter iRouter) {
        super(context);
        tipString = context.getString(R.string.base_class_not_start_tips);
        // The checks below address entries by position (0 open page, 1 blackboard, 2 question
        // device, 3 responder, 4 timer, 5 roll call), so adding or reordering entries means
        // updating those indexes too.
        BaseAutoArrangePopupWindow.ResSet[] resSets = new BaseAutoArrangePopupWindow.ResSet[]{
                // open page
                new BaseAutoArrangePopupWindow.ResSet(getDrawable(R.drawable.ic_browser), context.getString(R.string.open_page),
                        v -> sendEventKey(EventKey.OpenBrowserWindow, iRouter)),
                // blackboard
                new BaseAutoArrangePopupWindow.ResSet(
                        getDrawable(R.drawable.ic_small_blackboard),
                        context.getString(R.string.little_blackboard),
                        v -> sendEventKey(EventKey.SbbOpenWindow, iRouter)),
                // question device
                new BaseAutoArrangePopupWindow.ResSet(getDrawable(R.drawable.base_ic_answerer), context.getString(R.string.question_device),
                        v -> sendEventKey(EventKey.TeacherAnswererWindow, iRouter)),
                // responder
                new BaseAutoArrangePopupWindow.ResSet(getDrawable(R.drawable.ic_responder), context.getString(R.string.responder),
                        v -> sendEventKey(EventKey.Responder, iRouter)),
                // timer count device
                new BaseAutoArrangePopupWindow.ResSet(getDrawable(R.drawable.base_ic_timer), context.getString(R.string.timer_count_device),
                        v -> sendEventKey(EventKey.TeacherTimerWindow, iRouter)),
                // roll call
                new BaseAutoArrangePopupWindow.ResSet(getDrawable(R.drawable.base_ic_roll_call),
                        context.getString(R.string.base_toolbox_roll_call),
                        new DrawableBuilder().solidColor(
                                ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).oval().build(),
                        v -> sendEventKey(EventKey.RollCallWindow, iRouter)),
        };
        // In a one-on-one room, only open page and timer can stay enabled.
        boolean isOneOnOne = iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE;
        if (isOneOnOne) {
            resSets[1].isEnable = false;
            resSets[2].isEnable = false;
            resSets[3].isEnable = false;
            resSets[5].isEnable = false;
        }
        // Partner config can only turn entries off, so an entry that the one-on-one rule disabled
        // stays off whatever its flag says.
        if (!iRouter.getLiveRoom().getPartnerConfig().enableUseWebpage)
            resSets[0].isEnable = false;

        if (!iRouter.getLiveRoom().getPartnerConfig().enableUseSnippet)
            resSets[1].isEnable = false;

        if (!iRouter.getLiveRoom().getPartnerConfig().enableUseAnswer)
            resSets[2].isEnable = false;

        if (!iRouter.getLiveRoom().getPartnerConfig().enableUseRaceAnswer)
            resSets[3].isEnable = false;

        if (!iRouter.getLiveRoom().getPartnerConfig().enableUseTimer)
            resSets[4].isEnable = false;

        if (!iRouter.getLiveRoom().getPartnerConfig().enableSignIn)
            resSets[5].isEnable = false;

        // The initial dot is read only when the context implements RouterListener; otherwise
        // isShowDot is left as the ResSet constructor set it.
        if (context instanceof RouterListener) {
            resSets[5].isShowDot = ((RouterListener) context).getRollCallStatus() == RollCallStatus.Going;
        }

        // Example: a one-on-one room with every config flag on leaves entries 0 and 4, so feaCount
        // is 2.
        feaCount = 0;
        for (int i = 0; i < resSets.length; i++) {
            if (resSets[i].isEnable) {
                feaCount++;
            }
        }
        setResSets(resSets);
        setContentPadding(0, 4, 0, 8);
        createView();
        setFocusable(true);
        // Every dismissal, whether from a tool tap or from touching outside, sends true on
        // ResetToolbarStatus.
        setOnDismissListener(() -> iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true));

        // Only Boolean values pass, and only for a teacher or assistant. The entry is found by its
        // label, so this string must match the roll-call label above.
        disposableOfRollCallDot = iRouter.getSubjectByKey(EventKey.ShowRollCallDot)
                .observeOn(AndroidSchedulers.mainThread())
                .ofType(Boolean.class)
                .filter(show -> iRouter.getLiveRoom().isTeacherOrAssistant())
                .subscribe(show -> setDotsVisibility(context.getString(R.string.base_toolbox_roll_call), show));
    }

    /**
     * Every tap first sends false on ToolBox. Before class starts, the tip is sent as a reminder
     * and the popup stays open; after that, the tool's event gets true and the popup closes.
     */
    private void sendEventKey(EventKey eventKey, IRouter iRouter) {
        iRouter.getSubjectByKey(EventKey.ToolBox).onNext(false);
        if (!iRouter.getLiveRoom().isClassStarted()) {
            iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(tipString);
            return;
        }

        iRouter.getSubjectByKey(eventKey).onNext(true);
        dismiss();
    }

    @Override
    protected void initViewDataHashMap() {
        HashMap<Integer, BaseAutoArrangePopupWindow.GroupViewData> dataHashMap = new HashMap<>();
        int itemWidth;
        int maxItemNumInOneRow;
        // Example: with all six enabled, feaCount 6 selects width 166 and three per row; with four
        // or fewer, width 110 and two per row.
        if (feaCount <= 4) {
            itemWidth = 110;
            maxItemNumInOneRow = 2;
        } else {
            itemWidth = 166;
            maxItemNumInOneRow = 3;
        }
        // The key -1 matches the direction that show passes to showWithViewOfDirection.
        dataHashMap.put(-1, new BaseAutoArrangePopupWindow.GroupViewData(
                context,
                itemWidth,
                70,
                50,
                70,
                maxItemNumInOneRow
        ));
        viewDataHashMap = dataHashMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LPRxUtils.dispose(disposableOfRollCallDot);
    }

    @Override
    public void show(View dependency) {
        showWithViewOfDirection(dependency, -1);
    }
}
