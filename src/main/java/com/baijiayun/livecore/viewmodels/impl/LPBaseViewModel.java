package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the view models: the room context, and the subscriptions that destroy() ends.
 */
public class LPBaseViewModel {

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final LPSDKContext lpsdkContext;

    public LPBaseViewModel(LPSDKContext lpsdkContext) {
        this.lpsdkContext = lpsdkContext;
    }

    public LPSDKContext getLPSDKContext() {
        return lpsdkContext;
    }

    public void start() {
    }

    public void destroy() {
        compositeDisposable.dispose();
    }
}
