package com.baijiayun.livecore.viewmodels;

public interface StudyRoomVM {

    void destroy();
}
