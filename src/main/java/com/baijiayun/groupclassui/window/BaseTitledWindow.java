/*
 * Subclasses fill the content and footer containers of a shared titled layout and get setters for
 * the title and the title bar's icons. onCreateView inflates that layout, gives it the common
 * window background and a shadow, and stores the four views it needs. Only then does it call the
 * content, footer and title hooks, in that order. The setters look views up in the built window,
 * so they work only after the view exists.
 */
package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;

/**
 * A window with a title bar over its content and footer. The fields are set while the base
 * constructor builds the view, so they have no initializers.
 */
public abstract class BaseTitledWindow extends BaseWindow {
    protected ViewGroup rlContentContainer;
    protected ViewGroup rlFooterContainer;
    protected View rlTitleContainer;
    protected View ivClose;

    public BaseTitledWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated with no parent, so the layout_ attributes of the root element are not applied.
        View root = LayoutInflater.from(context).inflate(R.layout.bjy_window_titled, null);
        root.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        ShadowUtil.setViewBoundShadow(root);
        rlTitleContainer = root.findViewById(R.id.window_titled_title_container);
        rlContentContainer = root.findViewById(R.id.window_titled_content);
        rlFooterContainer = root.findViewById(R.id.window_titled_footer);
        ivClose = root.findViewById(R.id.window_titled_close);
        // The hooks run after the container lookups, so subclasses can add views to the content
        // and footer containers at once.
        onCreateContentView(context);
        onCreateFooterView(context);
        initTopTitleView();
        return root;
    }

    protected abstract void onCreateContentView(Context context);

    protected void onCreateFooterView(Context context) {
    }

    protected void initTopTitleView() {
    }

    public void title(String title) {
        ((TextView) rlTitleContainer.findViewById(R.id.window_titled_title)).setText(title);
    }

    public void showScaleIcon(boolean show) {
        setVisible(R.id.window_titled_scale, show);
    }

    public void showClose(boolean show) {
        ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFull(boolean show) {
        setVisible(R.id.window_titled_max_in_full_layer, show);
    }

    public void showSync(boolean show) {
        setVisible(R.id.window_titled_max_in_sync_layer, show);
    }

    public void hideContentLayer() {
        setVisible(R.id.window_titled_content_layer, false);
    }

    /**
     * Looks the id up under the window's whole view; GONE also gives up the view's space in the
     * layout.
     */
    private void setVisible(int id, boolean show) {
        view.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
