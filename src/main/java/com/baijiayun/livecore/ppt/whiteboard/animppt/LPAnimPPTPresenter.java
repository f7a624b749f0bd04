/*
 * Connects the animated PPT web page to the live room: onJSCallBack parses each JSON message from
 * the page and branches on its name. Requests for server info, login info, user activity and the
 * document list are answered by calling back into the page through the view, wrapped as
 * "ms_receive" or "rs_receive". Other room requests are forwarded to the live room, and page, size
 * and count events become view callbacks. The document list and the cached user-activity reply
 * come from the receive presenter given to setPPTPresenter, and setPreviewDoc switches the preview
 * behaviour.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTBaseModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import org.json.JSONObject;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {

    private final String TAG = getClass().getSimpleName();
    private LiveRoomImpl liveRoom;
    private LPAnimPPTContract.View view;
    private LPAnimPPTReceivePresenter pptReceivePresenter;
    /**
     * When true, doc_all_req replies are reset to page 0 step 0, and rs_send requests other than
     * login, user-active and doc-all are not forwarded to the room.
     */
    private boolean isPreview;

    /**
     * The room is cast to LiveRoomImpl, so any other LiveRoom implementation throws
     * ClassCastException here.
     */
    LPAnimPPTPresenter(LPAnimPPTContract.View view, LiveRoom liveRoom) {
        this.view = view;
        this.liveRoom = (LiveRoomImpl) liveRoom;
    }

    @Override
    public void start() {
        subscribeObservables();
    }

    private void subscribeObservables() {

    }

    @Override
    public void destroy() {
        // Only references are dropped; the receive presenter is not stopped here, so its
        // subscriptions stay with whoever created it.
        pptReceivePresenter = null;
        liveRoom = null;
        view = null;
    }

    @Override
    public void onJSCallBack(String msg) {
        try {
            // Every "log" message from the page calls onClassRoomConnect and is not parsed
            // further.
            if ("log".equals(new JSONObject(msg).getString("name"))) {
                LPLogger.d("AnimPPT", msg);
                view.onClassRoomConnect();
                return;
            }

            LPAnimPPTBaseModel baseModel = LPJsonUtils.parseString(msg, LPAnimPPTBaseModel.class);
            // True only when the field is present and equals 1, so absent or 0 gives false; only
            // size_change uses it.
            boolean useRelativePage = (baseModel.data.get("use_relative_page") != null && baseModel.data.get("use_relative_page").getAsInt() == 1);
            switch (baseModel.name) {
                case "ms_send":
                    String msMessageType = baseModel.data.get("message_type").getAsString();
                    // ms_send messages of any other type are ignored.
                    if ("server_info_req".equals(msMessageType)) {
                        LPAnimPPTJSWrapperModel jsWrapperModel = new LPAnimPPTJSWrapperModel();
                        jsWrapperModel.name = "ms_receive";
                        jsWrapperModel.data = LPJsonUtils.toJsonObject(liveRoom.getMasterInfo());
                        view.callJS(LPJsonUtils.toString(jsWrapperModel), false);
                    }
                    break;
                case "rs_send":
                    String messageType = baseModel.data.get("message_type").getAsString();
                    if ("login_req".equals(messageType)) {  //登录请求
                        LPAnimPPTJSWrapperModel animPPTJSWrapperModel = new LPAnimPPTJSWrapperModel();
                        animPPTJSWrapperModel.name = "rs_receive";
                        animPPTJSWrapperModel.data = LPJsonUtils.toJsonObject(liveRoom.getRoomLoginModel());
                        view.callJS(LPJsonUtils.toString(animPPTJSWrapperModel), false);

                    } else if ("user_active_req".equals(messageType)) {
                        // Without a receive presenter the request gets no reply.
                        if (pptReceivePresenter == null) return;
                        LPAnimPPTJSWrapperModel animPPTJSWrapperModel = new LPAnimPPTJSWrapperModel();
                        animPPTJSWrapperModel.name = "rs_receive";
                        // Replays the raw user_active_res JSON that the receive presenter stored
                        // from the room stream.
                        animPPTJSWrapperModel.data = LPJsonUtils.toJsonObject(pptReceivePresenter.getCache().get("user_active_res"));
                        view.callJS(LPJsonUtils.toString(animPPTJSWrapperModel), false);

                    } else if ("doc_all_req".equals(messageType)) {
                        if (pptReceivePresenter == null) return;
                        LPAnimPPTJSWrapperModel animPPTJSWrapperModel = new LPAnimPPTJSWrapperModel();
                        animPPTJSWrapperModel.name = "rs_receive";
                        // Whiteboard document URLs are rewritten before serialising, so the page
                        // loads the current whiteboard pages.
                        pptReceivePresenter.convertPageInfo(pptReceivePresenter.getDocAllModel().docList);
                        // The reset writes into the receive presenter's shared model, so later
                        // reads of it also see page 0 step 0.
                        if (isPreview) {
                            LPResRoomDocAllModel allModel = pptReceivePresenter.getDocAllModel();
                            allModel.page = 0;
                            allModel.step = 0;
                            for (LPDocumentModel documentModel : allModel.docList) {
                                if (documentModel.extraModel == null) continue;
                                documentModel.extraModel.page = 0;
                                documentModel.extraModel.step = 0;
                            }
                        }
                        animPPTJSWrapperModel.data = LPJsonUtils.toJsonObject(pptReceivePresenter.getDocAllModel());
                        view.callJS(LPJsonUtils.toString(animPPTJSWrapperModel), false);
                        // The view is told that the page now has its document data, after the
                        // reply has been sent.
                        view.onClassRoomReceiveData();
                    } else {
                        // In preview nothing else reaches the room, so the page cannot drive the
                        // class.
                        if (isPreview) return;

                        if ("page_change_trigger".equals(messageType)) {
                            // Only page_change_trigger needs the page-change permission; other
                            // message types are forwarded without a check.
                            if (!liveRoom.getDocListVM().isEnableChangePPTPage()){
                                AliYunLogHelper.getInstance().addDebugLog("动态ppt转发page_change_trigger, 但是没有权限，拒绝转发。");
                                return;
                            }
                        }
                        // The page's whole data object is sent as the room request body.
                        liveRoom.sendJSCommonRoomRequest(baseModel.data.toString());
                    }
                    break;

                case "page_change_start":
                    // A missing field throws here and is caught below, so the event is dropped.
                    view.onPageChangeStart(baseModel.data.get("is_step_change").getAsBoolean());
                    break;
                case "page_change_end":
                    LPAnimPPTPageChangeEndModel changeEndModel = LPJsonUtils.parseJsonObject(baseModel.data, LPAnimPPTPageChangeEndModel.class);
                    view.onPageChangeFinish(changeEndModel);
                    break;
                case "size_change":
                    view.onPageSize(baseModel.data.get("width").getAsInt(), baseModel.data.get("height").getAsInt(), useRelativePage);
                    break;
                case "h5_records_all_req":
                    view.onRecordsAllReq();
                    break;
                case "page_count_change":
                    view.onPageCountChange(baseModel.data.get("doc_id").getAsString(), baseModel.data.get("page_count").getAsInt());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSize(int width, int height) {

    }

    @Override
    public void setPPTPresenter(LPAnimPPTReceivePresenter pptPresenter) {
        pptReceivePresenter = pptPresenter;
    }

    @Override
    public void setPreviewDoc(boolean previewDoc) {
        isPreview = previewDoc;
    }

}
