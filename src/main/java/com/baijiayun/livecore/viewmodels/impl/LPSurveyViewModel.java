/*
 * Binds a survey view model to the SDK context through the base class and adds no behaviour of its
 * own.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.SurveyVM;

public class LPSurveyViewModel extends LPBaseViewModel implements SurveyVM {

    public LPSurveyViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
