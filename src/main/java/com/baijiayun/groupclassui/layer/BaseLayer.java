package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A layer of the class screen. It takes the router of its RouterListener context and follows the
 * room's status from when it is attached (so a layer made while the room is active gets
 * onRoomActive) until onDestroy.
 */
public class BaseLayer extends FrameLayout implements IRoomStatusListener {
    protected IRouter router;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private boolean registered, destroyed;

    public BaseLayer(Context context) {
        this(context, null);
    }

    public BaseLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof RouterListener) {
            router = ((RouterListener) context).getRouter();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered && getContext() instanceof RouterListener) {
            registered = true;
            ((RouterListener) getContext()).addRoomStatusListener(this);
        }
    }

    @Override
    public boolean onRoomStatusChange(boolean isActive) {
        if (destroyed) {
            return false;
        }
        if (isActive) {
            onRoomActive();
        } else {
            onRoomInActive();
        }
        return true;
    }

    public void onRoomActive() {
    }

    public void onRoomInActive() {
        compositeDisposable.clear();
    }

    public void onDestroy() {
        destroyed = true;
        compositeDisposable.clear();
    }
}
