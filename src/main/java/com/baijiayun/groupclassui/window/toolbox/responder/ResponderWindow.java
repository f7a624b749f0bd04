/*
 * Drives the answer-race window through four states: TO_PUBLISH to pick a countdown of 0 to 10 and
 * publish, PUBLISHING with revoke and finish buttons and a 30 second auto-finish ticker, PUBLISHED
 * showing the winner or that nobody answered, and RECORD listing past results. Buttons send start
 * and end requests to the live room's tool box view model, and ResponderPresenter turns the end
 * events that come back into changeStatus calls. Each result with a winner is appended to a list
 * the router keeps under EventKey.ResponderRecord, which both the RECORD view and the record
 * button's visibility read.
 */
package com.baijiayun.groupclassui.window.toolbox.responder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.CommonAdapter;
import com.baijiayun.groupclassui.base.Query;
import com.baijiayun.groupclassui.base.ViewHolder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.ResponderRecordModel;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveuibase.utils.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ResponderWindow extends BaseTitledWindow {

    /**
     * Seconds sent with the start request; updateCountdownText keeps it between 0 and 10, and
     * resetCountdownStatus sets it back to 0.
     */
    private int countdownTime;
    private ResponderStatus responderStatus = ResponderStatus.TO_PUBLISH;
    /**
     * Status that was shown before RECORD was opened; it is restored when the record button is
     * pressed again.
     */
    private ResponderStatus preResponderStatus = ResponderStatus.TO_PUBLISH;
    /**
     * The running 30 second auto-finish ticker; null or disposed when none is running.
     */
    private Disposable finishTimerDisposable;
    /**
     * Winner of the latest PUBLISHED change, possibly null, reused to redraw that result after
     * leaving RECORD.
     */
    private LPUserModel lpUserModel = null;
    private ResponderAdapter responderAdapter;

    public ResponderWindow(Context context) {
        super(context);
        setBasePresenter(new ResponderPresenter(this));
        addClickAction();
        responderAdapter = new ResponderAdapter(context);
        ListView listView = $.id(R.id.responder_record_listview).view();
        listView.setDividerHeight(0);
        listView.setAdapter(responderAdapter);
        // Writes 0 into the countdown text so the label matches countdownTime from the start.
        resetCountdownStatus();
    }

    /**
     * Revoke (end with true) and finish (end with false) only send requests; the window changes
     * state when ResponderPresenter delivers the resulting end event.
     */
    private void addClickAction() {
        //隐藏提示抢答小组item
        $.id(R.id.rl_layout_group).visibility(View.GONE);
        //加号按钮
        $.id(R.id.responder_plus_btn).clicked(v -> {
            updateCountdownText(true);
        }).id(R.id.responder_reduce_btn).clicked(v -> {
            updateCountdownText(false);
        }).id(R.id.responder_publish_btn).clicked(v -> {
            iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerStart(countdownTime);
        }).id(R.id.responder_revoke_btn).clicked(v -> {
            iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerEnd(true);
        }).id(R.id.responder_reset_btn).clicked(v -> {
            resetCountdownStatus();
        }).id(R.id.responder_revoke_btn).clicked(v -> {
            iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerEnd(true);
        }).id(R.id.responder_finish_btn).clicked(v -> {
            iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerEnd(false);
        }).id(R.id.responder_edit_again_btn).clicked(v -> {
            changeStatus(ResponderStatus.TO_PUBLISH, "");
        }).id(R.id.responder_record_tv).clicked(v -> {
            // Toggles between RECORD and the previous view. Returning to a result with a known
            // winner passes isFromTemp as true, so that result is not added to the records a
            // second time. Any other return redraws the saved status with an empty name.
            if (responderStatus == ResponderStatus.RECORD) {
                //点击返回按钮
                //返回到上一个状态
                if (preResponderStatus == ResponderStatus.PUBLISHED && lpUserModel != null) {
                    //直接刷新状态,不添加到答题记录中
                    changeStatus(ResponderStatus.PUBLISHED, lpUserModel.name,lpUserModel,true);
                } else {
                    changeStatus(preResponderStatus, "");
                }
            } else {
                //先更新preResponderStatus
                preResponderStatus = responderStatus;
                changeStatus(ResponderStatus.RECORD, "");
            }
        });
    }

    /**
     * Steps by one and clamps to the range 0 to 10: plus at 10 makes 11, which is set back to 10,
     * and minus at 0 makes -1, which is set back to 0. The label is then refreshed.
     */
    private void updateCountdownText(boolean isPlus) {
        if (isPlus) {
            countdownTime++;
        } else {
            countdownTime--;
        }
        if (countdownTime >= 10) {
            countdownTime = 10;
        } else if (countdownTime <= 0) {
            countdownTime = 0;
        }
        $.id(R.id.responder_countdown_time_tv).text(String.valueOf(countdownTime));
    }

    private void resetCountdownStatus() {
        countdownTime = 0;
        $.id(R.id.responder_countdown_time_tv).text(String.valueOf(countdownTime));
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_responder_content, rlContentContainer);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_responder_footer, rlFooterContainer);
    }

    @Override
    protected void initTopTitleView() {
        Query.with(rlTitleContainer)
                .id(R.id.window_titled_max_in_sync_layer).visibility(View.GONE)
                .id(R.id.window_titled_max_in_full_layer).visibility(View.GONE)
                .id(R.id.window_titled_title).text(R.string.responder)
                .id(R.id.window_titled_close).clicked(v -> {
            // Closing destroys the component and, if a race is running, also sends a revoke end
            // request.
            iRouter.getLiveRoom().getToolBoxVM().requestComponentDestroy(LPConstants.ComponentType.Responder);
            if (responderStatus == ResponderStatus.PUBLISHING) {
                iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerEnd(true);
            }
        });
    }

    /**
     * Shorthand with no winner model, so a PUBLISHED result shown this way hides the group row.
     */
    public void changeStatus(ResponderStatus newStatus, String userName) {
        changeStatus(newStatus,userName,null);
    }

    public void changeStatus(ResponderStatus newStatus, String userName, LPUserModel lpUserModel){
        changeStatus(newStatus,userName,lpUserModel,false);
    }

    /**
     * Sets each view's visibility for newStatus, then refreshes the record button: it reads back
     * while in RECORD, and it is hidden whenever no records exist. With isFromTemp true, a
     * PUBLISHED result is redrawn without being appended to the records.
     */
    public void changeStatus(final ResponderStatus newStatus, String userName, LPUserModel lpUserModel, boolean isFromTemp) {
        responderStatus = newStatus;
        switch (responderStatus) {
            case PUBLISHED:
                //抢答结束
                $.id(R.id.responder_publishing_rl).visible()
                        .id(R.id.responder_to_publish_ll).visibility(View.GONE)
                        //revoke btn
                        .id(R.id.responder_revoke_btn).visibility(View.GONE)
                        //finish btn
                        .id(R.id.responder_finish_btn).visibility(View.GONE)
                        //again btn
                        .id(R.id.responder_edit_again_btn).visible();
                $.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                        .id(R.id.responder_publish_success).visibility(View.GONE)
                        .id(R.id.responder_bingo_user_tv).visible().text(CommonUtils.getEncodePhoneNumber(userName))
                        //record list
                        .id(R.id.responder_record_listview).visibility(View.GONE);
                //结束倒计时
                LPRxUtils.dispose(finishTimerDisposable);
                // An empty name means nobody answered: only the text changes, and no record is
                // appended.
                if (TextUtils.isEmpty(userName)) {
                    $.id(R.id.responder_bingo_user_tv).text(R.string.responder_nobody_rob);
                } else {
                    TextView bingoTv = $.id(R.id.responder_bingo_user_tv).view();
                    // setCompoundDrawables uses a drawable's bounds as given, so the crown is
                    // first given a 60 dp square with setBounds.
                    Drawable crownDrawable = getView().getContext().getResources().getDrawable(R.drawable.ic_responder_crown);
                    crownDrawable.setBounds(0, 0, DisplayUtils.dip2px(getView().getContext(), 60),
                            DisplayUtils.dip2px(getView().getContext(), 60));
                    bingoTv.setCompoundDrawables(crownDrawable, null, null, null);

                    LPResRoomGroupInfoModel.GroupItem groupItem = null;
                    if (lpUserModel != null){
                       groupItem = showGroupName(lpUserModel);
                    }else {
                        $.id(R.id.rl_layout_group).visibility(View.GONE);
                    }
                    if (!isFromTemp) {//是否从临时记录中得到数据
                        // Appends to the shared list and stores it back under the same key,
                        // creating the list on first use.
                        List<ResponderRecordModel> models = iRouter.getListByKey(EventKey.ResponderRecord, ResponderRecordModel.class);
                        if (models == null) {
                            models = new ArrayList<>();
                        }
                        ResponderRecordModel responderRecordModel = new ResponderRecordModel();
                        responderRecordModel.userName = userName;
                        // Taken from the online student list at the moment the result is shown.
                        responderRecordModel.publishCount = iRouter.getLiveRoom().getOnlineUserVM().getStudentList().size();
                        if (groupItem != null){
                            responderRecordModel.groupName = groupItem.name;
                            responderRecordModel.groupColor = groupItem.color;
                        }
                        models.add(responderRecordModel);
                        iRouter.setObjectByKey(EventKey.ResponderRecord, models);
                    }
                }
                // Saved even when null, so a later return from RECORD reuses a winner only when
                // this result had one.
                this.lpUserModel = lpUserModel;
                break;
            case PUBLISHING:
                //抢答中
                $.id(R.id.responder_publishing_rl).visible()
                        .id(R.id.responder_to_publish_ll).visibility(View.GONE)
                        //revoke btn
                        .id(R.id.responder_revoke_btn).visible()
                        //finish btn
                        .id(R.id.responder_finish_btn).visible()
                        //again btn
                        .id(R.id.responder_edit_again_btn).visibility(View.GONE);
                $.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                        .id(R.id.responder_publish_success).visible().text(R.string.responder_publish_success)
                        .id(R.id.responder_bingo_user_tv).visibility(View.GONE)
                        .id(R.id.rl_layout_group).visibility(View.GONE)
                        //record list
                        .id(R.id.responder_record_listview).visibility(View.GONE);
                //开始倒计时 (one already running, as on the way back from RECORD, goes on)
                if (finishTimerDisposable == null || finishTimerDisposable.isDisposed()) {
                    startFinishTimer();
                }
                break;
            case RECORD:
                //答题记录
                $.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                        .id(R.id.responder_publish_success).visibility(View.GONE)
                        .id(R.id.responder_bingo_user_tv).visibility(View.GONE)
                        .id(R.id.responder_record_listview).visible()
                        .id(R.id.rl_layout_group).visibility(View.GONE);
                // Reads the stored records each time RECORD opens, so results added since the last
                // visit appear.
                List<ResponderRecordModel> models = iRouter.getListByKey(EventKey.ResponderRecord, ResponderRecordModel.class);
                responderAdapter.setNewData(models);
                break;
            case TO_PUBLISH:
            default:
                //未开始抢答
                $.id(R.id.responder_to_publish_ll).visible()
                        .id(R.id.responder_publishing_rl).visibility(View.GONE)
                        .id(R.id.responder_to_publish_content_ll).visible()
                        .id(R.id.responder_publish_success).visibility(View.GONE)
                        .id(R.id.responder_bingo_user_tv).visibility(View.GONE)
                        .id(R.id.rl_layout_group).visibility(View.GONE)
                        //record list
                        .id(R.id.responder_record_listview).visibility(View.GONE);
                $.id(R.id.responder_to_publish_ll).visible()
                        .id(R.id.responder_publishing_rl).visibility(View.GONE);
                // A revoked race ends its countdown too.
                LPRxUtils.dispose(finishTimerDisposable);
                break;
        }
        //隐藏：列表中为空
        $.id(R.id.responder_record_tv).text(responderStatus != ResponderStatus.RECORD ? getString(R.string.responder_review_record) : getString(R.string.bjysc_back));
        List<ResponderRecordModel> models = iRouter.getListByKey(EventKey.ResponderRecord, ResponderRecordModel.class);
        // Hidden while the list is null or empty, so RECORD can only be entered after at least one
        // result with a winner.
        $.id(R.id.responder_record_tv).visibility((models == null || models.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the group row only for a found group with a nonzero id and a group model, and returns
     * that model so the caller can copy its name and color into the record. Otherwise it hides the
     * row and returns null. The color must be a string Color.parseColor accepts, such as #RRGGBB,
     * or that call throws.
     */
    private LPResRoomGroupInfoModel.GroupItem showGroupName(LPUserModel lpUserModel) {
        LPGroupItem item = getGroupItem(lpUserModel.groupId);
        if (item == null || !(item.id != 0 && item.groupItemModel !=null)){
            $.id(R.id.rl_layout_group).visibility(View.GONE);
            return null;
        }
           $.id(R.id.rl_layout_group).visibility(View.VISIBLE);
            CircleColorView groupColorView = $.id(R.id.view_group_color).view();
            groupColorView.setColor(Color.parseColor(item.groupItemModel.color));
            $.id(R.id.tv_group_name).text(item.groupItemModel.name);
            return item.groupItemModel;
    }

    /**
     * Ticks at once and then every second on the main thread: tick 0 shows 结束(30), tick 29 shows
     * 结束(1), and tick 30, about 30 seconds after the start, sends a non-revoke end request, resets
     * the label and stops. Any older ticker is disposed first, so only one counts down at a time;
     * the ticker is also added to the window's compositeDisposable.
     */
    private void startFinishTimer() {
        LPRxUtils.dispose(finishTimerDisposable);
        finishTimerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (aLong >= 30) {
                        iRouter.getLiveRoom().getToolBoxVM().requestAnswerRacerEnd(false);
                        $.id(R.id.responder_finish_btn).text("结束");
                        LPRxUtils.dispose(finishTimerDisposable);
                    } else {
                        $.id(R.id.responder_finish_btn).text("结束" + "(" + (30 - aLong) + ")");
                    }
                });
        compositeDisposable.add(finishTimerDisposable);
    }

    //根据分组id获取分组model
    public LPGroupItem getGroupItem(int groupId) {
        List<LPGroupItem> groupItems = iRouter.getLiveRoom().getOnlineUserVM().getGroupList();
        int groupCount = groupItems.size();
        for (int i = 0; i < groupCount; i++) {
            LPGroupItem item = groupItems.get(i);
            if (item.id == groupId) {
                return item;
            }
        }
        return null;
    }

    public enum ResponderStatus {
        TO_PUBLISH,//未抢答
        PUBLISHING,//抢答中
        PUBLISHED,//已抢答
        RECORD//查看历史记录
    }

    /**
     * Renders one stored result per row: the masked user name, the participant count followed by
     * 人, and the group name and color only when both are non-empty.
     */
    static class ResponderAdapter extends CommonAdapter<ResponderRecordModel> {

        public ResponderAdapter(Context context) {
            super(context, R.layout.bjy_group_item_responder, null);
        }

        @Override
        public void convert(ViewHolder holder, ResponderRecordModel responderRecordModel) {
            TextView usernameTv = holder.getView(R.id.tv_responder_username);
            TextView countTv = holder.getView(R.id.tv_responder_count);
            View rlLayoutgroup = holder.getView(R.id.rl_layout_group);
            TextView tvName = holder.getView(R.id.tv_group_name);
            CircleColorView colorView =holder.getView(R.id.view_group_color);
            usernameTv.setText(CommonUtils.getEncodePhoneNumber(responderRecordModel.userName));
            countTv.setText(responderRecordModel.publishCount + "人");
             if (TextUtils.isEmpty(responderRecordModel.groupName) || TextUtils.isEmpty(responderRecordModel.groupColor)){
                 rlLayoutgroup.setVisibility(View.GONE);
             }else {
                 rlLayoutgroup.setVisibility(View.VISIBLE);
                 tvName.setText(responderRecordModel.groupName);
                 colorView.setColor(Color.parseColor(responderRecordModel.groupColor));
             }
        }
    }
}
