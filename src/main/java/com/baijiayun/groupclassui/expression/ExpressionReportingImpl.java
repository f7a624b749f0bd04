/*
 * Starts and polls the generation of an expression report, then announces its address to the rest
 * of the UI. requestExpReportTask cancels any earlier run, lets a teacher first ask the room to
 * create the task, and then polls progress once a second; students and assistants go straight to
 * polling. A poll whose status is 1 stops the timer and pushes the url on the
 * OpenExpressionReportActivity subject. destroy disposes all three subscriptions.
 */
package com.baijiayun.groupclassui.expression;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ExpressionReportingImpl {
    private final String TAG = ExpressionReportingImpl.class.getName();

    private IRouter mIRouter;
    private Disposable mExpReportProgressDisposable;
    private Disposable mExpReportTaskDisposable;
    private Disposable mExpReportRequestDisposable;

    public ExpressionReportingImpl(IRouter iRouter) {
        mIRouter = iRouter;
    }

    public void requestExpReportTask() {
        // Cancels a run already in progress so two timers never poll at once; user types other
        // than these three start nothing.
        destroy();
        if (mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            mExpReportTaskDisposable = mIRouter.getLiveRoom().requestExpReportTask().observeOn(AndroidSchedulers.mainThread()).subscribe((model) -> {
                LPLogger.d("******" + TAG, "requestExpReportTask : " + model.taskId);
                startExpReportProgress();
            }, (e) -> LPLogger.d("******" + TAG, "requestExpReportTask error : " + e.toString()));
        } else if (mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student || mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            startExpReportProgress();
        }
    }

    private void startExpReportProgress() {
        // Ticks 0 through 5 come one second apart, the first at once, so at most six progress
        // requests are sent; on tick 5 the timer is disposed but that tick's request still goes
        // out.
        mExpReportProgressDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (aLong >= 5) {
                    LPRxUtils.dispose(mExpReportProgressDisposable);
                }
                LPLogger.d("******" + TAG, "time : " + aLong);
                // Drops a previous request still waiting, so only the newest answer can open the
                // page or stop polling.
                LPRxUtils.dispose(mExpReportRequestDisposable);
                mExpReportRequestDisposable = mIRouter.getLiveRoom().requestExpReportProgress().observeOn(AndroidSchedulers.mainThread()).subscribe((model) -> {
                    LPLogger.d("******" + TAG, "requestExpReportProgress : " + model.status + " : " + model.url);
                    if (model.status == 1) {
                        LPRxUtils.dispose(mExpReportProgressDisposable);
                        mIRouter.getSubjectByKey(EventKey.OpenExpressionReportActivity).onNext(model.url);
                    } else if (model.status == 2 || model.status == 3) {
                        LPRxUtils.dispose(mExpReportProgressDisposable);
                    }
                }, (e) -> {
                    LPRxUtils.dispose(mExpReportProgressDisposable);
                    LPLogger.d("******" + TAG, "error : " + e.toString());
                });
            }
        });
    }

    public void destroy() {
        LPRxUtils.dispose(mExpReportTaskDisposable);
        LPRxUtils.dispose(mExpReportProgressDisposable);
        LPRxUtils.dispose(mExpReportRequestDisposable);
    }
}
