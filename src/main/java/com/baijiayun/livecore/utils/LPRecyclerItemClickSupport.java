/*
 * Reports taps on RecyclerView rows by giving each attached child view a shared click listener
 * that looks up the child's adapter position. One instance per RecyclerView is kept in the view's
 * tag, so addTo returns the existing one, and removeFrom detaches it and clears the tag. Views
 * that were already attached when addTo ran get no click listener until they are attached again.
 */
package com.baijiayun.livecore.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.R;

/**
 * Item clicks of a RecyclerView: a tap on a row reports the row's adapter position.
 */
public class LPRecyclerItemClickSupport {
    private OnItemClickListener onItemClickListener;
    /**
     * NO_POSITION, as for a row being removed, is dropped. The cast expects v to be a direct child
     * of the RecyclerView.
     */
    private final View.OnClickListener onClickListener = v -> {
        RecyclerView parent = (RecyclerView) v.getParent();
        int position = parent.getChildAdapterPosition(v);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClicked(parent, position, v);
        }
    };
    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(onClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private LPRecyclerItemClickSupport(RecyclerView recyclerView) {
        recyclerView.setTag(R.id.lp_item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static LPRecyclerItemClickSupport addTo(RecyclerView view) {
        // The tag key lets repeated addTo calls share one instance instead of stacking attach
        // listeners.
        LPRecyclerItemClickSupport support = (LPRecyclerItemClickSupport) view.getTag(R.id.lp_item_click_support);
        return support != null ? support : new LPRecyclerItemClickSupport(view);
    }

    public static void removeFrom(RecyclerView view) {
        LPRecyclerItemClickSupport support = (LPRecyclerItemClickSupport) view.getTag(R.id.lp_item_click_support);
        if (support != null) {
            // Children keep their click listener after removal, but with the item listener cleared
            // their taps do nothing.
            support.onItemClickListener = null;
            view.removeOnChildAttachStateChangeListener(support.attachListener);
            view.setTag(R.id.lp_item_click_support, null);
        }
    }

    public LPRecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
