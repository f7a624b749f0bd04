/*
 * Connects the live room's classroom tools to the UI: code snippets, the answer racer, answer
 * sheets, timers, attention checks, lotteries, questions, group awards and roll call. It sits
 * between UI callers and two lower layers taken from the SDK context, the room server socket and
 * the global view model. For snippets and the answer racer, start() subscribes to room-server
 * messages by type, moves them to the main thread and republishes them through subjects that the
 * getters expose; destroy() completes those subjects. Most other methods pass straight through to
 * one of the two layers. Answer-sheet calls choose a layer at call time through
 * shouldUseGlobalAnswer.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

public class LPToolBoxViewModel extends LPBaseViewModel implements ToolBoxVM {

    /**
     * Key under which requests built in this class carry their type string, for example
     * {"message_type":"answer_racer_start_trigger","prepare_time":10}.
     */
    protected static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    /**
     * Types ending in _trigger are sent by the request methods; the matching types without the
     * suffix are the ones start() subscribes to, so the server's reply to a trigger arrives
     * through the paired subject.
     */
    private static final String SNIPPET_PUBLISH_TRIGGER = "snippet_publish_trigger";
    private static final String SNIPPET_PUBLISH = "snippet_publish";
    private static final String SNIPPET_PARTICIPATE_TRIGGER = "snippet_participate_trigger";// 代表请求代表参与互动
    private static final String SNIPPET_PARTICIPATE = "snippet_participate";// 代表广播成功
    private static final String SNIPPET_SUBMIT_TRIGGER = "snippet_submit_trigger";// 代表请求提交实时按钮
    private static final String SNIPPET_SUBMIT = "snippet_submit";// 代表广播 提交实时按钮
    private static final String SNIPPET_PULL_REQ = "snippet_pull_req";
    private static final String SNIPPET_PULL_RES = "snippet_pull_res";
    private static final String SNIPPET_VIEW_UPDATE = "snippet_view_update";

    // 我就快
    private static final String ANSWER_RACER_START_TRIGGER = "answer_racer_start_trigger";
    private static final String ANSWER_RACER_START = "answer_racer_start";
    private static final String ANSWER_RACER_PARTICIPATE_TRIGGER = "answer_racer_participate_trigger";
    private static final String ANSWER_RACER_END_TRIGGER = "answer_racer_end_trigger";
    private static final String ANSWER_RACER_END = "answer_racer_end";


    /**
     * Values stored in LPBJTimerModel.action; the three BJ timer getters tell events apart on one
     * shared stream by comparing against these strings.
     */
    private static final String START = "start";
    private static final String PAUSE = "pause";
    private static final String STOP = "stop";

    /**
     * Created in start() and completed in destroy(). The getters return these objects directly,
     * and a PublishSubject does not replay, so a subscriber only sees messages that arrive after
     * it subscribes.
     */
    private PublishSubject<LPSnippetPublishModel> snippetPublishSubject;
    private PublishSubject<LPSnippetSubmitModel> snippetParticipateSubject;
    private PublishSubject<LPSnippetSubmitModel> snippetSubmitSubject;
    private PublishSubject<LPSnippetPullResModel> snippetPullResSubject;

    // 我就快
    private PublishSubject<LPAnswerRacerStartModel> answerRacerStartSubject;
    private PublishSubject<LPAnswerRacerEndModel> answerRacerEndSubject;

    /**
     * start() runs inside the constructor so the subjects are non-null before any getter can hand
     * them out; a getter called before start() would return null.
     */
    public LPToolBoxViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {

        // Subjects are assigned before the server subscriptions are added, so an incoming message
        // can never reach an on* handler while its target subject is still null.
        snippetPublishSubject = PublishSubject.create();
        snippetParticipateSubject = PublishSubject.create();
        snippetSubmitSubject = PublishSubject.create();
        snippetPullResSubject = PublishSubject.create();

        answerRacerStartSubject = PublishSubject.create();
        answerRacerEndSubject = PublishSubject.create();

        // Each emitter is given the room server, the model class to produce and the one message
        // type it listens for; LPObservable.create turns it into a stream.
        ObservableOnSubscribe<LPSnippetPublishModel> snippetPublishOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPSnippetPublishModel.class, SNIPPET_PUBLISH);
        Observable<LPSnippetPublishModel> snippetPublishObservable = LPObservable.create(snippetPublishOnSubscribe);

        ObservableOnSubscribe<LPSnippetSubmitModel> snippetParticipateOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPSnippetSubmitModel.class, SNIPPET_PARTICIPATE);
        Observable<LPSnippetSubmitModel> snippetParticipateObservable = LPObservable.create(snippetParticipateOnSubscribe);

        ObservableOnSubscribe<LPSnippetSubmitModel> snippetSubmitOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPSnippetSubmitModel.class, SNIPPET_SUBMIT);
        Observable<LPSnippetSubmitModel> snippetSubmitObservable = LPObservable.create(snippetSubmitOnSubscribe);

        ObservableOnSubscribe<LPSnippetPullResModel> snippetPullResOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPSnippetPullResModel.class, SNIPPET_PULL_RES);
        Observable<LPSnippetPullResModel> snippetPullResObservable = LPObservable.create(snippetPullResOnSubscribe);

        // observeOn(mainThread) makes the on* handlers, and therefore every subscriber of the
        // subjects, run on the Android main thread. The subscription is kept in the inherited
        // compositeDisposable.
        compositeDisposable.add(snippetPublishObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSnippetPublish));

        compositeDisposable.add(snippetParticipateObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSnippetParticipate));

        compositeDisposable.add(snippetSubmitObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSnippetSubmit));

        compositeDisposable.add(snippetPullResObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSnippetPullRes));

        // 我就快
        ObservableOnSubscribe<LPAnswerRacerStartModel> answerRacerStartOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPAnswerRacerStartModel.class, ANSWER_RACER_START);
        Observable<LPAnswerRacerStartModel> answerRacerStartObservable = LPObservable.create(answerRacerStartOnSubscribe);

        ObservableOnSubscribe<LPAnswerRacerEndModel> answerRacerEndOnSubscribe = new LPWSResponseEmitter<>(getLPSDKContext().getRoomServer(), LPAnswerRacerEndModel.class, ANSWER_RACER_END);
        Observable<LPAnswerRacerEndModel> answerRacerEndObservable = LPObservable.create(answerRacerEndOnSubscribe);

        compositeDisposable.add(answerRacerStartObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAnswerRacerStart));

        compositeDisposable.add(answerRacerEndObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAnswerRacerEnd));

    }

    /**
     * The on* handlers only forward into a subject. This keeps the single server subscription
     * alive while UI code subscribes and unsubscribes from the subject as often as it likes.
     */
    private void onSnippetPublish(LPSnippetPublishModel snippetPublishModel) throws Exception {
        snippetPublishSubject.onNext(snippetPublishModel);
    }

    private void onSnippetParticipate(LPSnippetSubmitModel lpSnippetSubmitModel) throws Exception {
        snippetParticipateSubject.onNext(lpSnippetSubmitModel);
    }

    private void onSnippetSubmit(LPSnippetSubmitModel lpSnippetSubmitModel) throws Exception {
        snippetSubmitSubject.onNext(lpSnippetSubmitModel);
    }

    private void onSnippetPullRes(LPSnippetPullResModel lpSnippetPullResModel) throws Exception {
        snippetPullResSubject.onNext(lpSnippetPullResModel);
    }

    // 我就快
    private void onAnswerRacerStart(LPAnswerRacerStartModel lpAnswerRacerStartModel) throws Exception {
        answerRacerStartSubject.onNext(lpAnswerRacerStartModel);
    }

    private void onAnswerRacerEnd(LPAnswerRacerEndModel answerRacerEndModel) throws Exception {
        answerRacerEndSubject.onNext(answerRacerEndModel);
    }

    @Override
    public Observable<LPSnippetPublishModel> getObservableOfSnippetPublish() {
        return snippetPublishSubject;
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate() {
        return snippetParticipateSubject;
    }

    @Override
    public Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit() {
        return snippetSubmitSubject;
    }

    @Override
    public Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes() {
        return snippetPullResSubject;
    }

    /**
     * Snippet view updates are not kept in this class; both streams come from the global view
     * model, and the Cache variant is where replies to requestSnippetViewUpdateCache show up.
     */
    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdate();
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfSnippetViewUpdateCache();
    }

    /**
     * Writes the trigger type into the caller's model, so the argument is changed in place. It
     * then serializes the model and strips "webrtc_info" from the nested "from" object before
     * sending. If the JSON has no "from" object, getAsJsonObject yields null and remove throws.
     * That exception, like any other here, is swallowed, and nothing is sent.
     */
    @Override
    public void requestSnippetPublish(LPSnippetPublishModel lpSnippetPublishModel) {
        lpSnippetPublishModel.messageType = SNIPPET_PUBLISH_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(lpSnippetPublishModel);
            JsonObject fromJsonObject = jsonObject.getAsJsonObject("from");
            fromJsonObject.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }catch (Exception ignored) {
        }
    }

    /**
     * Same steps as requestSnippetPublish, tagged with the participate trigger; a failure anywhere
     * drops the request without notice.
     */
    @Override
    public void requestSnippetParticipate(LPSnippetSubmitModel lpSnippetSubmitModel) {
        lpSnippetSubmitModel.messageType = SNIPPET_PARTICIPATE_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(lpSnippetSubmitModel);
            JsonObject fromJsonObject = jsonObject.getAsJsonObject("from");
            fromJsonObject.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }catch (Exception ignored) {
        }
    }

    /**
     * Same steps as requestSnippetPublish, tagged with the submit trigger; the server's broadcast
     * comes back on the snippet submit subject.
     */
    @Override
    public void requestSnippetSubmit(LPSnippetSubmitModel lpSnippetSubmitModel) {
        lpSnippetSubmitModel.messageType = SNIPPET_SUBMIT_TRIGGER;
        try {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(lpSnippetSubmitModel);
            JsonObject fromJsonObject = jsonObject.getAsJsonObject("from");
            fromJsonObject.remove("webrtc_info");
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }catch (Exception ignored) {
        }
    }

    /**
     * Builds the request by hand as {"message_type":"snippet_pull_req","id":id}; the reply arrives
     * on getObservableOfSnippetPullRes.
     */
    @Deprecated
    @Override
    public void requestSnippetPullReq(String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, SNIPPET_PULL_REQ);
        jsonObject.addProperty("id", id);
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    /**
     * The model is serialized first and message_type is added afterwards, so addProperty replaces
     * any message_type the model itself carried.
     */
    @Override
    public void requestSnippetPullReq(LPSnippetPullReqModel snippetPullReqModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(snippetPullReqModel);
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, SNIPPET_PULL_REQ);
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    /**
     * Only a teacher or assistant broadcasts; for other roles the call does nothing and reports
     * nothing.
     */
    @Override
    public void requestSnippetViewUpdate(LPDocViewUpdateModel viewUpdateModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestBroadcastSend(SNIPPET_VIEW_UPDATE, LPJsonUtils.toJsonObject(viewUpdateModel), true, true);
        }
    }

    @Override
    public void requestSnippetViewUpdateCache() {
        // Asks the server for the cached snippet_view_update broadcast; the answer is delivered on
        // getObservableOfSnippetViewUpdateCache.
        getLPSDKContext().getRoomServer().requestBroadcastCache(SNIPPET_VIEW_UPDATE);
    }

    /**
     * Role-gated like the view update; the seconds argument is sent unchanged as prepare_time,
     * e.g. 5 gives "prepare_time":5.
     */
    @Override
    public void requestAnswerRacerStart(int second) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, ANSWER_RACER_START_TRIGGER);
            jsonObject.addProperty("prepare_time", second);
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }
    }

    @Override
    public Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart() {
        return answerRacerStartSubject;
    }

    @Override
    public Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd() {
        return answerRacerEndSubject;
    }

    /**
     * The isScoring flag is written as the value of "is_revoke"; callers of other roles are
     * ignored.
     */
    @Override
    public void requestAnswerRacerEnd(boolean isScoring) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, ANSWER_RACER_END_TRIGGER);
            jsonObject.addProperty("is_revoke", isScoring);
            getLPSDKContext().getRoomServer().sendRequest(jsonObject);
        }
    }

    /**
     * Not role-gated, and the user is serialized whole under "user", without the webrtc_info
     * stripping the snippet requests apply.
     */
    @Override
    public void requestAnswerRacerParticipate(IUserModel currentUser) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, ANSWER_RACER_PARTICIPATE_TRIGGER);
        jsonObject.add("user", LPJsonUtils.toJsonObject(currentUser));
        getLPSDKContext().getRoomServer().sendRequest(jsonObject);
    }

    /**
     * 请求发送答题器开始
     */
    @Override
    public void requestAnswerStart(LPAnswerModel answerModel) {
        // In global mode the answer model is turned into an LPAnswerSheetModel. Its start time is
        // stamped with local wall-clock milliseconds and its countdown copies duration. In room
        // mode the original model goes to the room server unchanged.
        if (shouldUseGlobalAnswer()) {
            LPAnswerSheetModel answerSheetModel = new LPAnswerSheetModel();
            answerSheetModel.isJudgement = answerModel.isJudgement();
            answerSheetModel.startCountDownTime = System.currentTimeMillis();
            answerSheetModel.countDownTime = answerModel.duration;
            answerSheetModel.desc = answerModel.getDescription();
            answerSheetModel.options = answerModel.options;
            getLPSDKContext().getGlobalVM().requestAnswerSheetStart(answerSheetModel);
        } else {
            getLPSDKContext().getRoomServer().requestAnswerStart(answerModel);
        }
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        // The getter checks the same condition as requestAnswerStart so a subscriber listens on
        // the path the start was sent through. The condition is re-read from room info and config
        // on every call, so subscribe after those are set.
        if (shouldUseGlobalAnswer()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerStart();
        }
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerStart();
    }

    @Override
    public void requestAnswerEnd(boolean isAutoEnd, long countDownTime) {
        // In global mode isAutoEnd and countDownTime are not used; only the room server path
        // receives them.
        if (shouldUseGlobalAnswer()) {
            getLPSDKContext().getGlobalVM().requestAnswerSheetEnd();
        } else {
            getLPSDKContext().getRoomServer().requestAnswerEnd(isAutoEnd, countDownTime);
        }
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        if (shouldUseGlobalAnswer()) {
            return getLPSDKContext().getGlobalVM().getPublishSubjectOfAnswerEnd();
        }
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerEnd();
    }

    /**
     * Updates, pull results and submissions have no mode switch and always go through the global
     * view model, whichever path started the answer.
     */
    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerUpdate();
    }

    @Override
    public void requestAnswerPullReq(String key) {
        getLPSDKContext().getRoomServer().requestAnswerPullReq(key);
    }

    @Override
    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return getLPSDKContext().getGlobalVM().getObservableOfAnswerPullRes();
    }

    /**
     * Shorthand for the two-argument form with a countdown of 0.
     */
    @Override
    public boolean submitAnswers(LPAnswerModel answerModelWithUserAnswer) {
        return getLPSDKContext().getGlobalVM().submitAnswers(answerModelWithUserAnswer, 0);
    }

    @Override
    public boolean submitAnswers(LPAnswerModel answerModelWithUserAnswer, long countDown) {
        return getLPSDKContext().getGlobalVM().submitAnswers(answerModelWithUserAnswer, countDown);
    }

    @Override
    public void requestTimerStart(LPTimerModel timerModel) {
        getLPSDKContext().getGlobalVM().requestTimerStart(timerModel);
    }

    @Override
    public void requestTimerRevoke() {
        getLPSDKContext().getGlobalVM().requestTimerRevoke();
    }

    @Override
    public void requestTimerCache() {
        // Timer cache uses the literal broadcast key "tool_timer_cache" rather than a constant.
        getLPSDKContext().getRoomServer().requestBroadcastCache("tool_timer_cache");
    }

    @Override
    public Observable<LPTimerModel> getObservableOfTimerStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerStart();
    }

    @Override
    public Observable<LPDataUserModel> getObservableOfTimerRevoke() {
        return getLPSDKContext().getGlobalVM().getObservableOfTimerRevoke();
    }

    @Override
    public void requestBJTimerStart(long current, long total, boolean timerFloat) {
        // startTimer is in seconds: 123456789 ms divided by 1000 gives 123456 through integer
        // division. The type is "1" for a floating timer and "0" otherwise. Only the start request
        // stamps startTimer; pause leaves it at the model's default.
        LPBJTimerModel timerModel = new LPBJTimerModel();
        timerModel.startTimer = System.currentTimeMillis() / 1000;
        timerModel.current = current;
        timerModel.total = total;
        timerModel.type = timerFloat ? "1" : "0";
        timerModel.action = START;
        getLPSDKContext().getGlobalVM().requestBJTimer(timerModel);
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerStart() {
        // Start, pause and end getters all read one global BJ timer stream and keep only their own
        // action; an event with any other action passes none of them.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(LPToolBoxViewModel::isBJTimerStart);
    }

    private static boolean isBJTimerStart(LPBJTimerModel model) throws Exception {
        return START.equals(model.action);
    }

    @Override
    public void requestBJTimerPause(long current, long total, boolean timerFloat) {
        // Pause sends the caller's current and total with action "pause" but no start time.
        LPBJTimerModel timerModel = new LPBJTimerModel();
        timerModel.current = current;
        timerModel.total = total;
        timerModel.type = timerFloat ? "1" : "0";
        timerModel.action = PAUSE;
        getLPSDKContext().getGlobalVM().requestBJTimer(timerModel);
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerPause() {
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(LPToolBoxViewModel::isBJTimerPause);
    }

    private static boolean isBJTimerPause(LPBJTimerModel model) throws Exception {
        return PAUSE.equals(model.action);
    }

    @Override
    public void requestBJTimerEnd() {
        // A stop carries only its action; current, total and type keep the model's defaults.
        LPBJTimerModel timerModel = new LPBJTimerModel();
        timerModel.action = STOP;
        getLPSDKContext().getGlobalVM().requestBJTimer(timerModel);
    }

    @Override
    public Observable<Boolean> getObservableOfBJTimerEnd() {
        // Each stop is mapped to a constant true, so subscribers learn only that a stop happened
        // and receive no timer values.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer()
                .filter(LPToolBoxViewModel::isBJTimerStop)
                .map(LPToolBoxViewModel::mapToTrue);
    }

    private static boolean isBJTimerStop(LPBJTimerModel model) throws Exception {
        return STOP.equals(model.action);
    }

    private static Boolean mapToTrue(LPBJTimerModel model) throws Exception {
        return true;
    }

    @Override
    public void requestComponentDestroy(LPConstants.ComponentType componentType) {
        getLPSDKContext().getGlobalVM().requestComponentDestroy(componentType);
    }

    @Override
    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return getLPSDKContext().getGlobalVM().getObservableOfComponentDestroy();
    }

    @Override
    public void requestOpenWebPage(LPWebPageInfoModel model) {
        getLPSDKContext().getGlobalVM().requestOpenWebPage(model);
    }

    @Override
    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getObservableOfWebPageInfo();
    }

    @Override
    public LPWebPageInfoModel getWebPageInfo() {
        return getLPSDKContext().getGlobalVM().getWebPageInfo();
    }

    @Override
    public void requestAttentionDetection(long timeout) {
        getLPSDKContext().getRoomServer().requestAttentionDetection(timeout);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        // Keeps only detection messages whose data has "status" equal to 0; a message lacking
        // status, or with any other value, is dropped.
        return getLPSDKContext().getRoomServer().getObservableOfAttentionDetection()
                .filter(LPToolBoxViewModel::isAttentionDetectionOk);
    }

    private static boolean isAttentionDetectionOk(LPJsonModel model) throws Exception {
        return model.data.has("status") && model.data.get("status").getAsInt() == 0;
    }

    @Override
    public void requestAttentionReport(boolean window, LPUserModel userModel) {
        // Overwrites the ip on the caller's user model with the master info's userIp before
        // sending, so the argument is changed in place.
        userModel.ip = getLPSDKContext().getMasterInfo().userIp;
        getLPSDKContext().getRoomServer().requestAttentionReport(window, userModel);
    }

    @Override
    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        return getLPSDKContext().getRoomServer().getObservableOfAttentionEnd();
    }

    @Override
    public void requestAttendtionAlert(LPAttentionAlertModel model) {
        getLPSDKContext().getRoomServer().requestAttentionAlert(model);
    }

    @Override
    public Observable<String> getObservableOfAttentionAlert() {
        // Keeps alerts whose recipient list contains the current user's number, dropping any with
        // a null list, and hands subscribers only the content string.
        return getLPSDKContext()
                .getRoomServer()
                .getObservableOfAttentionAlert()
                .filter(this::isAttentionAlertForCurrentUser)
                .map(LPToolBoxViewModel::getAttentionAlertContent);
    }

    private boolean isAttentionAlertForCurrentUser(LPAttentionAlertModel model) throws Exception {
        return model.to != null && model.to.contains(getLPSDKContext().getCurrentUser().number);
    }

    private static String getAttentionAlertContent(LPAttentionAlertModel model) throws Exception {
        return model.content;
    }

    @Override
    public void requestGroupAward(int number, String nickName) {
        getLPSDKContext().getRoomServer().requestGroupAward(number, nickName);
    }

    @Override
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupAward();
    }

    @Override
    public void requestGroupInfoAward() {
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
    }

    @Override
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return getLPSDKContext().getGlobalVM().getObservableOfGroupInfoAward();
    }

    @Override
    public Map<Integer, Integer> getAwardGroupMap() {
        return getLPSDKContext().getGlobalVM().getAwardGroupMap();
    }


    @Override
    public Observable<LPLotteryResultModel> getObservableOfLottery() {
        // Standard and command lottery results are merged into one stream, and each result is
        // written to the debug log before subscribers receive it.
        return getLPSDKContext().getRoomServer().getObservableOfStandardLottery()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCommandLottery())
                .doOnNext(LPToolBoxViewModel::logLotteryResult);
    }

    private static void logLotteryResult(LPLotteryResultModel model) throws Exception {
        // Serializes the full result model into the debug log line.
        AliYunLogHelper.getInstance().addDebugLog("抽奖结果：" + LPJsonUtils.toString(model));
    }

    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return getLPSDKContext().getGlobalVM().getObservableOfCommandLotteryStart();
    }

    @Override
    public void requestCommandLottery(String secret) {
        getLPSDKContext().getRoomServer().requestCommandLottery(secret);
    }

    @Override
    public Observable<LPShortResult> sendLotteryResult(long id, String image, String prize) {
        // Room id, token and the current user's number come from the context. Note the call's
        // argument order: prize comes before image and id is last, unlike this method's signature.
        long roomId = getLPSDKContext().getRoomInfo().roomId;
        String roomToken = getLPSDKContext().getRoomToken();
        String number = getLPSDKContext().getCurrentUser().number;
        return getLPSDKContext().getWebServer().sendLotteryResult(roomId, roomToken, number, prize, image, id);
    }

    @Override
    public LPError requestQuestionSend(String message) {
        return getLPSDKContext().getGlobalVM().sendQuestion(message);
    }

    /**
     * Returns error -29 when the partner config value is anything but 1. Otherwise it stamps the
     * current user's number into the model, sends it and returns null, so a null result means the
     * request went out.
     */
    @Override
    public LPError requestQuestionPullReq(LPQuestionPullReqModel model) {
        /* enableLiveQuestionAnswer == 1, 说明启用问答模块 */
        if (getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1)
            return new LPError(-29, "没有更多问题信息");
        model.number = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().requestQuestionPullReq(model);
        return null;
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel model) {
        getLPSDKContext().getRoomServer().requestQuestionPub(model);
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPullRes();
    }

    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionSendRes();
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        return getLPSDKContext().getRoomServer().getObservableOfQuestionPub();
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        // Forbid status is read from the global view model, not from the room server that serves
        // the other question streams.
        return getLPSDKContext().getGlobalVM().getQuestionForbidStatus();
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        getLPSDKContext().getGlobalVM().setOnRollCallListener(listener);
    }

    @Override
    public void startRollCall(long maxSeconds) {
        // maxSeconds goes straight to the room server; results come back through the global view
        // model's roll-call stream and its cached copy.
        getLPSDKContext().getRoomServer().startRollCall(maxSeconds);
    }

    @Override
    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return getLPSDKContext().getGlobalVM().getObservableOfRollCallResult();
    }

    @Override
    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return getLPSDKContext().getGlobalVM().getCacheRollCallResult();
    }

    /**
     * @return boolean 非小班课且为www环境时使用全局答题，否则使用房间答题器
     */
    private boolean shouldUseGlobalAnswer() {
        return LPConstants.LPRoomType.NewSmallGroup != getLPSDKContext().getRoomInfo().roomType && isWWWEnvironment();
    }

    /**
     * 未指定特殊环境或特殊环境为www
     */
    private boolean isWWWEnvironment() {
        // A null or empty value short-circuits to true before toLowerCase runs, so a null never
        // reaches it. The match ignores case: "WWW" gives true, "other" gives false.
        return TextUtils.isEmpty(getLPSDKContext().getEnterRoomConfig().specialEnvironment)
                || "www".equals(getLPSDKContext().getEnterRoomConfig().specialEnvironment.toLowerCase());
    }

    @Override
    public void destroy() {
        // The base cleanup runs first. Completing each subject then sends onComplete to UI
        // subscribers, and the subjects are not recreated, so this instance delivers nothing more
        // unless start() is called again.
        super.destroy();
        snippetPublishSubject.onComplete();
        snippetParticipateSubject.onComplete();
        snippetSubmitSubject.onComplete();
        snippetPullResSubject.onComplete();

        answerRacerStartSubject.onComplete();
        answerRacerEndSubject.onComplete();
    }
}
