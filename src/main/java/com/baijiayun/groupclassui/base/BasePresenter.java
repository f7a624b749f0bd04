/*
 * Presenter contract: it takes the shared router, starts its subscriptions and tears them down.
 */
package com.baijiayun.groupclassui.base;

import com.baijiayun.groupclassui.global.IRouter;

public interface BasePresenter {
    void setRouter(IRouter router);

    void subscribe();

    void destroy();
}
