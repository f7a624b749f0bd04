package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.DocListVM;

/**
 * Hands the room's document list to a PPT fragment, now and after each change.
 */
public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    public LPPPTViewModel(LPPPTFragmentInterface pptFragmentInterface, LPSDKContext lpsdkContext, DocListVM docListVM) {
        super(lpsdkContext);
        compositeDisposable.add(docListVM.getObservableOfDocListChanged().subscribe(pptFragmentInterface::onDocListChanged));
    }
}
