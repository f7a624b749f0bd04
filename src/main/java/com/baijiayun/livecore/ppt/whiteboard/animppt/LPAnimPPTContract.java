/*
 * Pairs the web view that shows an animated PPT page with the presenter behind it. View.callJS
 * delivers a message into the page, and the view hands each message from the page to
 * Presenter.onJSCallBack. LPAnimPPTView sets the receive presenter before calling start, and calls
 * destroy when it is itself destroyed.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;

public interface LPAnimPPTContract {

    interface View {
        void callJS(String json, boolean flag);

        void onH5DataChange(LPJsonModel model);

        void onClassRoomConnect();

        void onClassRoomReceiveData();

        void onPageChangeStart(boolean isStepChange);

        void onPageChangeFinish(LPAnimPPTPageChangeEndModel model);

        void onPageSize(int width, int height, boolean useRelativePage);

        void onRecordsAllReq();

        void onPageCountChange(String docId, int pageCount);
    }

    interface Presenter {
        void start();

        void destroy();

        void onJSCallBack(String msg);

        void onPageSize(int width, int height);

        void setPPTPresenter(LPAnimPPTReceivePresenter pptPresenter);

        void setPreviewDoc(boolean previewDoc);
    }
}
