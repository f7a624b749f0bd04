/*
 * Wraps a root view and a current target, which starts at the root, so calls can be chained. id
 * moves the target to a descendant found under the root, and each setter acts on the target and
 * returns the same object.
 */
package com.baijiayun.liveuibase.base;

import android.view.View;
import android.widget.TextView;

/**
 * Finds a view under a root by id, then sets it up in a chain.
 */
public class QueryPlus {
    private final View root;
    private View target;

    protected QueryPlus(View root) {
        this.root = root;
        this.target = root;
    }

    public static QueryPlus with(View root) {
        return new QueryPlus(root);
    }

    public QueryPlus id(int id) {
        // Searches from the root, not from the previous target. An unknown id leaves the target
        // null, and the next setter then throws.
        target = root.findViewById(id);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view() {
        return (T) target;
    }

    public QueryPlus visibility(int visibility) {
        target.setVisibility(visibility);
        return this;
    }

    public QueryPlus visible() {
        return visibility(View.VISIBLE);
    }

    public QueryPlus invisible() {
        return visibility(View.INVISIBLE);
    }

    public QueryPlus gone() {
        return visibility(View.GONE);
    }

    public QueryPlus enable(boolean enable) {
        target.setEnabled(enable);
        return this;
    }

    /**
     * Needs the target to be a TextView, otherwise the cast throws.
     */
    public QueryPlus text(CharSequence text) {
        ((TextView) target).setText(text);
        return this;
    }

    public QueryPlus text(int resId) {
        ((TextView) target).setText(resId);
        return this;
    }

    public QueryPlus clicked(View.OnClickListener listener) {
        target.setOnClickListener(listener);
        return this;
    }
}
