/*
 * Keeps a document-list model for the animated PPT page and pushes room signalling to it. start
 * subscribes to the room's JS command stream, where a filter both updates docAllModel and the
 * cache for document, page and user-activity messages and decides which messages reach the page;
 * the survivors are wrapped as "rs_receive" and sent through the view on the main thread. A second
 * subscription forwards H5 play-mode changes that name the current docId. setDocId narrows the
 * model to one document and seeds its page and step. LPAnimPPTPresenter reads the cache and model
 * when the page asks for them.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理动态ppt的文档数据，并将房间信令转发给页面
 */

public class LPAnimPPTReceivePresenter {

    private LPAnimPPTContract.View view;
    private LiveRoomImpl liveRoom;
    private CompositeDisposable compositeDisposable;
    /**
     * Whiteboard page URLs for convertPageInfo; while null that method changes nothing.
     */
    private WhiteboardView.DocPageInfo docPageInfo;
    /**
     * When empty or null, document and page-change messages for every document pass; otherwise
     * only those for this id.
     */
    private String docId;
    /**
     * Raw JSON of the last user_active_res and doc_all_res, keyed by message type.
     */
    private ConcurrentHashMap<String, String> cache;
    /**
     * Starts with an empty list and type doc_all_res, so it serialises as a valid reply even
     * before setDocId.
     */
    private LPResRoomDocAllModel docAllModel = new LPResRoomDocAllModel();

    public ConcurrentHashMap<String, String> getCache() {
        return cache;
    }

    public LPResRoomDocAllModel getDocAllModel() {
        return docAllModel;
    }

    public LPAnimPPTReceivePresenter(LiveRoom liveRoom) {
        this.liveRoom = (LiveRoomImpl) liveRoom;
        cache = new ConcurrentHashMap<>();
        docAllModel.docList = new ArrayList<>();
        docAllModel.messageType = "doc_all_res";
    }

