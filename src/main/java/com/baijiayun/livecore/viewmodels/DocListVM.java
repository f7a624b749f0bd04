package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;

import java.util.List;

import io.reactivex.Observable;

public interface DocListVM {

    List<LPDocumentModel> getDocumentList();

    /**
     * @return the document, or null if the room has none of this id
     */
    LPDocumentModel getDocument(String docId);

    /**
     * The page the room shows, where a newly opened whiteboard starts.
     */
    LPResRoomPageChangeModel getInitPageModel();

    boolean isEnableChangePPTPage();

    /**
     * Emits the document list when it is loaded and after each add or delete.
     */
    Observable<List<LPDocumentModel>> getObservableOfDocListChanged();

    void destroy();
}
