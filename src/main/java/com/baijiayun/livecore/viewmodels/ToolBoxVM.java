/*
 * Defines the classroom tools: code snippets, answer racers and answer sheets, two kinds of timer,
 * web pages, attention checks, group awards, lotteries, questions and roll calls. Most tools come
 * as a pair: a request method that sends a command, and an Observable that delivers what the room
 * sends back. Results therefore arrive asynchronously rather than as return values. A few getters
 * return the last value held, for callers that subscribe late. start() and destroy() bracket the
 * use of the whole set.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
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

import io.reactivex.Observable;

import java.util.Map;

public interface ToolBoxVM {

    /**
     * Begins the tools' work; destroy() is its counterpart.
     */
    void start();

    /**
     * The snippet tool. Each request method below has a matching Observable, and
     * LPSnippetSubmitModel serves both participating and submitting.
     */
    Observable<LPSnippetPublishModel> getObservableOfSnippetPublish();

    Observable<LPSnippetSubmitModel> getObservableOfSnippetParticipate();

    Observable<LPSnippetSubmitModel> getObservableOfSnippetSubmit();

    Observable<LPSnippetPullResModel> getObservableOfSnippetPullRes();

    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdate();

    Observable<LPDocViewUpdateModel> getObservableOfSnippetViewUpdateCache();

    void requestSnippetPublish(LPSnippetPublishModel lpSnippetPublishModel);

    void requestSnippetParticipate(LPSnippetSubmitModel lpSnippetSubmitModel);

    void requestSnippetSubmit(LPSnippetSubmitModel lpSnippetSubmitModel);

    /**
     * Deprecated; the overload below, which takes an LPSnippetPullReqModel, has the same name.
     */
    @Deprecated
    void requestSnippetPullReq(String id);

    void requestSnippetPullReq(LPSnippetPullReqModel snippetPullReqModel);

    void requestSnippetViewUpdate(LPDocViewUpdateModel viewUpdateModel);

    void requestSnippetViewUpdateCache();

    /**
     * The answer racer is started with a length in seconds, ended with a flag for scoring, and
     * joined by passing the user who takes part.
     */
    void requestAnswerRacerStart(int second);

    Observable<LPAnswerRacerStartModel> getObservableOfAnswerRacerStart();

    Observable<LPAnswerRacerEndModel> getObservableOfAnswerRacerEnd();

    void requestAnswerRacerEnd(boolean isScoring);

    void requestAnswerRacerParticipate(IUserModel currentUser);

    /**
     * The answer sheet has start, end, update and pull streams; the pull result is a map of
     * records.
     */
    void requestAnswerStart(LPAnswerModel answerModel);

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    void requestAnswerEnd(boolean isAutoEnd, long countDownTime);

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<LPAnswerModel> getObservableOfAnswerUpdate();

    void requestAnswerPullReq(String key);

    Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes();

    /**
     * Both overloads return a boolean outcome; the second also carries a count-down value.
     */
    boolean submitAnswers(LPAnswerModel answerModelWithUserAnswer);

    boolean submitAnswers(LPAnswerModel answerModelWithUserAnswer, long countDown);

    /**
     * The plain timer (start, revoke, cache) and the BJ timer (start, pause, end) are separate
     * tools with separate streams.
     */
    void requestTimerStart(LPTimerModel timerModel);

    void requestTimerRevoke();

    void requestTimerCache();

    Observable<LPTimerModel> getObservableOfTimerStart();

    Observable<LPDataUserModel> getObservableOfTimerRevoke();

    /**
     * The BJ timer start and pause requests take the same three values: current and total as
     * longs, and the floating flag.
     */
    void requestBJTimerStart(long current, long total, boolean timerFloat);

    Observable<LPBJTimerModel> getObservableOfBJTimerStart();

    void requestBJTimerPause(long current, long total, boolean timerFloat);

    Observable<LPBJTimerModel> getObservableOfBJTimerPause();

    void requestBJTimerEnd();

    Observable<Boolean> getObservableOfBJTimerEnd();

    /**
     * A component to destroy is named by LPConstants.ComponentType, and the destroy has its own
     * stream.
     */
    void requestComponentDestroy(LPConstants.ComponentType componentType);

    Observable<LPComponentDestroyModel> getObservableOfComponentDestroy();

    void requestOpenWebPage(LPWebPageInfoModel model);

    Observable<LPWebPageInfoModel> getObservableOfWebPageInfo();

    /**
     * Returns the last web page info synchronously, for callers that subscribed after it was sent.
     */
    LPWebPageInfoModel getWebPageInfo();

    /**
     * Attention detection takes a request with a timeout, a report per user, an alert and an end
     * event.
     */
    void requestAttentionDetection(long timeout);

    Observable<LPJsonModel> getObservableOfAttentionDetection();

    void requestAttentionReport(boolean window, LPUserModel userModel);

    Observable<LPAttentionEndModel> getObservableOfAttentionEnd();

    void requestAttendtionAlert(LPAttentionAlertModel model);

    Observable<String> getObservableOfAttentionAlert();

    /**
     * A single group award names a group number and a nick name; getAwardGroupMap() holds counts
     * under integer keys.
     */
    void requestGroupAward(int number, String nickName);

    Observable<LPGroupAwardModel> getObservableOfGroupAward();

    void requestGroupInfoAward();

    Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward();

    Map<Integer, Integer> getAwardGroupMap();

    /**
     * Lotteries cover results, command lotteries started with a secret, and sendLotteryResult(),
     * which returns its reply as an Observable.
     */
    Observable<LPLotteryResultModel> getObservableOfLottery();

    Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart();

    void requestCommandLottery(String secret);

    Observable<LPShortResult> sendLotteryResult(long id, String image, String prize);

    /**
     * These two return an LPError instead of void, so a request can be refused at once, in the
     * caller's thread.
     */
    LPError requestQuestionSend(String message);

    LPError requestQuestionPullReq(LPQuestionPullReqModel model);

    void requestQuestionPub(LPQuestionPubTriggerModel model);

    Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

    Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

    Observable<LPQuestionPubModel> getObservableOfQuestionPub();

    Observable<Boolean> getObservableOfQuestionForbidStatus();

    /**
     * Roll calls reach the listener set here; results come both as a stream and as the last cached
     * result.
     */
    void setOnRollCallListener(OnPhoneRollCallListener listener);

    void startRollCall(long maxSeconds);

    Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult();

    LPRoomRollCallResultModel getCacheRollCallResult();

    /**
     * Ends what start() began.
     */
    void destroy();
}
