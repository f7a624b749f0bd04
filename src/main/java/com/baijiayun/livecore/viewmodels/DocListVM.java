package com.baijiayun.livecore.viewmodels;

public interface DocListVM {

    void destroy();
}
