package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.DocListVM;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    public LPShapeViewModel(LPSDKContext lpsdkContext, DocListVM docListVM, LPShapeReceiverListener listener) {
        super(lpsdkContext);
    }

    public void addShapeReceiver(LPShapeReceiverListener listener) {
        throw new UnsupportedOperationException("[F] shape receivers");
    }
}
