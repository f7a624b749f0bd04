/*
 * Shows a web page panel in the class window and lets the teacher publish a typed address to the
 * room or take it back. The constructor looks up views and sets up the WebView, then attaches
 * listeners, then subscribes to the toolbox view model's web page info. For the teacher, the
 * publish button and isPublished follow that stream. Other users load the page published at build
 * time once and get no footer or close button. Publish and take-back go out as requests through
 * requestOpenWebPage, and onDestroy clears the subscriptions and tears down the WebView.
 */
package com.baijiayun.groupclassui.window.toolbox.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.liveuibase.utils.BaseUIUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * # 网页互动
 */
public class BrowserWindow extends BaseTitledWindow {

    private final String TAG = BrowserWindow.class.getCanonicalName();
    private ImageView ivRefresh;
    private LinearLayout flSearch;
    private WebView webView;
    private Button btnPublish;
    private TextView tvTips;
    private EditText etUrl;

    /**
     * Mirrors the open status last received from the web page info stream; the close and publish
     * handlers branch on it.
     */
    private boolean isPublished;
    private CompositeDisposable disposables;

    public BrowserWindow(Context context) {
        super(context);
        setAllowTouch(true);
        // The order matters because initListener and subscribe both use the view fields that
        // initUi assigns.
        initUi(context);
        initListener(context);
        subscribe(context);
    }

