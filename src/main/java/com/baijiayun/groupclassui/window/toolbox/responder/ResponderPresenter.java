/*
 * Forwards answer-race end events from the room's tool box view model to ResponderWindow on the
 * Android main thread, turning each event into a status change. setRouter must run before
 * subscribe, because subscribe reads the live room from the router. destroy drops the window
 * reference and clears the subscriptions, so no later event reaches the window.
 */
package com.baijiayun.groupclassui.window.toolbox.responder;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.IRouter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ResponderPresenter implements BasePresenter {

    private IRouter router;
    private ResponderWindow responderWindow;

    private CompositeDisposable disposables;

    public ResponderPresenter(ResponderWindow responderWindow) {
        this.responderWindow = responderWindow;
        disposables = new CompositeDisposable();
    }

    @Override
    public void setRouter(IRouter router) {
        this.router = router;
    }

    @Override
    public void subscribe() {
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfAnswerRacerEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A revoked race sends the window back to setup. Otherwise the window shows
                    // the winner, or an empty name, which it renders as nobody having answered.
                    if (model.isRevoke){
                        responderWindow.changeStatus(ResponderWindow.ResponderStatus.TO_PUBLISH, "");
                    } else if (model.winner != null) {
                        responderWindow.changeStatus(ResponderWindow.ResponderStatus.PUBLISHED, model.winner.getName(), model.winner);
                    } else {
                        responderWindow.changeStatus(ResponderWindow.ResponderStatus.PUBLISHED, "");
                    }
                }));
    }

    @Override
    public void destroy() {
        responderWindow = null;
        disposables.clear();
    }
}
