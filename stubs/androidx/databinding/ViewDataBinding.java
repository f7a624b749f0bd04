/*
 * Stand-in for the data-binding runtime (not served): a binding holds its layout's views and runs
 * its bindings on the next turn of the main looper after a variable changes.
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {

    private final View root;
    private LifecycleOwner lifecycleOwner;
    private boolean pending;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    protected void requestRebind() {
        if (!pending) {
            pending = true;
            root.post(this::executePendingBindings);
        }
    }

    public void executePendingBindings() {
        pending = false;
        executeBindings();
    }

    protected abstract void executeBindings();
}
