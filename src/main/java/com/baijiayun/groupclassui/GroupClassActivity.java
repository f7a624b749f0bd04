/*
 * Hosts a group class room. onCreate shows a loading window that enters the room from the intent's
 * join code or, failing that, its sign data; onRoomEntered then sets up the toolbar, subscriptions
 * and any windows that are needed. Windows and the toolbox open and close through keyed subjects
 * of the inner Router, which toolbar buttons, room observables and other components all push to,
 * so one subscriber per key decides what is shown. Room events are moved to the main thread before
 * they touch views, and every subscription goes into one CompositeDisposable that onDestroy
 * disposes. Study rooms add seats, extra toolbar buttons and hang-up handling.
 */
package com.baijiayun.groupclassui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.groupclassui.container.StudyRoomContainer;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.dialog.HandsUpRemindPopupWindow;
import com.baijiayun.groupclassui.expression.ExpressionReportModel;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.expression.ExpressionReportingImpl;
import com.baijiayun.groupclassui.dialog.StudyHangDialog;
import com.baijiayun.groupclassui.dialog.StudyNoteDialog;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.IntentDataHolder;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.groupclassui.window.group.GroupAwardWindow;
import com.baijiayun.groupclassui.window.setting.SettingWindow;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.groupclassui.window.study.QuestionNewWindow;
import com.baijiayun.groupclassui.window.study.QuestionSelectWindow;
import com.baijiayun.groupclassui.window.toolbox.ToolboxWindow;
import com.baijiayun.groupclassui.window.toolbox.browser.BrowserWindow;
import com.baijiayun.groupclassui.window.toolbox.randomselect.RandomSelectWindow;
import com.baijiayun.groupclassui.window.toolbox.responder.ResponderRobButton;
import com.baijiayun.groupclassui.window.toolbox.responder.ResponderWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestion;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.liveuibase.base.BaseScreenActivity;
import com.baijiayun.liveuibase.loading.LoadingWindow;
import com.baijiayun.liveuibase.loading.OnLoadingCompleteListener;
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus;
import com.baijiayun.liveuibase.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The group class: enters the room with the loading window, then shows the toolbar and opens the
 * windows on the router's keys and the room's events. It owns the router.
 */
