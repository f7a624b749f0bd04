/*
 * Keeps the study room mode in a subject and turns the room server's study room messages into
 * observables, some filtered by the user's role or number. Other calls send request messages whose
 * replies or broadcasts arrive on those observables. The constructor runs start, which subscribes
 * to mode broadcasts before it asks for the mode and note caches. The mode and the note travel as
 * broadcasts with a server cache. Times, hang states and questions use their own message types.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestion;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The study room over the room server: the mode and the note are kept in the broadcast cache,
 * study times, hang states, questions and answers by the server's "study_room_*" messages.
 */
public class LPStudyRoomViewModel extends LPBaseViewModel implements StudyRoomVM {

    private static final String KEY_MODE = "study_room_mode";
    private static final String KEY_NOTE = "study_room_note";

    /**
     * Holds SelfStudy until the server's mode arrives. A BehaviorSubject hands its latest value to
     * each new subscriber, so getObservableOfStudyRoomMode delivers the current mode at once.
     */
    private final BehaviorSubject<LPConstants.StudyRoomMode> mode = BehaviorSubject.createDefault(LPConstants.StudyRoomMode.SelfStudy);

    public LPStudyRoomViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        // Drops null modes and modes equal to the current one, so subscribers see only changes.
        // For example, a cached SelfStudy reply while the default is still SelfStudy emits
        // nothing.
        compositeDisposable.add(broadcast(KEY_MODE, ModeModel.class)
                .filter(model -> model.mode != null && model.mode != mode.getValue())
                .subscribe(model -> mode.onNext(model.mode)));
        // The caches are asked for after the mode subscription exists, so the mode reply is
        // handled by it.
        server().requestBroadcastCache(KEY_MODE);
        server().requestBroadcastCache(KEY_NOTE);
        requestTimeRank();
    }

    private LPWSServer server() {
        return getLPSDKContext().getRoomServer();
    }

    /**
     * Merges live broadcasts with cache replies, so one stream carries both the stored value and
     * later changes. Only messages for this key whose value is a JSON object get through and are
     * parsed into the given type.
     */
    private <T> Observable<T> broadcast(String key, Class<T> type) {
        return server().getObservable("broadcast_receive", JsonObject.class)
                .mergeWith(server().getObservable("broadcast_cache_res", JsonObject.class))
                .filter(json -> key.equals(json.get("key").getAsString()) && json.get("value").isJsonObject())
                .map(json -> LPJsonUtils.parseJsonObject(json.getAsJsonObject("value"), type));
    }

    /**
     * Writes the message type into the caller's object before sending it, so that object is
     * changed.
     */
    private void send(String messageType, JsonObject json) {
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        server().sendRequest(json);
    }

    /**
     * Compares the current user's number with the given one. A null argument gives false, because
     * String.equals(null) is false.
     */
    private boolean isMe(String number) {
        return getLPSDKContext().getCurrentUser().number.equals(number);
    }

    @Override
    public LPConstants.StudyRoomMode getStudyRoomMode() {
        return mode.getValue();
    }

    @Override
    public Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomMode() {
        return mode;
    }

    @Override
    public void requestStudyRoomModeSwitch(LPConstants.StudyRoomMode mode) {
        // Anyone but a teacher or assistant is ignored without notice. The local mode is not set
        // here: it changes when the broadcast comes back through the subscription made in start.
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return;
        }
        ModeModel model = new ModeModel();
        model.mode = mode;
        server().requestBroadcastSend(KEY_MODE, LPJsonUtils.toJsonObject(model), true, false);
    }

    @Override
    public Observable<List<LPStudyUserStatus>> getObservableOfTimeRank() {
        // Replies to requestTimeRank and pushed updates are merged and reduced to the same list
        // shape.
        return server().getObservable("study_room_time_rank_res", RankModel.class)
                .mergeWith(server().getObservable("study_room_time_rank", RankModel.class))
                .map(model -> model.list);
    }

    @Override
    public void requestTimeRank() {
        // The request carries no fields. Its reply arrives on getObservableOfTimeRank.
        send("study_room_time_rank_req", new JsonObject());
    }

    @Override
    public Observable<LPStudyRoomNote> getObservableOfStudyRoomNote() {
        return broadcast(KEY_NOTE, LPStudyRoomNote.class);
    }

    @Override
    public void requestStudyRoomNote(LPStudyRoomNote note) {
        // Only a teacher or assistant can send the note. Everyone receives it through
        // getObservableOfStudyRoomNote.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            server().requestBroadcastSend(KEY_NOTE, LPJsonUtils.toJsonObject(note), true, false);
        }
    }

    @Override
    public Observable<Boolean> getObservableOfHangUp() {
        // Only messages whose sender number is the current user's pass. An is_hang_up of 1 maps to
        // true and any other integer to false.
        return server().getObservable("study_room_hang_up", JsonObject.class)
                .filter(json -> isMe(json.getAsJsonObject("from").get("number").getAsString()))
                .map(json -> json.get("is_hang_up").getAsInt() == 1);
    }

    @Override
    public void requestHangUp(boolean hangUp) {
        JsonObject json = new JsonObject();
        // The flag is sent as 1 or 0, the same encoding that getObservableOfHangUp reads back.
        json.addProperty("is_hang_up", hangUp ? 1 : 0);
        send("study_room_hang_up_trigger", json);
    }

    @Override
    public void requestQuickQuestion() {
        send("study_room_question_trigger", new JsonObject());
    }

    @Override
    public Observable<LPStudyRoomQuestion> getObservableOfQuestion() {
        // The role is checked as each message arrives. Users who are not teachers or assistants
        // get nothing from this stream.
        return server().getObservable("study_room_question", LPStudyRoomQuestion.class)
                .filter(question -> getLPSDKContext().isTeacherOrAssistant());
    }

    @Override
    public void requestTutorAnswer(LPStudyRoomQuestion question, String answer) {
        JsonObject json = new JsonObject();
        // The answer is tied to the question by its id. getObservableOfTutorAnswer then delivers
        // it only to the user named in its to field.
        json.addProperty("question_id", question.questionId);
        json.addProperty("answer", answer);
        send("study_room_tutor_answer_trigger", json);
    }

    @Override
    public Observable<LPStudyRoomQuestion> getObservableOfTutorAnswer() {
        // Only answers addressed to the current user's number pass.
        return server().getObservable("study_room_tutor_answer", LPStudyRoomQuestion.class)
                .filter(answer -> isMe(answer.to));
    }

    @Override
    public void requestQuestionRecord() {
        // The request carries no fields. Its reply arrives on getObservableOfQuestionRecord.
        send("study_room_question_record_req", new JsonObject());
    }

    @Override
    public Observable<List<LPStudyRoomQuestion>> getObservableOfQuestionRecord() {
        return server().getObservable("study_room_question_record_res", RecordModel.class).map(model -> model.list);
    }

    /**
     * Gson shapes of the message bodies. Each maps one JSON field, so every class stays private to
     * this view model.
     */
    private static class ModeModel {
        @SerializedName("mode")
        LPConstants.StudyRoomMode mode;
    }

    private static class RankModel {
        @SerializedName("list")
        List<LPStudyUserStatus> list;
    }

    private static class RecordModel {
        @SerializedName("list")
        List<LPStudyRoomQuestion> list;
    }
}
