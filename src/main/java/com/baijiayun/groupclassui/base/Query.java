/*
 * Group-class name for QueryPlus over a root view; its constructor is protected.
 */
package com.baijiayun.groupclassui.base;

import android.view.View;

import com.baijiayun.liveuibase.base.QueryPlus;

public class Query extends QueryPlus {
    protected Query(View root) {
        super(root);
    }
}
