/*
 * Base window for the group-class UI that registers with a RouterListener context for room status
 * changes, takes its router when the view is created, and runs a presenter that is subscribed on
 * set and destroyed on teardown. A status change that arrives before the view is attached is
 * stored and replayed on attach. Once attached, an inactive room triggers unSubscribe, which
 * destroys the presenter.
 */
package com.baijiayun.groupclassui.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;

public abstract class BaseWindow extends com.baijiayun.liveuibase.base.BaseWindow implements IRoomStatusListener {
    private View.OnAttachStateChangeListener onAttachStateChangeListener;

    protected boolean isWindowInit;
    private boolean isRoomActive;
    /**
     * True only while a status change is waiting for the view to attach.
     */
    private boolean laterCallback;

    protected final String[] pushStreamPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public IRouter iRouter;
    protected BasePresenter basePresenter;

    public BaseWindow(Context context) {
        super(context);
        // Without a RouterListener context, this window never receives room status callbacks.
        if (context instanceof RouterListener) {
            ((RouterListener) context).addRoomStatusListener(this);
        }
        onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                isWindowInit = true;
                // deliver a room status change that arrived before the view was attached
                if (laterCallback) {
                    onRoomStatusChange(isRoomActive);
                    // Cleared after the replay so a later re-attach does not send the same status
                    // again.
                    laterCallback = false;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    @Override
    protected void doOnCreateView(Context context) {
        super.doOnCreateView(context);
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
        }
    }

    public String getId() {
        return "";
    }

    /**
     * iRouter must already be set by doOnCreateView, or the presenter gets a null router.
     */
    protected void setBasePresenter(BasePresenter presenter) {
        basePresenter = presenter;
        basePresenter.setRouter(iRouter);
        basePresenter.subscribe();
    }

    @Override
    protected boolean isAdmin() {
        // False when no router has been obtained yet; otherwise a room or group teacher or
        // assistant counts as admin.
        return iRouter != null && (iRouter.getLiveRoom().isTeacherOrAssistant() ||
                iRouter.getLiveRoom().isGroupTeacherOrAssistant());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.destroy();
            basePresenter = null;
        }
        if (view != null) {
            view.removeOnAttachStateChangeListener(onAttachStateChangeListener);
        }
        isWindowInit = false;
    }

    //关闭前调用，统一停止订阅和发布动作
    @Override
    protected void unSubscribe() {
        super.unSubscribe();
        if (basePresenter != null) {
            basePresenter.destroy();
            basePresenter = null;
        }
    }

    protected boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array returns true.
            if (ActivityCompat.checkSelfPermission(view.getContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions(String[] permissions, int requestCode) {
        // The view's context must be an Activity for this cast to succeed.
        ActivityCompat.requestPermissions((Activity) view.getContext(), permissions, requestCode);
    }

    /**
     * 用于解决窗口间点击冲突
     *
     * @param touchable true为可点击
     */
    public void setAllowTouch(boolean touchable) {
        allowTouch = touchable;
    }

    //return true时，窗口是否刷新完成，false时，下次刷新生效，负责【复写】的窗口刷新自己的状态
    @Override
    public boolean onRoomStatusChange(boolean isActive) {
        // Example: an inactive status before attach sets laterCallback and returns false; on
        // attach the replay calls this again with false, and since the window is now initialized,
        // unSubscribe runs.
        if (isWindowInit) {
            if (!isActive) {
                unSubscribe();
            }
        } else {
            laterCallback = true;
        }
        // Stored even when deferred, so the replay uses the latest status.
        this.isRoomActive = isActive;
        return isWindowInit;
    }
}
