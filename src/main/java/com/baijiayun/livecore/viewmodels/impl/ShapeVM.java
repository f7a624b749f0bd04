package com.baijiayun.livecore.viewmodels.impl;

public interface ShapeVM {

    void destroy();

    interface LPShapeReceiverListener {
    }
}
