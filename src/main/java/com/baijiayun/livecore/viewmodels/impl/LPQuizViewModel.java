/*
 * Adds nothing to LPBaseViewModel beyond taking the SDK context; it declares no members.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.QuizVM;

public class LPQuizViewModel extends LPBaseViewModel implements QuizVM {

    public LPQuizViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
