/*
 * Shows a tip from fields that must be set before the view is created. onViewCreated reads them
 * once to fill the texts and set what is visible, so setting a field while the dialog is shown
 * changes nothing on screen. Both buttons only dismiss the dialog.
 */
package com.baijiayun.groupclassui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BaseDialogFragment;

/**
 * A tip: a main text, an optional assistant text, a "don't remind again" box and a negative
 * button that can be hidden, and a positive button; either button closes it.
 */
public class NoteDialog extends BaseDialogFragment {
    private String mainText;
    private String assistantText;
    private boolean hideCheckBox;
    private boolean hideNegativeButton;

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getAssistantText() {
        return assistantText;
    }

    public void setAssistantText(String assistantText) {
        this.assistantText = assistantText;
    }

    public boolean getHideCheckBox() {
        return hideCheckBox;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    public boolean getHideNegativeButton() {
        return hideNegativeButton;
    }

    public void setHideNegativeButton(boolean hideNegativeButton) {
        this.hideNegativeButton = hideNegativeButton;
    }

    @Override
    public int getLayout() {
        return R.layout.bjysc_dialog_note;
    }

    /**
     * Nothing happens here. The setup is done in onViewCreated, which runs after onCreateView has
     * returned the inflated view.
     */
    @Override
    public void initView(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvMainText)).setText(mainText);
        TextView assistant = view.findViewById(R.id.tvAssistantText);
        assistant.setText(assistantText);
        // TextUtils.isEmpty is true for both null and "", so a missing assistant text hides the
        // row with GONE, which takes no space, instead of showing a blank line.
        assistant.setVisibility(TextUtils.isEmpty(assistantText) ? View.GONE : View.VISIBLE);
        // The box is shown by default, because hideCheckBox starts false.
        view.findViewById(R.id.cbNoRemind).setVisibility(hideCheckBox ? View.GONE : View.VISIBLE);
        View negative = view.findViewById(R.id.tvNegative);
        negative.setVisibility(hideNegativeButton ? View.GONE : View.VISIBLE);
        // dismissAllowingStateLoss does not throw when the click comes after the host has saved
        // its state, as dismiss would; the dismissal may then be lost when state is restored.
        negative.setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.tvPositive).setOnClickListener(v -> dismissAllowingStateLoss());
    }
}
