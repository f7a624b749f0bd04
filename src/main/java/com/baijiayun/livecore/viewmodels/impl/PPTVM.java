/*
 * Declares a destroy call and a callback that receives the whole document list each time it
 * changes.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.LPDocumentModel;

import java.util.List;

public interface PPTVM {

    void destroy();

    interface LPPPTFragmentInterface {
        void onDocListChanged(List<LPDocumentModel> docList);
    }
}
