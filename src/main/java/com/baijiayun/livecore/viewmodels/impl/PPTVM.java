package com.baijiayun.livecore.viewmodels.impl;

public interface PPTVM {

    interface LPPPTFragmentInterface {
    }
}
