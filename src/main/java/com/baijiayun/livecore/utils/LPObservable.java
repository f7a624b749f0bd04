/*
 * Builds RxJava observables by handing an ObservableOnSubscribe straight to Observable.create.
 */
package com.baijiayun.livecore.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Builds the observables of room-server messages.
 */
public class LPObservable {

    public static <T> Observable<T> create(ObservableOnSubscribe<T> onSubscribe) {
        return Observable.create(onSubscribe);
    }
}
