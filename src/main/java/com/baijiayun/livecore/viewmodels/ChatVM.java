package com.baijiayun.livecore.viewmodels;

public interface ChatVM {

    void destroy();
}