    private void initUi(Context context) {
        ivRefresh = $.id(R.id.window_publish_browser_iv_refresh).view();
        flSearch = $.id(R.id.window_publish_browser_layout_search).view();
        webView = $.id(R.id.window_publish_browser_web_view).view();
        btnPublish = $.id(R.id.window_publish_browser_btn_publish).view();
        tvTips = $.id(R.id.window_publish_browser_tv_tips).view();
        etUrl = $.id(R.id.window_publish_browser_et_url).view();
        // The clear icon only empties the address field; the loaded page stays.
        $.id(R.id.window_publish_browser_clear).clicked(v -> etUrl.setText(""));
        // 清除缓存
        webView.clearCache(true);
        webView.clearHistory();

        //设置JavaScript可用
        webView.getSettings().setJavaScriptEnabled(true);
        //默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(true);
        //设置DOM storage可用
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 允许http和https混合加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // UA 不含 Mobile 时替换为移动端 UA
        String userAgent = webView.getSettings().getUserAgentString();
        // Example: a UA ending in "Safari/537.36" without "Mobile" becomes "Mobile Safari/537.36".
        // A UA with no "Safari" is set again unchanged.
        if (!userAgent.contains("Mobile")) {
            userAgent = userAgent.replace("Safari", "Mobile Safari");
            webView.getSettings().setUserAgentString(userAgent);
        }

        // 网页内部跳转
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl().toString());
                try {
                    // 非 http 链接交给外部应用打开
                    if (!request.getUrl().toString().startsWith("http")) {
                        // Any other scheme goes to an app that handles ACTION_VIEW. If none
                        // exists, startActivity throws, the catch logs it, and the load is still
                        // consumed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                        context.startActivity(intent);
                        return true;
                    }
                    // http and https links load in this same WebView, and returning true stops the
                    // default handling from loading them as well.
                    webView.loadUrl(request.getUrl().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "shouldOverrideUrlLoading: " + e.getLocalizedMessage());
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);
                try {
                    // Keeps the address bar showing the page actually loaded, including after
                    // redirects and in-page links.
                    etUrl.setText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onPageFinished : " + e.getLocalizedMessage());
                }
            }
        });

        showScaleIcon(false);
        // Only the teacher gets the close button and the address bar; everyone else also loses the
        // footer with the publish button.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            showClose(true);
            flSearch.setVisibility(View.VISIBLE);
        } else {
            // 非老师隐藏底部栏
            rlFooterContainer.setVisibility(View.GONE);
            showClose(false);
        }
        title(context.getString(R.string.bjysc_browser_title));

        // The subscription ignores non-teachers, so they load only the page published when the
        // window was built. If nothing is published, the WebView is left untouched.
        if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
            LPWebPageInfoModel webPageInfo = iRouter.getLiveRoom().getToolBoxVM().getWebPageInfo();
            if (webPageInfo != null) {
                openUrl(webPageInfo.url);
            }
        }
    }

    private void subscribe(Context context) {
        disposables = new CompositeDisposable();

        // The teacher's view follows the server state, starting from the page already published,
        // if any. When open, the button reads take back, the page loads, and the address bar and
        // tips hide. When closed, loading stops and they show again.
        Disposable disposable = iRouter.getLiveRoom().getToolBoxVM()
                .getObservableOfWebPageInfo()
                .startWith(Maybe.fromCallable(() -> iRouter.getLiveRoom().getToolBoxVM().getWebPageInfo()).toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webPageInfo -> {
                    // 学生不处理该事件
                    if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                        // With startWith, a page that is already published or closed applies right
                        // away. When getWebPageInfo returns null, Maybe.fromCallable completes
                        // empty, so the view waits for the first server update.
                        isPublished = webPageInfo.isOpenStatus();
                        btnPublish.setText(webPageInfo.isOpenStatus() ? context.getString(R.string.bjysc_browser_take_back) : context.getString(R.string.bjysc_browser_publish));
                        if (webPageInfo.isOpenStatus()) {
                            openUrl(webPageInfo.url);
                            flSearch.setVisibility(View.GONE);
                            tvTips.setVisibility(View.GONE);
                        } else {
                            webView.stopLoading();
                            flSearch.setVisibility(View.VISIBLE);
                            tvTips.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Cleared in onDestroy together with any later subscriptions added here.
        disposables.add(disposable);

    }

    private void initListener(Context context) {
        // 点击关闭按钮
        ivClose.setOnClickListener(v -> {
            // Only the teacher acts on close. While a page is published, close only sends
            // CloseBrowserDialog. Otherwise it sends false on OpenBrowserWindow and requests
            // status 0 with a fresh model whose url is left unset.
            if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) return;
            if (isPublished) {
                iRouter.getSubjectByKey(EventKey.CloseBrowserDialog).onNext(true);
            } else {
                iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(false);
                LPWebPageInfoModel info = new LPWebPageInfoModel();
                info.status = 0;
                iRouter.getLiveRoom().getToolBoxVM().requestOpenWebPage(info);
            }
        });
        // 刷新网页
        ivRefresh.setOnClickListener(v -> openUrl(etUrl.getText().toString().trim()));
        // 输入控制
        etUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 点击键盘前往键
        etUrl.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing Go loads the address locally without publishing it, hides the keyboard and
            // enables refresh and publish. Other editor actions return false so default handling
            // still runs.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                openUrl(v.getText().toString().trim());
                BaseUIUtils.hideSoftInput(etUrl, context);
                ivRefresh.setEnabled(true);
                btnPublish.setEnabled(true);
                return true;
            }
            return false;
        });
        // 发布/收回网页
        btnPublish.setOnClickListener(v -> {
            // Reuses the current page info when there is one. isPublished changes only when the
            // server's state arrives, so a request that fails changes nothing.
            LPWebPageInfoModel webPageInfo = iRouter.getLiveRoom().getToolBoxVM().getWebPageInfo();
            // Without current info, a new model is used, so take-back sends status 0 with no url.
            if (webPageInfo == null)
                webPageInfo = new LPWebPageInfoModel();
            if (isPublished) { // 说明现在此按钮是收回内容 所以关闭
                webPageInfo.status = 0;
            } else { // 说明现在此按钮是发布内容 所以打开
                webPageInfo.status = 1;
                String url = etUrl.getText().toString().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                webPageInfo.url = url;
            }
            iRouter.getLiveRoom().getToolBoxVM().requestOpenWebPage(webPageInfo);
            LPLogger.d(TAG, "requestOpen : " + webPageInfo.url);
        });
    }

    private void openUrl(String url) {
        // Null or empty addresses are ignored; otherwise the WebView is made visible before its
        // first load.
        if (TextUtils.isEmpty(url)) return;
        if (webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
        }
        // 没有协议头时补上 https
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onCreateContentView(Context context) {
        // The base window owns rlContentContainer, and the lookups in initUi depend on this layout
        // having been inflated into it.
        LayoutInflater.from(context).inflate(R.layout.window_publish_browser, rlContentContainer);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        // Holds the publish button, which non-teachers never see because initUi hides the footer.
        LayoutInflater.from(context).inflate(R.layout.bjy_group_broswer_fotter, rlFooterContainer);
    }

    // 释放订阅和 webView
    @Override
    public void onDestroy() {
        if (disposables != null) {
            disposables.clear();
        }
        if (webView != null) {
            // The WebView is emptied and detached from its parent before destroy. Setting the
            // field to null makes a second onDestroy skip this block.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.destroy();
            webView = null;
        }
        // The base cleanup runs last, after this window has released its own subscriptions and
        // WebView.
        super.onDestroy();
    }
}
