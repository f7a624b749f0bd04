package com.baijiayun.liveuibase.utils;

import android.view.View;

import com.baijiayun.liveuibase.base.ViewClickObservable;

import io.reactivex.Observable;

public class RxUtils {

    /**
     * Emits the view's id on each click while subscribed.
     */
    public static Observable<Integer> clicks(View view) {
        return new ViewClickObservable(view).map(unit -> view.getId());
    }
}
