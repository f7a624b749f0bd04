/*
 * Binds an error model and an error fragment to an inflated error layout by hand. Each setter
 * stores its value and asks for a rebind. executeBindings then copies the model's texts into the
 * message and the two buttons and wires the buttons to the fragment's positive and negative
 * actions. Either value may be set first or left null.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.error.ErrorFragment;
import com.baijiayun.liveuibase.error.ErrorViewModel;

/**
 * The binding of layout uibase_fragment_error: the message and the two buttons show the error
 * model, and the buttons call the fragment.
 */
public class UibaseFragmentErrorBinding extends ViewDataBinding {

    public final ConstraintLayout baseErrorMainContainer;
    public final TextView baseErrorContent;
    public final Button baseErrorPositive;
    public final Button baseErrorNegative;
    private ErrorViewModel errorModel;
    private ErrorFragment errorFragment;

    public UibaseFragmentErrorBinding(View root) {
        super(root);
        baseErrorMainContainer = root.findViewById(R.id.base_error_main_container);
        baseErrorContent = root.findViewById(R.id.base_error_content);
        baseErrorPositive = root.findViewById(R.id.base_error_positive);
        baseErrorNegative = root.findViewById(R.id.base_error_negative);
        root.setTag(null);
    }

    public ErrorViewModel getErrorModel() {
        return errorModel;
    }

    public void setErrorModel(ErrorViewModel errorModel) {
        this.errorModel = errorModel;
        requestRebind();
    }

    public ErrorFragment getErrorFragment() {
        return errorFragment;
    }

    public void setErrorFragment(ErrorFragment errorFragment) {
        this.errorFragment = errorFragment;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        ErrorViewModel model = errorModel;
        ErrorFragment fragment = errorFragment;
        if (model != null) {
            baseErrorContent.setText(model.getContent());
            baseErrorPositive.setText(model.getPositiveText());
            baseErrorNegative.setText(model.getNegativeText());
            // Message visibility is set only when both the model and the fragment are present; the
            // fragment decides it from the content.
            if (fragment != null) {
                baseErrorContent.setVisibility(fragment.checkVisibility(model.getContent()));
            }
        }
        // Listeners are rebound on every pass, and a null fragment clears them, so the buttons do
        // nothing until a fragment is set. The texts stay from the last non-null model.
        baseErrorPositive.setOnClickListener(fragment == null ? null : v -> fragment.onPositive());
        baseErrorNegative.setOnClickListener(fragment == null ? null : v -> fragment.onNegative());
    }
}
