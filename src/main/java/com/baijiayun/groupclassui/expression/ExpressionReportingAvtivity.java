/*
 * Shows a user's expression report in a WebView and lets teachers and assistants step between or
 * pick other users' reports, and lets anyone with a share listener share the shown one. Each
 * report is loaded as the base url plus "#" and a user number. The page then calls send through
 * the "bridge" JavaScript interface with the full user list, which replaces the shared map. After
 * every page finish and every list update, updateReportItem finds the current, previous and next
 * items in the map's iteration order, and updateUI redraws the arrows, share icon, name and title.
 * A true value on the model's BehaviorSubject closes the activity.
 */
package com.baijiayun.groupclassui.expression;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.ShareDialog;
import com.baijiayun.groupclassui.dialog.ShareUserListDialog;
import com.baijiayun.groupclassui.model.ShareExpReportListModel;
import com.baijiayun.groupclassui.util.IntentDataHolder;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpressionReportingAvtivity extends AppCompatActivity {
    private final String TAG = ExpressionReportingAvtivity.class.getName();

    private WebView mWebView;
    private ImageView mIvExpClose;
    private RelativeLayout mRlExpBottom;
    private ImageView mIvExpShare;
    private TextView mTvExpName;
    private TextView mTvExpTitle;
    private ImageView mIvExpLeft;
    private ImageView mIvExpRight;

    private ShareDialog mShareDialog;
    /**
     * Static, so it is shared by every instance; if it is still null at initView the share icon
     * starts hidden.
     */
    private static InteractiveClassUI.OnShareListener mOnShareListener;
    private ShareUserListDialog.OnShareUserLoadListener mOnShareUserLoadListener;
    private ShareUserListDialog mShareUserListDialog;

    /**
     * The item whose report is shown now; updateReportItem replaces it with the map's entry for
     * mLoadUserNumber.
     */
    private ShareExpReportListModel.ExpReportListItem mCurrReportItem;
    /**
     * Always the viewer's own item from onCreate; send re-adds it when the page's list leaves it
     * out.
     */
    private ShareExpReportListModel.ExpReportListItem mCurrUserReportItem;
    /**
     * Neighbours of the current item in the map's iteration order, null at either end; a null one
     * shows the disabled arrow image and its click does nothing.
     */
    private ShareExpReportListModel.ExpReportListItem mProReportItem;
    private ShareExpReportListModel.ExpReportListItem mNextReportItem;

    private ExpressionReportModel mReportModel;

    private Disposable mDisposables;
    private ShareExpReportListModel mShareExpReportListModel;
    /**
     * True from a page-driven navigation until that page finishes; while true the arrow clicks are
     * ignored. loading itself does not set it.
     */
    private boolean isLoading = false;
    /**
     * User number of the last requested report, the key updateReportItem looks up in the map.
     */
    private String mLoadUserNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_expression_reportion);
        // The key "data_report" must hold an ExpressionReportModel here, since every later step
        // reads it.
        mReportModel = (ExpressionReportModel) IntentDataHolder.getInstance().getData("data_report");

        mCurrReportItem = new ShareExpReportListModel.ExpReportListItem();
        mCurrReportItem.userNumber = mReportModel.getUserNumber();
        mCurrReportItem.userName = mReportModel.getUserName();
        mCurrUserReportItem = mCurrReportItem;
        // Seeds the map with only the viewer's item so the share check and navigation have data
        // before the page sends its list.
        mShareExpReportListModel = new ShareExpReportListModel();
        mShareExpReportListModel.value = new ShareExpReportListModel.ExpReportListValue();
        mShareExpReportListModel.value.list = new ConcurrentHashMap<>();
        mShareExpReportListModel.value.list.put(mCurrReportItem.userNumber, new ShareExpReportListModel.ExpReportListItem[]{mCurrReportItem});

        initView();
        initListener();
        loading(mCurrReportItem.userNumber);
    }


    // 加载 加入 # 后缀的用户userNumber
    private void loading(String userNumber) {
        if (mWebView == null) {
            return;
        }
        mLoadUserNumber = userNumber;
        // For url ".../report" and user "123" this loads ".../report#123"; mLoadUserNumber is set
        // first so onPageFinished looks up the right key.
        mWebView.loadUrl(mReportModel.getUrl() + "#" + userNumber);
    }


    private void initListener() {


        if (mReportModel.getBehaviorSubject() != null) {
            // Only a true value closes the page; false values are ignored.
            mDisposables = mReportModel.getBehaviorSubject().observeOn(AndroidSchedulers.mainThread()).subscribe((b) -> {
                if (b) {
                    finish();
                }
            });
        }
        mIvExpShare.setOnClickListener((v) -> {
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog(this, mOnShareListener);
                mShareDialog.setLayout(mWebView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (!mShareDialog.isShowing()) {
                // The dialog opens only when the current user's array is present and non-empty and
                // its first item carries an expUrl; it shares that item with a link ending in "#"
                // and its user number.
                if (!checkListNon() && mShareExpReportListModel.value.list.get(mCurrReportItem.userNumber) != null) {
                    if (mShareExpReportListModel.value.list.get(mCurrReportItem.userNumber).length != 0) {
                        if (!TextUtils.isEmpty(mShareExpReportListModel.value.list.get(mCurrReportItem.userNumber)[0].expUrl)) {
                            ShareExpReportListModel.ExpReportListItem item = mShareExpReportListModel.value.list.get(mCurrReportItem.userNumber)[0];
                            mShareDialog.setCurrLinkUrl(mReportModel.getUrl() + "#" + item.userNumber).setExpReportItem(item).show();
                        }
                    }
                }
            }
        });
        mIvExpClose.setOnClickListener((v) -> {
            finish();
        });
        // The arrows step to the neighbour found by updateReportItem and stay idle while a
        // page-driven load is under way.
        mIvExpLeft.setOnClickListener((v) -> {
            if (mProReportItem != null && !isLoading) {
                loading(mProReportItem.userNumber);
            }
        });
        mIvExpRight.setOnClickListener((v) -> {
            if (mNextReportItem != null && !isLoading) {
                loading(mNextReportItem.userNumber);
            }
        });
        mRlExpBottom.setOnClickListener((v) -> {
            if (mShareUserListDialog == null) {
                mShareUserListDialog = new ShareUserListDialog(this, mOnShareUserLoadListener);
                mShareUserListDialog.setLayout(mWebView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Only teachers and assistants get the user list; picking a user there calls loading
            // through mOnShareUserLoadListener.
            if (!mShareUserListDialog.isShowing() && mReportModel.isTeacherOrAssistant()) {
                mShareUserListDialog.setCurrUserItem(mCurrReportItem).setAllUser(mShareExpReportListModel.value.list).show();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LPLogger.d("******" + TAG, "shouldOverrideUrlLoading : " + url);
                // Keeps every navigation inside this WebView and blocks the arrows until
                // onPageFinished clears the flag.
                isLoading = true;
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LPLogger.d("******" + TAG, "onReceivedError : " + error.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                // The map may have been replaced by send meanwhile, so the neighbours are
                // recomputed for the page that just loaded.
                if (mShareExpReportListModel != null) {
                    updateReportItem();
                }
                LPLogger.d("******" + TAG, "onPageFinished : " + url);
            }

        });
    }

    /**
     * Called by page script as bridge.send with the JSON user list; an empty string is ignored.
     */
    @JavascriptInterface
    public void send(final String userJson) {
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        LPLogger.d("******" + TAG, userJson);
        // The bridge calls in on its own thread; the model and the items are read and written on
        // the main thread.
        runOnUiThread(() -> {
            mShareExpReportListModel = LPJsonUtils.parseString(userJson, ShareExpReportListModel.class);
            // A user without reports has none to show or share.
            mShareExpReportListModel.value.list.values().removeIf(items -> items.length == 0);
            // Keeps the viewer in the map even when the page omits them, so their report stays
            // reachable.
            if (!mShareExpReportListModel.value.list.containsKey(mCurrUserReportItem.userNumber)) {
                mShareExpReportListModel.value.list.put(mCurrUserReportItem.userNumber, new ShareExpReportListModel.ExpReportListItem[]{mCurrUserReportItem});
            }

            updateReportItem();
        });
    }


    /**
     * Walks the map once: entries before the loaded key leave the last one seen in mProReportItem,
     * the loaded key sets mCurrReportItem, and the first entry after it becomes mNextReportItem.
     * With entries A, B, C and B loaded, previous is A and next is C. If the key is missing,
     * current keeps its old value, next is null and previous is the last entry's first item. Each
     * value's first item stands for that user, which is why send drops empty arrays.
     */
    private synchronized void updateReportItem() {
        if (checkListNon()) return;

        mProReportItem = null;
        mNextReportItem = null;
        boolean currentFound = false;
        for (Map.Entry<String, ShareExpReportListModel.ExpReportListItem[]> entry : mShareExpReportListModel.value.list.entrySet()) {
            if (entry.getKey().equals(mLoadUserNumber)) {
                mCurrReportItem = entry.getValue()[0];
                currentFound = true;
            } else {
                if (currentFound) {
                    mNextReportItem = entry.getValue()[0];
                    break;
                } else {
                    mProReportItem = entry.getValue()[0];
                }
            }
        }
        // Redraws run on the main thread, posting there when called from another thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(() -> {
                updateUI();
            });
        } else {
            updateUI();
        }
    }

    private void updateUI() {
        if (mProReportItem == null) {
            mIvExpLeft.setImageResource(R.drawable.iv_group_class_exp_left_non);
        } else {
            mIvExpLeft.setImageResource(R.drawable.iv_group_class_exp_left);
        }
        if (mNextReportItem == null) {
            mIvExpRight.setImageResource(R.drawable.iv_group_class_exp_right_non);
        } else {
            mIvExpRight.setImageResource(R.drawable.iv_group_class_exp_right);
        }
        // Share is offered only when the shown report has an expUrl and a share listener is set.
        if (TextUtils.isEmpty(mCurrReportItem.expUrl) || mOnShareListener == null) {
            mIvExpShare.setVisibility(View.GONE);
        } else {
            mIvExpShare.setVisibility(View.VISIBLE);
        }
        mTvExpName.setText(mCurrReportItem.userName);
        // The personal title is used for the viewer's own report unless the viewer is an
        // assistant.
        if (mCurrReportItem.userNumber.equals(mReportModel.getUserNumber()) && mReportModel.getUserType() != LPConstants.LPUserType.Assistant) {
            mTvExpTitle.setText(getResources().getString(R.string.string_expression_report_me_title));
        } else {
            mTvExpTitle.setText(getResources().getString(R.string.string_expression_report_title));
        }

    }

    private boolean checkListNon() {
        // True when the model, its value or its map is missing; callers then skip all map access.
        return mShareExpReportListModel == null || mShareExpReportListModel.value == null || mShareExpReportListModel.value.list == null;
    }

    private void initView() {
        mWebView = findViewById(R.id.webView);
        mIvExpClose = findViewById(R.id.iv_exp_close);
        mIvExpShare = findViewById(R.id.iv_exp_share);
        mRlExpBottom = findViewById(R.id.rl_exp_bottom);
        mIvExpLeft = findViewById(R.id.iv_exp_left);
        mTvExpName = findViewById(R.id.tv_exp_name);
        mIvExpRight = findViewById(R.id.iv_exp_right);
        mTvExpTitle = findViewById(R.id.tv_exp_title);
        if (mOnShareListener == null) {
            mIvExpShare.setVisibility(View.GONE);
        }

        // Students lose the arrows (INVISIBLE keeps their space) and the bottom bar that opens the
        // user list.
        if (mReportModel.isTeacherOrAssistant()) {
            mIvExpLeft.setVisibility(View.VISIBLE);
            mIvExpRight.setVisibility(View.VISIBLE);
        } else {
            mIvExpLeft.setVisibility(View.INVISIBLE);
            mIvExpRight.setVisibility(View.INVISIBLE);
            mRlExpBottom.setVisibility(View.GONE);
        }

        mOnShareUserLoadListener = (userNumber) -> {
            loading(userNumber);
        };

        // Exposes this activity to page script under the name "bridge", which is how send is
        // reached; JavaScript must be enabled for it.
        mWebView.addJavascriptInterface(this, "bridge");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        final String userAgent = mWebView.getSettings().getUserAgentString();
        // A user agent without "Mobile" gets "Safari" rewritten to "Mobile Safari", so the page
        // sees a mobile user agent.
        if (!userAgent.contains("Mobile")) {
            String newUserAgent = userAgent.replace("Safari", "Mobile Safari");
            mWebView.getSettings().setUserAgentString(newUserAgent);
        }

        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // This replaces the transparent background set just above with the black color resource.
        mWebView.setBackgroundResource(R.color.common_crop_color_black);
    }


    /**
     * Sets the listener for every later instance; updateUI also checks it, so a listener set after
     * creation can still show the icon on the next redraw.
     */
    public static void setShareListener(InteractiveClassUI.OnShareListener shareListener) {
        mOnShareListener = shareListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening for the close signal and releases both dialogs.
        LPRxUtils.dispose(mDisposables);
        if (mShareDialog != null) {
            mShareDialog.destory();
        }
        if (mShareUserListDialog != null) {
            mShareUserListDialog.destory();
        }
        mShareDialog = null;
        mShareUserListDialog = null;
    }
}
