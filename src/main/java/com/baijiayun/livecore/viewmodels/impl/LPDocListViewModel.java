/*
 * Mirrors the room's document list from room-server messages. doc_all_res replaces the list and
 * resets the start page, doc_add and doc_del edit it, and each of those three re-emits the list.
 * page_change records the current page as the start page and in the matching document's extra
 * model, without re-emitting.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.viewmodels.DocListVM;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The room's documents: the list the room server gives on request, kept up to date by its doc
 * add and delete messages, and the page the room shows.
 */
public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * The one live list. getDocumentList() and every emission hand out this same instance, so
     * later adds and deletes show through in lists already received.
     */
    private final List<LPDocumentModel> documents = new ArrayList<>();
    private final BehaviorSubject<List<LPDocumentModel>> docListSubject = BehaviorSubject.create();
    /**
     * Non-null from the start; it holds default values until doc_all_res or page_change replaces
     * it.
     */
    private LPResRoomPageChangeModel initPageModel = new LPResRoomPageChangeModel();

    public LPDocListViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("doc_all_res", LPResRoomDocAllModel.class)
                .subscribe(this::onDocAll));
        compositeDisposable.add(roomServer.getObservable("doc_add", LPResRoomDocAddModel.class)
                .subscribe(model -> {
                    // Appends at the end, so after the initial load the list keeps the order in
                    // which documents were added.
                    documents.add(model.doc);
                    docListSubject.onNext(documents);
                }));
        compositeDisposable.add(roomServer.getObservable("doc_del", LPResRoomDocDelModel.class)
                .subscribe(model -> {
                    // An unknown id gives null from getDocument, and the list is re-emitted
                    // whether or not anything was removed.
                    documents.remove(getDocument(model.docId));
                    docListSubject.onNext(documents);
                }));
        compositeDisposable.add(roomServer.getObservable("page_change", LPResRoomPageChangeModel.class)
                .subscribe(this::onPageChange));
    }

    private void onDocAll(LPResRoomDocAllModel model) {
        // Clear followed by addAll replaces the content while keeping the instance that
        // subscribers and getDocumentList() already hold.
        documents.clear();
        documents.addAll(model.docList);
        // A fresh model rather than an edit of the old one, so a reference a caller got earlier
        // from getInitPageModel() keeps its values.
        initPageModel = new LPResRoomPageChangeModel();
        initPageModel.docId = model.docId;
        initPageModel.page = model.page;
        initPageModel.step = model.step;
        initPageModel.pageId = model.pageId;
        docListSubject.onNext(documents);
    }

    private void onPageChange(LPResRoomPageChangeModel model) {
        // The received model itself becomes the start page, so a whiteboard opened after this
        // begins at the page shown now.
        initPageModel = model;
        LPDocumentModel document = getDocument(model.docId);
        if (document != null) {
            // Creates the extra model on first use, then stores page and step. For example,
            // page_change for doc "d1" with page 3 and step 1 leaves d1's extra model at page 3,
            // step 1. An unknown doc id updates only initPageModel.
            if (document.extraModel == null) {
                document.extraModel = new LPDocumentModel.ExtraModel();
            }
            document.extraModel.page = model.page;
            document.extraModel.step = model.step;
        }
    }

    @Override
    public List<LPDocumentModel> getDocumentList() {
        return documents;
    }

    @Override
    public LPDocumentModel getDocument(String docId) {
        for (LPDocumentModel document : documents) {
            // A linear scan that returns the first document whose id equals docId.
            if (document.id.equals(docId)) {
                return document;
            }
        }
        return null;
    }

    @Override
    public LPResRoomPageChangeModel getInitPageModel() {
        return initPageModel;
    }

    @Override
    public boolean isEnableChangePPTPage() {
        // Teachers and assistants may always change pages; others only once h5_ppt_auth has
        // granted it. The BehaviorSubject holds null before the first message, and
        // Boolean.TRUE.equals(null) is false.
        return getLPSDKContext().isTeacherOrAssistant()
                || Boolean.TRUE.equals(getLPSDKContext().getGlobalVM().getObservableOfH5PPTAuth().getValue());
    }

    @Override
    public Observable<List<LPDocumentModel>> getObservableOfDocListChanged() {
        return docListSubject;
    }
}
