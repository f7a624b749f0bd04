/*
 * Shows a bottom-anchored share sheet for an expression report, as a four-column grid of share
 * targets supplied by the OnShareListener. onCreate reads the target list from the listener once,
 * then binds the grid and its click handling. Tapping a target builds a ShareResult from the
 * chosen target, the report item set by setExpReportItem and the URL set by setCurrLinkUrl, passes
 * it to the listener and closes the sheet. Both setters should be called before a target can be
 * tapped. destory detaches the item click support and drops the listener.
 */
package com.baijiayun.groupclassui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.model.ShareExpReportListModel;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;
import com.baijiayun.livecore.utils.LPRecyclerItemClickSupport;

import java.util.ArrayList;

public class ShareDialog extends Dialog {

    @SuppressWarnings("FieldCanBeLocal")
    private View localView;
    private Context context;
    private ShareExpReportListModel.ExpReportListItem mExpReportListItem;
    /**
     * Full width and content height unless setLayout gives others.
     */
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private InteractiveClassUI.OnShareListener mOnShareListener;
    private ArrayList<? extends ShareGroupClassModel> mlist;
    private RecyclerView mRlvShapeList;
    private ShareDialogAdapter mShareDialogAdapter;
    private TextView mTvGcCancle;
    private String mUrl;
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public ShareDialog(Context context, InteractiveClassUI.OnShareListener onShareListener) {
        super(context);
        this.context = context;
        mOnShareListener = onShareListener;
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
        localView = ((ExpressionReportingAvtivity) context).getLayoutInflater().inflate(R.layout.dialog_share_group_class, null);
        setContentView(localView);
        // Applies the stored size after the content is set; setLayout can change the size later
        // and reapplies it to the window at once.
        getWindow().setLayout(mWidth, mHeight);
        if (mOnShareListener != null) {
            // Fetched only here, so targets the listener offers later are not shown. With no
            // listener the list stays null and the grid is empty.
            mlist = mOnShareListener.getShareList();
        }
        mShareDialogAdapter = new ShareDialogAdapter();
        initView();
        initListener();
    }

    public ShareDialog setExpReportItem(ShareExpReportListModel.ExpReportListItem expReportListItem) {
        mExpReportListItem = expReportListItem;
        return this;
    }

    public void setLayout(int width, int height) {
        mWidth = width;
        mHeight = height;
        getWindow().setLayout(mWidth, mHeight);
    }

    public ShareDialog setCurrLinkUrl(String url) {
        mUrl = url;
        return this;
    }

    public void dismiss() {
        super.dismiss();
    }

    private void initListener() {
        mTvGcCancle.setOnClickListener(view -> dismiss());
        LPRecyclerItemClickSupport.addTo(mRlvShapeList).setOnItemClickListener((recyclerView, position, view) -> {
            // Returns early once destory has cleared the listener, leaving the sheet open.
            if (mOnShareListener == null) {
                return;
            }
            ShareResult result = new ShareResult();
            result.type = mlist.get(position).getShareType();
            // The title quotes the report owner's user name, the content repeats the title, and
            // the image is the report's expUrl.
            result.title = "重磅! \"" + mExpReportListItem.userName + "\"表情报告来袭";
            result.content = result.title;
            result.imgUrl = mExpReportListItem.expUrl;
            result.link = mUrl;
            mOnShareListener.onShareClicked(context, result);
            dismiss();
        });
    }

    private void initView() {
        mRlvShapeList = findViewById(R.id.rlv_shape_list);
        mTvGcCancle = findViewById(R.id.tv_gc_cancle);
        // Four targets per row; further targets wrap onto more rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        mRlvShapeList.setLayoutManager(gridLayoutManager);
        mRlvShapeList.setAdapter(mShareDialogAdapter);
    }

    public void destory() {
        if (mRlvShapeList != null) {
            LPRecyclerItemClickSupport.removeFrom(mRlvShapeList);
        }
        mOnShareListener = null;
    }

    private static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvShareItemIcon;
        private TextView mTvShareItemTitle;

        public ShareViewHolder(View view) {
            super(view);
            mIvShareItemIcon = view.findViewById(R.id.iv_share_item_icon);
            mTvShareItemTitle = view.findViewById(R.id.tv_share_item_title);
        }
    }

    private class ShareDialogAdapter extends RecyclerView.Adapter<ShareViewHolder> {
        private ShareDialogAdapter() {
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bjy_group_item_dialog_share, viewGroup, false));
        }

        public void onBindViewHolder(ShareViewHolder viewHolder, int position) {
            ShareGroupClassModel shareGroupClassModel = mlist.get(position);
            viewHolder.mIvShareItemIcon.setImageResource(shareGroupClassModel.getShareIconRes());
            viewHolder.mTvShareItemTitle.setText(shareGroupClassModel.getShareIconText());
        }

        public int getItemCount() {
            // Null until onCreate fetches the list, or when no listener was given.
            if (mlist == null) {
                return 0;
            }
            return mlist.size();
        }
    }
}