public class GroupClassActivity extends BaseScreenActivity implements com.baijiayun.groupclassui.global.RouterListener,
        com.baijiayun.liveuibase.base.RouterListener {
    /**
     * Broadcast key for hands-up messages. Students send on it, and only teachers and assistants
     * act on the ones they receive.
     */
    static final String HANDS_UP_KEY = "hands_up";

    private LiveRoom liveRoom;
    private final Router router = new Router();
    /**
     * Listeners told when the room turns active or inactive. removeWindow also drops a window from
     * this list.
     */
    private final List<IRoomStatusListener> roomStatusListeners = new ArrayList<>();
    /**
     * True from onRoomEntered until onDestroy.
     */
    private boolean roomActive;
    /**
     * Holds every subscription and cleanup action, so onDestroy releases them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RollCallStatus rollCallStatus = RollCallStatus.None;
    private List<String> answerCustomerType = new ArrayList<>();

    private FrameLayout windowContainer;
    private View toolboxButton;
    private View settingButton;
    private View handsUpButton;
    private ToolboxWindow toolboxWindow;
    private SettingWindow settingWindow;
    private BrowserWindow browserWindow;
    private ResponderWindow responderWindow;
    private RandomSelectWindow randomSelectWindow;
    private GroupAwardWindow groupAwardWindow;
    private ResponderRobButton robButton;
    /**
     * Holds either the delay before the rob button appears or the ticker that moves it; one
     * disposable serves both stages.
     */
    private Disposable robMoving;
    private HandsUpRemindPopupWindow.Builder handsUpBuilder;
    /**
     * Numbers of the students whose hands are up, so a repeated or stale broadcast doesn't change
     * the count.
     */
    private final Set<String> handsUpNumbers = new HashSet<>();
    private StudyRoomContainer studyRoomContainer;
    /**
     * The last rank list pushed on StudyRankList. The rank dialog shows this copy while a fresh
     * one is requested.
     */
    private List<LPStudyUserStatus> studyRankList = new ArrayList<>();
    private View questionButton;
    /**
     * Set when a tutor answer arrives and cleared when the record is opened; the question menu
     * receives it.
     */
    private boolean hasNewQuestionMsg;
    /**
     * Non-null exactly while the hang dialog is shown. It also keeps the away prompt from opening
     * on top of that dialog.
     */
    private StudyHangDialog hangDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowContainer = findViewById(R.id.activity_group_class_window_container);
        toolboxButton = findViewById(R.id.activity_group_class_toolbox);
        settingButton = findViewById(R.id.activity_group_class_setting);
        handsUpButton = findViewById(R.id.activity_group_class_hands_up);
        LoadingWindow loadingWindow = new LoadingWindow(this, false);
        ViewGroup loadingContainer = findViewById(R.id.activity_group_class_loading_container);
        loadingContainer.addView(loadingWindow.getView());
        // Entering the room finishes through this listener. The room UI is built only on success;
        // a failure shows a toast and closes the screen.
        OnLoadingCompleteListener listener = new OnLoadingCompleteListener() {
            @Override
            public void onLoadingComplete(LiveRoom room) {
                loadingContainer.removeAllViews();
                loadingContainer.setVisibility(View.GONE);
                onRoomEntered();
            }

            @Override
            public void onLoadingError(LPError e) {
                Toast.makeText(GroupClassActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onLoadingSteps(int step, int total) {
            }
        };
        // A join-code extra takes precedence; otherwise the sign extra is parsed. onRoomEntered
        // reads the room from this field, not from the listener's argument.
        String joinCode = getIntent().getStringExtra(InteractiveClassUI.EXTRA_JOIN_CODE);
        liveRoom = joinCode != null
                ? loadingWindow.enterRoom(LPJsonUtils.parseString(joinCode, LPJoinCodeEnterRoomModel.class), listener)
                : loadingWindow.enterRoom(LPJsonUtils.parseString(getIntent().getStringExtra(InteractiveClassUI.EXTRA_SIGN), LPSignEnterRoomModel.class), listener);
    }

    private void onRoomEntered() {
        ((TextView) findViewById(R.id.activity_group_class_title)).setText(liveRoom.getRoomTitle());
        // The toolbox button is shown only to teachers and assistants, and the hands-up button
        // only to students.
        boolean admin = liveRoom.isTeacherOrAssistant();
        toolboxButton.setVisibility(admin ? View.VISIBLE : View.GONE);
        handsUpButton.setVisibility(liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student ? View.VISIBLE : View.GONE);
        // The button's selected state marks the window as open, so a click asks for the opposite.
        // The ToolBox subscriber sets the selection.
        toolboxButton.setOnClickListener(v -> router.getSubjectByKey(EventKey.ToolBox).onNext(!v.isSelected()));
        settingButton.setOnClickListener(v -> router.getSubjectByKey(EventKey.SettingWindow).onNext(!v.isSelected()));
        // The state flips first and the broadcast carries the new state, so one click raises the
        // hand and the next lowers it.
        handsUpButton.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            HandsUp handsUp = new HandsUp();
            handsUp.number = liveRoom.getCurrentUser().getNumber();
            handsUp.name = liveRoom.getCurrentUser().getName();
            handsUp.apply = v.isSelected();
            liveRoom.sendBroadcast(HANDS_UP_KEY, handsUp, false);
        });
        // Router subscriptions must exist before room subscriptions start, because room events
        // such as random select are forwarded to router keys. Those keys are publish subjects, so
        // a value pushed with no subscriber would be lost.
        subscribeRouter();
        subscribeRoom();
        subscribeExpressionReport();
        // Listeners registered earlier are told now; later ones are told when they register.
        setRoomActive(true);
        if (liveRoom.getRoomType() == LPConstants.LPRoomType.StudyRoom) {
            initStudyRoom();
        }
        // The award window is added and the group's award info requested only for a nonzero group
        // id. updateGroupAward fills it now and again on each award event.
        if (liveRoom.getGroupId() != 0) {
            groupAwardWindow = addWindow(new GroupAwardWindow(this), 0, 0, Gravity.TOP | Gravity.START);
            updateGroupAward();
            liveRoom.getToolBoxVM().requestGroupInfoAward();
        }
        // A web page already open on entry is shown to anyone but the teacher; later changes
        // arrive through subscribeRoom.
        LPWebPageInfoModel webPage = liveRoom.getToolBoxVM().getWebPageInfo();
        if (!isTeacher() && webPage != null && webPage.isOpenStatus()) {
            browserWindow = addWindow(new BrowserWindow(this), 480, 320, Gravity.CENTER);
        }
    }

    private void subscribeRouter() {
        disposables.add(router.getSubjectByKey(EventKey.ReminderMessage)
                .subscribe(message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()));
        // Creates a window only when none exists and dismisses only when one does, so repeated
        // values are ignored. The field is cleared on ResetToolbarStatus, not here.
        disposables.add(router.getSubjectByKey(EventKey.ToolBox).subscribe(open -> {
            if (open && toolboxWindow == null) {
                toolboxButton.setSelected(true);
                toolboxWindow = new ToolboxWindow(this, router);
                toolboxWindow.show(toolboxButton);
            } else if (!open && toolboxWindow != null) {
                toolboxWindow.dismiss();
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.ResetToolbarStatus).subscribe(reset -> {
            toolboxButton.setSelected(false);
            if (toolboxWindow != null) {
                // The field is cleared before the window is destroyed, so the next ToolBox open
                // builds a fresh window.
                ToolboxWindow window = toolboxWindow;
                toolboxWindow = null;
                window.onDestroy();
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.SettingWindow).subscribe(open -> {
            // The button state and the room's flag follow every value, even when no window is
            // created or removed.
            settingButton.setSelected(open);
            liveRoom.setIsShowSettingWindow(open);
            // The student variant is applied before the window is added.
            if (open && settingWindow == null) {
                settingWindow = new SettingWindow(this, liveRoom.isPPTDefinitionOriginal());
                if (!liveRoom.isTeacherOrAssistant()) {
                    settingWindow.setStudentSetting();
                }
                addWindow(settingWindow, 360, 0, Gravity.CENTER);
            } else if (!open) {
                // removeWindow returns null, which clears the field; closing when nothing is open
                // does nothing.
                settingWindow = removeWindow(settingWindow);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.OpenBrowserWindow).subscribe(open -> {
            if (open && browserWindow == null) {
                browserWindow = addWindow(new BrowserWindow(this), 480, 320, Gravity.CENTER);
            } else if (!open) {
                browserWindow = removeWindow(browserWindow);
            }
        }));
        // The value is ignored, and each event shows a new confirmation dialog. Confirming closes
        // the local window and asks the room to close the page with status 0.
        disposables.add(router.getSubjectByKey(EventKey.CloseBrowserDialog).subscribe(show ->
                new CommonDialog(this, CommonDialog.ChoiceMode.Double_Red)
                        .setMainDisplayText(getString(R.string.bjysc_browser_close_tip))
                        .setNegative(getString(R.string.bjysc_cancel), null)
                        .setPositive(getString(R.string.bjysc_browser_take_back_close), (dialog, which) -> {
                            router.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(false);
                            LPWebPageInfoModel info = new LPWebPageInfoModel();
                            info.status = 0;
                            liveRoom.getToolBoxVM().requestOpenWebPage(info);
                        }).show()));
        // This key only opens the window; it is closed by the Responder component-destroy event in
        // subscribeRoom.
        disposables.add(router.getSubjectByKey(EventKey.Responder).subscribe(open -> {
            if (open && responderWindow == null) {
                responderWindow = addWindow(new ResponderWindow(this), 360, 0, Gravity.CENTER);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.OpenRandomSelectWindow).subscribe(model -> {
            // A model without a name list closes the window. Otherwise the window is created if
            // needed, then refilled and restarted, so a new selection reuses a window that is
            // already open.
            if (model.nameList == null) {
                randomSelectWindow = removeWindow(randomSelectWindow);
                return;
            }
            if (randomSelectWindow == null) {
                randomSelectWindow = addWindow(new RandomSelectWindow(this), 300, 0, Gravity.CENTER);
            }
            randomSelectWindow.initValues(model);
            randomSelectWindow.startMission();
        }));
    }

    private void subscribeRoom() {
        // Room random-select events are handed to the router key, so a single handler serves them
        // and any local pushes.
        disposables.add(liveRoom.getObservableOfRandomSelect().observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> router.getSubjectByKey(EventKey.OpenRandomSelectWindow).onNext(model)));
        disposables.add(liveRoom.getToolBoxVM().getObservableOfWebPageInfo().observeOn(AndroidSchedulers.mainThread())
                .filter(info -> !isTeacher())
                .subscribe(info -> {
                    if (info.isOpenStatus() && browserWindow == null) {
                        browserWindow = addWindow(new BrowserWindow(this), 480, 320, Gravity.CENTER);
                    } else if (!info.isOpenStatus()) {
                        browserWindow = removeWindow(browserWindow);
                    }
                }));
        // If this client holds the responder window, it switches to publishing. Otherwise a
        // student gets the rob button after prepareTime seconds; e.g. with prepareTime 3 it
        // appears 3 s later. Teachers and assistants without the window get nothing.
        disposables.add(liveRoom.getToolBoxVM().getObservableOfAnswerRacerStart().observeOn(AndroidSchedulers.mainThread())
                .subscribe(start -> {
                    if (responderWindow != null) {
                        responderWindow.changeStatus(ResponderWindow.ResponderStatus.PUBLISHING, "");
                    } else if (!liveRoom.isTeacherOrAssistant()) {
                        // Any earlier button or pending timer is cleared first, so a restarted
                        // race never leaves two.
                        removeRobButton();
                        robMoving = Observable.timer(start.prepareTime, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(tick -> showRobButton());
                    }
                }));
        disposables.add(liveRoom.getToolBoxVM().getObservableOfAnswerRacerEnd().observeOn(AndroidSchedulers.mainThread())
                .doOnNext(end -> LPRxUtils.dispose(robMoving))
                .filter(end -> robButton != null)
                .subscribe(end -> {
                    // A revoked race removes the button. Otherwise the button stays, shows won or
                    // lost by comparing the winner's number with the current user's, and can no
                    // longer be clicked.
                    if (end.isRevoke) {
                        removeRobButton();
                        return;
                    }
                    // A null winner counts as lost.
                    boolean won = end.winner != null && end.winner.getNumber().equals(liveRoom.getCurrentUser().getNumber());
                    robButton.changeRobButtonStatus(won ? ResponderRobButton.RobButtonState.ROBED : ResponderRobButton.RobButtonState.ROB_FAIL);
                    robButton.setClickable(false);
                }));
        // Only the Responder component's destroy closes the responder window and the rob button.
        disposables.add(liveRoom.getToolBoxVM().getObservableOfComponentDestroy().observeOn(AndroidSchedulers.mainThread())
                .filter(model -> model.component == LPConstants.ComponentType.Responder)
                .subscribe(model -> {
                    responderWindow = removeWindow(responderWindow);
                    removeRobButton();
                }));
        disposables.add(liveRoom.getToolBoxVM().getObservableOfGroupAward().observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> updateGroupAward()));
        disposables.add(liveRoom.getToolBoxVM().getObservableOfGroupInfoAward().observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> updateGroupAward()));
        // Only teachers and assistants handle hands-up broadcasts; the JSON value is parsed back
        // into a HandsUp.
        disposables.add(liveRoom.getObservableOfBroadcast().observeOn(AndroidSchedulers.mainThread())
                .filter(kv -> HANDS_UP_KEY.equals(kv.key) && liveRoom.isTeacherOrAssistant())
                .subscribe(kv -> onHandsUp(LPJsonUtils.parseJsonObject(kv.value.getAsJsonObject(), HandsUp.class))));
    }

    /** After class the report is made (teacher) and awaited; it opens the report screen, which closes with this one. */
    private void subscribeExpressionReport() {
        ExpressionReportingImpl reporting = new ExpressionReportingImpl(router);
        // The reporting object is destroyed when disposables are disposed in onDestroy.
        disposables.add(Disposables.fromAction(reporting::destroy));
        disposables.add(liveRoom.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread())
                .subscribe(end -> reporting.requestExpReportTask()));
        disposables.add(router.getSubjectByKey(EventKey.OpenExpressionReportActivity).subscribe(url -> {
            ExpressionReportModel model = new ExpressionReportModel();
            model.setUrl(url);
            model.setUserNumber(liveRoom.getCurrentUser().getNumber());
            model.setUserName(liveRoom.getCurrentUser().getName());
            model.setTeacherOrAssistant(liveRoom.isTeacherOrAssistant());
            model.setUserType(liveRoom.getCurrentUser().getType());
            // This subject is the report screen's close signal. The disposable added below emits
            // true on it when this activity is destroyed.
            BehaviorSubject<Boolean> close = BehaviorSubject.create();
            model.setBehaviorSubject(close);
            disposables.add(Disposables.fromAction(() -> close.onNext(true)));
            // The model reaches the report screen through the holder under "data_report", not
            // through the intent.
            IntentDataHolder.getInstance().putData("data_report", model);
            startActivity(new Intent(this, ExpressionReportingAvtivity.class));
        }));
    }

    private boolean isTeacher() {
        return liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher;
    }

    private void updateGroupAward() {
        // Does nothing before the award window exists. A group missing from the award map shows 0.
        if (groupAwardWindow == null) return;
        Integer count = liveRoom.getToolBoxVM().getAwardGroupMap().get(liveRoom.getGroupId());
        groupAwardWindow.setGroupAwardCount(count == null ? 0 : count);
        groupAwardWindow.updateGroupAwardContent();
    }

    private void onHandsUp(HandsUp handsUp) {
        // Applies the change to the set and returns when nothing changed; e.g. a second raise from
        // the same number, or a lowering from one never raised.
        if (handsUp.apply ? !handsUpNumbers.add(handsUp.number) : !handsUpNumbers.remove(handsUp.number)) return;
        if (handsUpBuilder == null) {
            // Built once and reused for every later hands-up change.
            handsUpBuilder = new HandsUpRemindPopupWindow.Builder(this).build();
        }
        HandsUpRemindPopupWindow popup = handsUpBuilder.getPopupWindow();
        // Passes -1 when no hand is up; otherwise the count and the name from the latest message.
        popup.setRemindText(handsUpNumbers.isEmpty() ? -1 : handsUpNumbers.size(), handsUp.name);
        // Shown 16 dp from the bottom-left of the window area, only while hands are up and the
        // popup is not already showing. An empty set does not dismiss it here.
        if (!handsUpNumbers.isEmpty() && !popup.isShowing()) {
            popup.showAtLocation(windowContainer, Gravity.BOTTOM | Gravity.START, dp(16), dp(16));
        }
    }

    private void showRobButton() {
        // Any existing button and its timer are removed before a new 64-size button is placed and
        // set moving.
        removeRobButton();
        ResponderRobButton button = new ResponderRobButton(this);
        robButton = button;
        button.setDefaultSize(64);
        button.changeRobButtonStatus(ResponderRobButton.RobButtonState.NORMAL);
        windowContainer.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A click stops the movement, locks the button and sends the participate request. The
        // outcome comes with the race end event.
        button.setOnClickListener(v -> {
            LPRxUtils.dispose(robMoving);
            button.setClickable(false);
            button.changeRobButtonStatus(ResponderRobButton.RobButtonState.READY_TO_SUBMIT);
            liveRoom.getToolBoxVM().requestAnswerRacerParticipate(liveRoom.getCurrentUser());
        });
        // Moves the button at once and then every second to a random spot. Ticks are skipped while
        // the container is not larger than 64 dp each way, e.g. before layout.
        robMoving = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .filter(tick -> windowContainer.getWidth() > dp(64) && windowContainer.getHeight() > dp(64))
                .subscribe(tick -> button.changePositionRandom(windowContainer));
    }

    private void removeRobButton() {
        // Disposes the timer or mover and removes the button; calling it again does nothing more.
        LPRxUtils.dispose(robMoving);
        if (robButton != null) {
            windowContainer.removeView(robButton);
            robButton = null;
        }
    }

    /**
     * A width or height of 0 or less means wrap content; positive values are in dp, e.g. 480 x 320
     * dp for the browser. The window is returned so callers can assign it in one step.
     */
    private <W extends BaseWindow> W addWindow(W window, int widthDp, int heightDp, int gravity) {
        windowContainer.addView(window.getView(), new FrameLayout.LayoutParams(
                widthDp > 0 ? dp(widthDp) : ViewGroup.LayoutParams.WRAP_CONTENT,
                heightDp > 0 ? dp(heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return window;
    }

    /** Removes and destroys the window; returns null for the caller's field. */
    private <W extends BaseWindow> W removeWindow(W window) {
        if (window != null) {
            windowContainer.removeView(window.getView());
            // Also drops it from the room status listeners, in case it registered.
            roomStatusListeners.remove(window);
            window.onDestroy();
        }
        return null;
    }

    private int dp(int value) {
        return DisplayUtils.dip2px(this, value);
    }

    private void setRoomActive(boolean active) {
        roomActive = active;
        // Iterates over a copy, so a listener that adds or removes listeners does not break the
        // loop.
        for (IRoomStatusListener listener : new ArrayList<>(roomStatusListeners)) {
            listener.onRoomStatusChange(active);
        }
    }

    @Override
    public void onBackPressed() {
        new CommonDialog(this, CommonDialog.ChoiceMode.Double_Blue)
                .setMainDisplayText(getString(R.string.bjysc_exit_room_tip))
                .setNegative(getString(R.string.bjysc_cancel), null)
                .setPositive(getString(R.string.bjysc_exit), (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners hear that the room is inactive before subscriptions and windows go away.
        setRoomActive(false);
        removeRobButton();
        // Disposing also runs the registered actions: the reporting object's destroy and the
        // report screen's close signal.
        disposables.dispose();
        if (toolboxWindow != null) toolboxWindow.onDestroy();
        // removeWindow skips null entries, so windows that were never opened are passed over.
        for (BaseWindow window : new BaseWindow[]{settingWindow, browserWindow, responderWindow, randomSelectWindow, groupAwardWindow}) {
            removeWindow(window);
        }
        if (liveRoom != null) {
            // The room is quit last, after views and subscriptions are released.
            liveRoom.quitRoom();
        }
    }

    @Override
    public void addRoomStatusListener(IRoomStatusListener listener) {
        roomStatusListeners.add(listener);
        // A listener added after the room became active is told at once, instead of waiting for
        // the next change.
        if (roomActive) {
            listener.onRoomStatusChange(true);
        }
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public List<String> getAnswerCustomerType() {
        return answerCustomerType;
    }

    @Override
    public void setAnswerCustomerType(List<String> types) {
        answerCustomerType = types;
    }

    @Override
    public RollCallStatus getRollCallStatus() {
        return rollCallStatus;
    }

    /** The toolbox's roll-call dot follows the status. */
    @Override
    public void setRollCallStatus(RollCallStatus status) {
        rollCallStatus = status;
        // The dot shows only while the roll call is Going.
        router.getSubjectByKey(EventKey.ShowRollCallDot).onNext(status == RollCallStatus.Going);
    }

    @Override
    public void onDismissAnswerer() {
    }

    @Override
    public void onDismissRollCall() {
    }

    @Override
    public void onDismissRedPacketPublish() {
    }

    /**
     * The study room: its seats under the toolbar (the whole area in gallery layouts), the rank
     * and question buttons, the dialogs of notes, hang state and questions.
     */
    private void initStudyRoom() {
        StudyRoomVM vm = liveRoom.getStudyRoomVM();
        ConstraintLayout root = findViewById(R.id.activity_group_class_root);
        // A size of 0 x 0 with constraints on all four sides makes the container fill the space
        // between the toolbar and the sync container.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = R.id.activity_group_class_toolbar;
        params.bottomToTop = R.id.activity_group_class_sync_container;
        ((ConstraintLayout.LayoutParams) findViewById(R.id.activity_group_class_sync_container).getLayoutParams()).topMargin = dp(120);
        studyRoomContainer = new StudyRoomContainer(this);
        studyRoomContainer.setId(R.id.activity_group_class_study_room);
        // Inserted at the window container's index, so it is drawn beneath the windows.
        root.addView(studyRoomContainer, root.indexOfChild(windowContainer), params);
        studyRoomContainer.initVideo();
        disposables.add(vm.getObservableOfStudyRoomMode().subscribe(studyRoomContainer::switchStudyRoomMode));
        disposables.add(router.getSubjectByKey(EventKey.StudyRankList).subscribe(list -> studyRankList = list));
        addStudyButton(R.string.bjysc_study_room_rank, v -> {
            vm.requestTimeRank();
            StudyRankDialog dialog = new StudyRankDialog();
            dialog.setStudyRankList(studyRankList);
            showDialog(dialog);
        });
        if (!liveRoom.isTeacherOrAssistant()) {
            questionButton = addStudyButton(R.string.bjysc_study_room_question, this::showQuestionSelect);
        }
        // EventCode subjects carry Object, hence the cast; true attaches the recorder's audio and
        // false detaches it.
        disposables.add(router.getPublishSubjectByKey(EventCode.AttachAudio).subscribe(on -> {
            if ((Boolean) on) liveRoom.getRecorder().attachAudio();
            else liveRoom.getRecorder().detachAudio();
        }));
        disposables.add(router.getPublishSubjectByKey(EventCode.AttachVideo).subscribe(on -> {
            if ((Boolean) on) liveRoom.getRecorder().attachVideo();
            else liveRoom.getRecorder().detachVideo();
        }));
        disposables.add(vm.getObservableOfHangUp().subscribe(this::onHangUp));
        disposables.add(vm.getObservableOfStudyRoomNote().filter(note -> !liveRoom.isTeacherOrAssistant()).subscribe(this::showStudyNote));
        // Each tutor answer marks a new message and pops a notice anchored on the question button,
        // which exists only for students.
        disposables.add(vm.getObservableOfTutorAnswer().subscribe(answer -> {
            hasNewQuestionMsg = true;
            QuestionNewWindow window = new QuestionNewWindow(this, router);
            window.setItemClickListener(position -> openQuestionRecord());
            window.show(questionButton);
        }));
        disposables.add(vm.getObservableOfQuestionRecord().subscribe(this::showQuestionRecord));
    }

    private View addStudyButton(int text, View.OnClickListener listener) {
        // Styled as a toolbar button, 28 dp high with an 8 dp start margin, and inserted just
        // before the setting button.
        TextView button = new TextView(this, null, 0, R.style.GroupClassToolbarButton);
        button.setText(text);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(28));
        params.setMarginStart(dp(8));
        ViewGroup toolbar = findViewById(R.id.activity_group_class_toolbar);
        toolbar.addView(button, toolbar.indexOfChild(settingButton), params);
        return button;
    }

    /** Shows the dialog also while the screen is stopped (the user away). */
    private void showDialog(DialogFragment dialog) {
        // The tag is the dialog's simple class name; onUserLeaveHint looks up the away dialog by
        // that tag.
        getSupportFragmentManager().beginTransaction().add(dialog, dialog.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showStudyNote(LPStudyRoomNote note) {
        StudyNoteDialog dialog = new StudyNoteDialog();
        dialog.setStudyRoomNote(note);
        showDialog(dialog);
    }

    private void onHangUp(boolean hangUp) {
        // Only one hang dialog exists at a time. Its end action requests hang-up off, but the
        // dialog itself closes only on a false value here.
        if (hangUp && hangDialog == null) {
            hangDialog = new StudyHangDialog();
            hangDialog.setRouter(router);
            hangDialog.setEndHangListener(v -> liveRoom.getStudyRoomVM().requestHangUp(false));
            showDialog(hangDialog);
        } else if (!hangUp && hangDialog != null) {
            hangDialog.dismissAllowingStateLoss();
            hangDialog = null;
        }
    }

    /** A student who leaves the study room's screen is hung up unless back before the countdown ends. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // No prompt appears outside the study room, for teachers and assistants, while hung up, or
        // while an away prompt is already shown.
        if (studyRoomContainer == null || liveRoom.isTeacherOrAssistant() || hangDialog != null
                || getSupportFragmentManager().findFragmentByTag(TimerNoteDialog.class.getSimpleName()) != null) {
            return;
        }
        TimerNoteDialog dialog = new TimerNoteDialog();
        dialog.setMainText(getString(R.string.bjysc_study_room_away_tip));
        dialog.setHasTimer(true);
        // Each tick shows the seconds left as total minus elapsed; e.g. total 60 after 15 shows
        // 45.
        dialog.setCountDownListener(new OnCountDownListener() {
            @Override
            public void onTimeCountDown(int elapsed, int total) {
                ((TextView) dialog.requireView().findViewById(R.id.tvPositive)).setText(getString(R.string.bjysc_study_room_still_here, total - elapsed));
            }

            @Override
            public void onTimeOut() {
                // When the countdown ends, the prompt closes and hang-up is requested for this
                // user.
                dialog.dismissAllowingStateLoss();
                liveRoom.getStudyRoomVM().requestHangUp(true);
            }
        });
        showDialog(dialog);
    }

    private void showQuestionSelect(View anchor) {
        QuestionSelectWindow window = new QuestionSelectWindow(this, router, hasNewQuestionMsg);
        window.setItemClickListener(position -> {
            // Item 0 sends a quick question and toasts a confirmation; any other item opens the
            // record.
            if (position == 0) {
                liveRoom.getStudyRoomVM().requestQuickQuestion();
                router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_study_room_question_sent));
            } else {
                openQuestionRecord();
            }
        });
        // The menu is destroyed whenever it is dismissed, so each click builds a new one with the
        // current new-message flag.
        window.setOnDismissListener(window::onDestroy);
        window.show(anchor);
    }

    private void openQuestionRecord() {
        // Clears the new-message mark, then asks for the record; showQuestionRecord displays the
        // reply.
        hasNewQuestionMsg = false;
        router.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Question_Record_Open);
        liveRoom.getStudyRoomVM().requestQuestionRecord();
    }

    private void showQuestionRecord(List<LPStudyRoomQuestion> questions) {
        // Writes one line per question with its id and its answer, or the waiting text when there
        // is no answer. trim drops the final newline, and an empty list gives an empty note.
        StringBuilder content = new StringBuilder();
        for (LPStudyRoomQuestion question : questions) {
            content.append(getString(R.string.bjysc_study_room_question_line, question.questionId,
                    question.answer == null ? getString(R.string.bjysc_study_room_question_waiting) : question.answer)).append('\n');
        }
        LPStudyRoomNote note = new LPStudyRoomNote();
        note.title = getString(R.string.bjysc_study_room_question_record);
        note.content = content.toString().trim();
        showStudyNote(note);
    }

    /** A student's raised or lowered hand, sent to the room as a broadcast. */
    static class HandsUp {
        String number;
        String name;
        boolean apply;
    }

    /**
     * Keyed subjects are created on first request and kept for the activity's life, so every
     * caller using the same key shares one subject.
     */
    private class Router implements IRouter {
        private final Map<EventKey<?>, Subject<?>> subjects = new HashMap<>();
        private final Map<EventCode, PublishSubject<Object>> codes = new EnumMap<>(EventCode.class);
        private final Map<EventKey<?>, Object> objects = new HashMap<>();

        @Override
        public LiveRoom getLiveRoom() {
            return liveRoom;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Subject<T> getSubjectByKey(EventKey<T> key) {
            Subject<?> subject = subjects.get(key);
            if (subject == null) {
                // Serialized, so values may be pushed from any thread. They are delivered on the
                // pushing thread, which is why room events are moved to the main thread before
                // being forwarded. A publish subject gives late subscribers none of the earlier
                // values.
                subject = PublishSubject.<T>create().toSerialized();
                subjects.put(key, subject);
            }
            return (Subject<T>) subject;
        }

        @Override
        public PublishSubject<Object> getPublishSubjectByKey(EventCode key) {
            PublishSubject<Object> subject = codes.get(key);
            if (subject == null) {
                // Unlike the EventKey subjects, these are not serialized.
                subject = PublishSubject.create();
                codes.put(key, subject);
            }
            return subject;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> List<T> getListByKey(EventKey<?> key, Class<T> clazz) {
            // Returns null when nothing is stored or the value is not a List. Element types are
            // not checked; clazz only fixes T.
            Object value = objects.get(key);
            return value instanceof List ? (List<T>) value : null;
        }

        @Override
        public void setObjectByKey(EventKey<?> key, Object value) {
            // Null is stored too, and getListByKey then reads it as absent.
            objects.put(key, value);
        }
    }
}
