/*
 * Gives a floating window a view built by the subclass, plus drag and tap handling. The
 * constructor creates the disposable container, asks onCreateView for the view, wraps the view in
 * a QueryPlus and installs one touch listener. While allowTouch is true, a press that travels past
 * the touch slop drags the view through moveBy. A press that never does reports a single tap on
 * release. onDestroy and unSubscribe both clear the subscriptions, and only onDestroy sets the
 * flag that isDestroy reports.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A window over the room: a view that an owner adds to a container, dragged with the finger when
 * it allows touch, tapped, and destroyed by the owner.
 */
public abstract class BaseWindow {
    protected View view;
    protected Context context;
    protected QueryPlus $;
    protected CompositeDisposable compositeDisposable;
    /**
     * Starts false, so the window ignores touches and lets them fall through until a subclass
     * turns it on.
     */
    protected boolean allowTouch;
    private boolean destroyed;
    private boolean canScale = true;
    private OnSingleTapListener onSingleTapListener;
    private OnWindowRepositionListener onWindowRepositionListener;

    public BaseWindow(Context context) {
        this.context = context;
        compositeDisposable = new CompositeDisposable();
        // Runs the subclass's onCreateView inside this constructor, before the subclass's own
        // field initialisers have run, so onCreateView must not rely on them.
        doOnCreateView(context);
    }

    protected abstract View onCreateView(Context context);

    protected void doOnCreateView(Context context) {
        view = onCreateView(context);
        $ = QueryPlus.with(view);
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY, downX, downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!allowTouch) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getRawX();
                        downY = lastY = event.getRawY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A press counts as a drag once the summed x and y travel reaches the
                        // slop. With a slop of 8 px, a travel of 5 and 2 (7 in all) leaves the
                        // window in place; after that, every move is applied.
                        if (!moved && Math.abs(event.getRawX() - downX) + Math.abs(event.getRawY() - downY) < touchSlop) break;
                        moved = true;
                        // Each step moves by the change since the last event. Raw screen
                        // coordinates are used so the view's own movement doesn't skew the delta.
                        moveBy((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved && onSingleTapListener != null) onSingleTapListener.onSingleTapUp(event);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void moveBy(int dx, int dy) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Margins shift along with the offset so the position survives the next layout pass,
            // which would otherwise put the view back where its margins say.
            params.leftMargin += dx;
            params.topMargin += dy;
        }
        view.offsetLeftAndRight(dx);
        view.offsetTopAndBottom(dy);
        if (onWindowRepositionListener != null) {
            onWindowRepositionListener.onWindowMove(view.getLeft(), view.getTop());
        }
        view.requestLayout();
    }

    protected boolean isAdmin() {
        return false;
    }

    public void onDestroy() {
        destroyed = true;
        // clear disposes the subscriptions but leaves the container open, so a later add still
        // subscribes.
        compositeDisposable.clear();
    }

    protected void unSubscribe() {
        compositeDisposable.clear();
    }

    public View getView() {
        return view;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected boolean isDestroy() {
        return destroyed;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public void setOnWindowRepositionListener(OnWindowRepositionListener listener) {
        onWindowRepositionListener = listener;
    }

    public interface OnSingleTapListener {
        void onSingleTapUp(MotionEvent e);
    }

    public interface OnWindowRepositionListener {
        void onWindowMove(int x, int y);

        void OnWindowScale(int newWidth, int newHeight);
    }
}