    /**
     * A second call while running does nothing; after stop, start subscribes again.
     */
    public void start() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            subscribeObservables();
        }
    }

    public void stop() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    /**
     * 订阅房间信令，更新文档数据后转发给动态PPT页面
     */
    private void subscribeObservables() {
        compositeDisposable.add(this.liveRoom.getObservableOfJSCommand()
                .filter(json -> {
                    JsonObject object = LPJsonUtils.toJsonObject(json);
                    switch (object.get("message_type").getAsString()) {
                        case "doc_del":
                            LPResRoomDocDelModel lpResRoomDocDelModel = LPJsonUtils.parseString(json, LPResRoomDocDelModel.class);
                            // A set docId that differs drops the message and leaves the list
                            // unchanged; with no docId every deletion applies.
                            if (!TextUtils.isEmpty(docId) && !docId.equals(lpResRoomDocDelModel.docId)) {
                                return false;
                            }
                            for (LPDocumentModel document : docAllModel.docList) {
                                if (document.id != null && document.id.equals(lpResRoomDocDelModel.docId)) {
                                    // Breaking right after the removal keeps the for-each iterator
                                    // from throwing ConcurrentModificationException.
                                    docAllModel.docList.remove(document);
                                    break;
                                }
                            }
                            return true;
                        case "doc_add":
                            LPResRoomDocAddModel lpResRoomDocAddModel = LPJsonUtils.parseString(json, LPResRoomDocAddModel.class);
                            if (!TextUtils.isEmpty(docId) && !docId.equals(lpResRoomDocAddModel.doc.id)) {
                                return false;
                            }
                            if (lpResRoomDocAddModel != null) {
                                docAllModel.docList.add(lpResRoomDocAddModel.doc);
                            }

                            return true;
                        case "page_add":
                            // The loop stops at the first document whose id is not "0", so with
                            // docs ["0", "a"] the first is updated, and with ["a", "0"] none is.
                            for (LPDocumentModel doc : docAllModel.docList) {
                                if (!"0".equals(doc.id)) {
                                    break;
                                }
                                int[] pages = doc.pageInfoModel.pageIds;
                                if (pages != null) {
                                    // Grows the array by one and appends the new id, e.g. [3, 5]
                                    // with page_id 9 becomes [3, 5, 9].
                                    int[] pageids = new int[pages.length + 1];
                                    System.arraycopy(pages, 0, pageids, 0, pages.length);
                                    pageids[pageids.length - 1] = object.get("page_id").getAsInt();
                                    doc.pageInfoModel.pageIds = pageids;
                                } else {
                                    doc.pageInfoModel.pageIds = new int[]{object.get("page_id").getAsInt()};
                                }
                            }
                            return true;
                        case "page_del":
                            // Same rule as page_add: only leading documents with id "0" are
                            // changed.
                            int pageId = object.get("page_id").getAsInt();
                            for (LPDocumentModel doc : docAllModel.docList) {
                                if (!"0".equals(doc.id)) {
                                    break;
                                }
                                int[] pages = doc.pageInfoModel.pageIds;
                                if (pages != null && pages.length >= 1) {
                                    // Removes the page id, e.g. pageIds [3, 5, 7] with page_id 5
                                    // becomes [3, 7]; an id not in the list leaves it as it is.
                                    int[] pageids = new int[pages.length];
                                    int index = 0;
                                    for (int i = 0; i < pages.length; i++) {
                                        if (pages[i] != pageId) {
                                            pageids[index++] = pages[i];
                                        }
                                    }
                                    doc.pageInfoModel.pageIds = Arrays.copyOf(pageids, index);
                                }
                            }
                            return true;
                        case "user_count_change":
                        case "user_update":
                            // User count and update messages never reach the page.
                            return false;
                        case "user_active_res":
                            // Stored for replay on the page's user_active_req instead of being
                            // forwarded.
                            cache.put("user_active_res", json);
                            return false;
                        case "doc_all_res":
                            if (!TextUtils.isEmpty(docId) && !docId.equals(object.get("doc_id").getAsString())) {
                                return false;
                            }
                            cache.put("doc_all_res", json);
                            // Replaces the whole model, list included; the page gets it only when
                            // it sends doc_all_req.
                            docAllModel = LPJsonUtils.parseString(json, LPResRoomDocAllModel.class);
                            return false;
                        case "page_change":
                            // page_change passes only for the current document, or for any
                            // document when none is set.
                            return TextUtils.isEmpty(docId) || docId.equals(object.get("doc_id").getAsString());
                        default:
                            // Every other message type is forwarded unchanged.
                            return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    LPAnimPPTJSWrapperModel wrapperModel = new LPAnimPPTJSWrapperModel();
                    try {
                        wrapperModel.name = "rs_receive";
                        wrapperModel.data = LPJsonUtils.toJsonObject(json);

                        JsonObject jsonObject = LPJsonUtils.toJsonObject(json);

                        // Tracks the current position in the model, so a later doc_all_req reply
                        // starts at the latest page and step.
                        if ("page_change".equals(jsonObject.has("message_type") ? jsonObject.get("message_type").getAsString() : "")) {
                            if (jsonObject.has("page")) {
                                docAllModel.page = jsonObject.get("page").getAsInt();
                            }
                            if (jsonObject.has("doc_id")) {
                                docAllModel.docId = jsonObject.get("doc_id").getAsString();
                            }
                            if (jsonObject.has("step")) {
                                docAllModel.step = jsonObject.get("step").getAsInt();
                            }
                            // The page id is kept only when the model's document, just updated
                            // above, is the whiteboard "0".
                            if ("0".equals(docAllModel.docId) && jsonObject.has("page_id")) {
                                docAllModel.pageId = jsonObject.get("page_id").getAsInt();
                            }

                            // Fake page changes update the model but are not sent to the page.
                            if (jsonObject.has("is_fake")) {
                                return;
                            }
                        }
                        // Before setView or after onDestroy the view is null and the message is
                        // dropped.
                        if (view != null) view.callJS(LPJsonUtils.toString(wrapperModel), false);
                    } catch (Exception e) {
                    }
                }));

        compositeDisposable.add(liveRoom.getObservableOfH5PlayModeChange()
                .filter(changeData -> changeData.getPlayModeModels() != null)
                .filter(changeData -> {
                    boolean isCurrentDoc = false;
                    for (LPH5DocPlayModeModel playModeModel : changeData.getPlayModeModels()) {
                        // The change passes if any entry names the current docId.
                        if (TextUtils.equals(playModeModel.getDocId(), docId)) {
                            isCurrentDoc = true;
                            break;
                        }
                    }
                    return isCurrentDoc;
                })
                .map(changeData -> LPJsonUtils.toJsonObject(changeData).toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (view != null) {
                        LPJsonModel lpJsonModel = new LPJsonModel();
                        lpJsonModel.data = LPJsonUtils.toJsonObject(json);
                        view.onH5DataChange(lpJsonModel);
                    }
                }));

    }


    /**
     * 将白板文档的页面地址替换为当前白板的页面地址
     */
    void convertPageInfo(List<LPDocumentModel> docList) {
        if (docPageInfo == null) return;
        for (LPDocumentModel documentModel : docList) {
            // Only the whiteboard document "0" gets the URLs replaced; all other documents keep
            // their own.
            if ("0".equals(documentModel.getDocId())) {
                documentModel.pageInfoModel.url = docPageInfo.url;
                documentModel.pageInfoModel.urlPrefix = docPageInfo.urlPrefix;
            }
        }
    }

    public void setView(LPAnimPPTContract.View animPPTView) {
        view = animPPTView;
    }

    /**
     * @param docId 加载文档的标识
     */
    public void setDocId(String docId) {
        // After onDestroy the room is null and the call is ignored.
        if (liveRoom == null) return;
        // The id is stored before the match check, so the filters use it even when the list below
        // is not replaced.
        this.docId = docId;
        List<LPDocumentModel> docList = new ArrayList<>();
        for (LPDocumentModel defaultDoc : liveRoom.getDocListVM().getDocumentList()) {
            if (docId.equals(defaultDoc.id)) {
                docList.add(defaultDoc);
            }
        }
        // With no matching document the previous list and position stay as they were.
        if (docList.isEmpty()) return;
        docAllModel.docList = docList;
        // A real document takes page and step from its extra model, defaulting to 0; the
        // whiteboard or an empty id uses the room's initial page.
        if (!TextUtils.isEmpty(docId) && !"0".equals(docId)) {
            docAllModel.docId = docId;
            LPDocumentModel document = liveRoom.getDocListVM().getDocument(docId);
            docAllModel.page = document != null && document.extraModel != null ? document.extraModel.page : 0;
            docAllModel.step = document != null && document.extraModel != null ? document.extraModel.step : 0;
        } else {
            LPResRoomPageChangeModel lpResRoomPageChangeModel = liveRoom.getDocListVM().getInitPageModel();
            docAllModel.docId = lpResRoomPageChangeModel.docId;
            docAllModel.page = lpResRoomPageChangeModel.page;
            docAllModel.step = lpResRoomPageChangeModel.step;
        }
        docAllModel.messageType = "doc_all_res";
        // Keeps the cached doc_all_res in step with the model just built.
        cache.put("doc_all_res", LPJsonUtils.toString(docAllModel));
    }

    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo) {
        this.docPageInfo = docPageInfo;
    }

    public void onDestroy() {
        // Stopping first ends both subscriptions before the cache and model they use are set to
        // null.
        stop();
        cache.clear();
        cache = null;
        docAllModel = null;
        liveRoom = null;
        view = null;
    }

}
