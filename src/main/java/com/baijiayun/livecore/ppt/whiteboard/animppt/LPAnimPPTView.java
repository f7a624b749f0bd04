/*
 * Hosts the animated PPT page in a WebView and wires it to two presenters built in init.
 * LPAnimPPTReceivePresenter is given this view and the document id, and LPAnimPPTPresenter holds
 * the receive presenter. Messages from the page arrive on sendMessage and reach the presenter on
 * the UI thread, while messages to the page go out through callJS. Each page-event callback is
 * passed on to the OnAnimPPTListener if one is set. init must run before setWhiteboardPageInfo or
 * setPreviewDoc, which use the presenters it creates, and destroy tears both presenters down.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

/**
 * Shows a document in the animated PPT page. The page sends its messages to
 * {@code nativeBridge.sendMessage(json)} and receives the room's through
 * {@code window.receiveMessage(json, flag)}.
 */
public class LPAnimPPTView extends WebView implements LPAnimPPTContract.View {

    /**
     * What the page reports, for the app.
     */
    public interface OnAnimPPTListener {
        void onClassRoomConnect();

        void onClassRoomReceiveData();

        void onPageChangeStart(boolean isStepChange);

        void onPageChangeFinish(LPAnimPPTPageChangeEndModel model);

        void onPageSize(int width, int height, boolean useRelativePage);

        void onRecordsAllReq();

        void onPageCountChange(String docId, int pageCount);

        void onH5DataChange(LPJsonModel model);
    }

    /**
     * Null before init and after destroy; sendMessage and destroy both check it.
     */
    private LPAnimPPTPresenter presenter;
    private LPAnimPPTReceivePresenter receivePresenter;
    private OnAnimPPTListener listener;

    public LPAnimPPTView(Context context) {
        super(context);
    }

    public LPAnimPPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the presenters for the document and loads the page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(LiveRoom liveRoom, String docId) {
        receivePresenter = new LPAnimPPTReceivePresenter(liveRoom);
        receivePresenter.setView(this);
        receivePresenter.setDocId(docId);
        receivePresenter.start();
        presenter = new LPAnimPPTPresenter(this, liveRoom);
        presenter.setPPTPresenter(receivePresenter);
        presenter.start();
        // The reply is cached by the receive presenter for the page's own request.
        liveRoom.sendJSCommonRoomRequest("{\"message_type\":\"user_active_req\"}");
        // JavaScript and the nativeBridge interface are enabled before loadUrl, so the loaded page
        // can call sendMessage as soon as it runs.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "nativeBridge");
        // The host is picked by the SDK's deploy type, and the document id goes in the query
        // string.
        loadUrl(LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + "web/animppt?doc_id=" + docId);
    }

    /**
     * Throws NullPointerException if called before init, because receivePresenter is only created
     * there.
     */
    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo) {
        receivePresenter.setWhiteboardPageInfo(docPageInfo);
    }

    public void setPreviewDoc(boolean previewDoc) {
        presenter.setPreviewDoc(previewDoc);
    }

    public void setOnAnimPPTListener(OnAnimPPTListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the page, on the web view's thread.
     */
    @JavascriptInterface
    public void sendMessage(String json) {
        // JavaScript interface methods run on a WebView background thread, so the call is posted
        // to the UI thread. The null check drops messages that arrive after destroy.
        post(() -> {
            if (presenter != null) presenter.onJSCallBack(json);
        });
    }

    @Override
    public void callJS(String json, boolean flag) {
        // json is pasted in as a JavaScript expression, not as a quoted string, so it has to be
        // valid JSON text; flag becomes the literal true or false. Like any evaluateJavascript
        // call, it belongs on the UI thread.
        evaluateJavascript("window.receiveMessage(" + json + ", " + flag + ")", null);
    }

    @Override
    public void onH5DataChange(LPJsonModel model) {
        // This and the following callbacks do nothing when no listener is set.
        if (listener != null) listener.onH5DataChange(model);
    }

    @Override
    public void onClassRoomConnect() {
        if (listener != null) listener.onClassRoomConnect();
    }

    @Override
    public void onClassRoomReceiveData() {
        if (listener != null) listener.onClassRoomReceiveData();
    }

    @Override
    public void onPageChangeStart(boolean isStepChange) {
        if (listener != null) listener.onPageChangeStart(isStepChange);
    }

    @Override
    public void onPageChangeFinish(LPAnimPPTPageChangeEndModel model) {
        if (listener != null) listener.onPageChangeFinish(model);
    }

    @Override
    public void onPageSize(int width, int height, boolean useRelativePage) {
        if (listener != null) listener.onPageSize(width, height, useRelativePage);
    }

    @Override
    public void onRecordsAllReq() {
        if (listener != null) listener.onRecordsAllReq();
    }

    @Override
    public void onPageCountChange(String docId, int pageCount) {
        if (listener != null) listener.onPageCountChange(docId, pageCount);
    }

    @Override
    public void destroy() {
        // presenter is nulled here, so a second destroy skips the presenters; super.destroy runs
        // every time.
        if (presenter != null) {
            presenter.destroy();
            receivePresenter.onDestroy();
            presenter = null;
        }
        super.destroy();
    }
}
