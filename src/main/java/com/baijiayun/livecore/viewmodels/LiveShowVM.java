package com.baijiayun.livecore.viewmodels;

public interface LiveShowVM {

    void destroy();
}
