package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import java.util.List;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The room and the event bus that the group-class windows share with their owner.
 */
public interface IRouter {
    LiveRoom getLiveRoom();

    <T> Subject<T> getSubjectByKey(EventKey<T> key);

    PublishSubject<Object> getPublishSubjectByKey(EventCode key);

    /** The list stored under the key, or null. */
    <T> List<T> getListByKey(EventKey<?> key, Class<T> clazz);

    void setObjectByKey(EventKey<?> key, Object value);
}
