/*
 * Shows a bottom-anchored list of users who have expression reports, so the viewer can switch to
 * another user's report. setAllUser turns a map of per-user report arrays into one row per user,
 * and setCurrUserItem marks the row to highlight. show() refreshes the adapter, so data set before
 * each display is rendered. Tapping a different user passes that user's number to
 * OnShareUserLoadListener; tapping the current user, or tapping with no rows or no listener, only
 * closes the dialog. setCurrUserItem must be called before rows are bound or tapped, since both
 * compare against it.
 */
package com.baijiayun.groupclassui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.model.ShareExpReportListModel;
import com.baijiayun.livecore.utils.LPRecyclerItemClickSupport;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareUserListDialog extends Dialog {

    private ListAdapter adapter;
    private View localView;
    private Context mContext;
    private ImageView mIvGcUserListCancle;
    private OnShareUserLoadListener mOnShareUserLoadListener;
    private RecyclerView mRlGcUserList;
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Adapter whose list and current item are assigned directly by the dialog's setters.
     */
    private class ListAdapter extends RecyclerView.Adapter<ShareListViewHolder> {

        public ArrayList<ShareExpReportListModel.ExpReportListItem> list;
        public ShareExpReportListModel.ExpReportListItem mCurrReportItem;
        public int mSelectBackgroundColor;

        private ListAdapter() {
        }

        public ShareListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ShareListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gc_share_user_list, viewGroup, false));
        }

        public void onBindViewHolder(ShareListViewHolder shareListViewHolder, int position) {
            ShareExpReportListModel.ExpReportListItem expReportListItem = list.get(position);
            // Rows are matched by userNumber, not by object identity, so any report of the current
            // user highlights that row.
            if (expReportListItem.userNumber.equals(mCurrReportItem.userNumber)) {
                shareListViewHolder.mRlGcItemUserList.setBackgroundColor(Color.parseColor("#FFF6FBFF"));
                shareListViewHolder.mIvGcItemUserListState.setVisibility(View.VISIBLE);
            } else {
                shareListViewHolder.mRlGcItemUserList.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                // INVISIBLE rather than GONE keeps the state icon's space in the row layout.
                shareListViewHolder.mIvGcItemUserListState.setVisibility(View.INVISIBLE);
            }
            shareListViewHolder.mTvGcItemUserListTitle.setText(expReportListItem.userName);
        }

        public int getItemCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }
    }

    private static class ShareListViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvGcItemUserListState;
        private RelativeLayout mRlGcItemUserList;
        private TextView mTvGcItemUserListTitle;

        public ShareListViewHolder(View view) {
            super(view);
            mRlGcItemUserList = view.findViewById(R.id.rl_gc_item_user_list);
            mIvGcItemUserListState = view.findViewById(R.id.iv_gc_item_user_list_state);
            mTvGcItemUserListTitle = view.findViewById(R.id.tv_gc_item_user_list_title);
        }
    }

    public ShareUserListDialog(Context context, OnShareUserLoadListener onShareUserLoadListener) {
        super(context);
        mContext = context;
        adapter = new ListAdapter();
        mOnShareUserLoadListener = onShareUserLoadListener;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.share_animation_group_class);
        // The context must be the ExpressionReportingAvtivity hosting the dialog; any other
        // context fails this cast.
        localView = ((ExpressionReportingAvtivity) mContext).getLayoutInflater().inflate(R.layout.dialog_share_user_list_group_class, null);
        setContentView(localView);
        getWindow().setLayout(mWidth, mHeight);
        initView();
    }

    public void setLayout(int width, int height) {
        mWidth = width;
        mHeight = height;
        getWindow().setLayout(mWidth, mHeight);
    }

    public ShareUserListDialog setCurrUserItem(ShareExpReportListModel.ExpReportListItem expReportListItem) {
        adapter.mCurrReportItem = expReportListItem;
        return this;
    }

    /**
     * Example: the map {u1: [r1, r2], u2: [r3]} yields rows r1 and r3. Each array must hold at
     * least one report. Row order follows the map's iteration order, which ConcurrentHashMap does
     * not fix. A null map clears the rows.
     */
    public ShareUserListDialog setAllUser(ConcurrentHashMap<String, ShareExpReportListModel.ExpReportListItem[]> reportsByUser) {
        if (reportsByUser == null) {
            adapter.list = null;
        } else {
            ArrayList<ShareExpReportListModel.ExpReportListItem> firstReports = new ArrayList<>();
            for (Map.Entry<String, ShareExpReportListModel.ExpReportListItem[]> entry : reportsByUser.entrySet()) {
                firstReports.add(entry.getValue()[0]);
            }
            adapter.list = firstReports;
        }
        return this;
    }

    @SuppressWarnings("Convert2Lambda")
    private void initView() {
        mIvGcUserListCancle = findViewById(R.id.iv_gc_user_list_cancle);
        mRlGcUserList = findViewById(R.id.rl_gc_user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRlGcUserList.setLayoutManager(linearLayoutManager);
        mRlGcUserList.setAdapter(adapter);
        mIvGcUserListCancle.setOnClickListener(view -> dismiss());
        LPRecyclerItemClickSupport.addTo(mRlGcUserList).setOnItemClickListener((recyclerView, position, view) -> {
            // With no rows or no listener there is nothing to load, so the tap just closes the
            // dialog.
            if (adapter == null || adapter.getItemCount() <= 0 || mOnShareUserLoadListener == null) {
                dismiss();
                return;
            }
            ShareExpReportListModel.ExpReportListItem expReportListItem = adapter.list.get(position);
            // Choosing the user already shown skips the reload.
            if (!expReportListItem.userNumber.equals(adapter.mCurrReportItem.userNumber)) {
                mOnShareUserLoadListener.onLoad(expReportListItem.userNumber);
            }
            dismiss();
        });
    }

    /**
     * Only detaches the item click support; the load listener stays set.
     */
    public void destory() {
        if (mRlGcUserList != null) {
            LPRecyclerItemClickSupport.removeFrom(mRlGcUserList);
        }
    }

    public void show() {
        super.show();
        // Rebinds after showing, so changes made through setAllUser or setCurrUserItem since the
        // last display become visible.
        adapter.notifyDataSetChanged();
    }

    public interface OnShareUserLoadListener {
        void onLoad(String userNumber);
    }

}
