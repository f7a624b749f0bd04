/*
 * Builds a full-screen translucent confirmation dialog whose text, icon, button labels and
 * listeners are collected through chained setters and only turned into views in onCreate. Setters
 * must therefore be called before the dialog is first shown, because values changed afterwards are
 * not reapplied. The ChoiceMode value decides which buttons appear: its sign separates the
 * two-button layouts from the one-button ones, and its magnitude picks the blue or red positive
 * button. Either button first notifies its listener, if one is set, with this dialog and the
 * matching DialogInterface button constant, then dismisses the dialog.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;

public class CommonDialog extends BaseDialog {

    /**
     * Read only in onCreate, so setDisplayMode can replace the constructor value until the dialog
     * is first shown.
     */
    private ChoiceMode choiceMode = ChoiceMode.None;
    private Context context;
    /**
     * Zero until set; onCreate hides the icon when this id resolves to no drawable.
     */
    private int iconDrawableId;
    private String mainDisplayText;
    private String negativeText;
    private DialogInterface.OnClickListener onNegativeClickListener;
    private String positiveText;
    private DialogInterface.OnClickListener onPositiveClickListener;
    /**
     * Defaults to Gray, so an unset type keeps the themed negative text colour.
     */
    private NegativeType negativeType = NegativeType.Gray;

    public CommonDialog(Context context, ChoiceMode choiceMode) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.choiceMode = choiceMode;
    }

    public CommonDialog setMainDisplayText(String text) {
        mainDisplayText = text;
        return this;
    }

    public CommonDialog setIconDrawableId(int id) {
        iconDrawableId = id;
        return this;
    }

    public CommonDialog setNegative(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        onNegativeClickListener = listener;
        return this;
    }

    public CommonDialog setNegativeType(NegativeType type) {
        negativeType = type;
        return this;
    }

    public CommonDialog setPositive(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        onPositiveClickListener = listener;
        return this;
    }

    public CommonDialog setDisplayMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
        return this;
    }

    /**
     * Wraps Dialog.setCancelable, which also decides whether a back press closes the dialog, so it
     * can be chained with the other setters.
     */
    public CommonDialog setCancelOnPressBack(boolean isCancelable) {
        super.setCancelable(isCancelable);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        // With a non-null root, inflate attaches the layout to the wrapper and returns the wrapper
        // itself. So view is the centring LinearLayout, and the lookups below search its children.
        View view = inflater.inflate(R.layout.bjysc_base_dialog_layout, linearLayout);
        ImageView dialogIcon = view.findViewById(R.id.bjysc_base_dialog_icon);
        TextView mainDisplay = view.findViewById(R.id.bjysc_base_dialog_main_display);
        TextView negative = view.findViewById(R.id.bjysc_base_dialog_negative);
        TextView positiveBlue = view.findViewById(R.id.bjysc_base_dialog_positive_blue);
        TextView positiveRed = view.findViewById(R.id.bjysc_base_dialog_positive_red);

        // Rounded background filled with the theme's window colour and a 1 dp outline; it replaces
        // any background the layout gives the root container.
        Drawable dialogContainer = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.base_common_bg_radius))
                .strokeWidth(DisplayUtils.dip2px(context, 1))
                .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke_10))
                .build();
        view.findViewById(R.id.bjysc_common_dialog_root_container).setBackground(dialogContainer);

        Drawable iconDrawable = null;
        // getDrawable throws when the id names no drawable, as with the default id of zero. The
        // failure is only logged, so the dialog still opens without an icon.
        try {
            iconDrawable = ContextCompat.getDrawable(context, iconDrawableId);
        } catch (Exception e) {
            LPLogger.e("CommonDialog", "iconDrawableId:(" + iconDrawableId + ") not found!!");
        }
        if (null != iconDrawable) {
            dialogIcon.setImageDrawable(iconDrawable);
        } else {
            dialogIcon.setVisibility(View.GONE);
        }

        mainDisplay.setText(mainDisplayText);

        // The negative button is shown only for negative mode values (Double_Blue, Double_Red)
        // and for Single_Negative, when it also has non-empty text.
        if (TextUtils.isEmpty(negativeText) || (choiceMode.mode >= 0 && choiceMode != ChoiceMode.Single_Negative)) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeText);
            // Gray takes the themed negative text colour; NegativeType.Red takes the warning
            // colour resource.
            negative.setTextColor(negativeType == NegativeType.Gray ?
                    CommonUtils.getColorByAttributeId(context, R.attr.base_theme_dialog_negative_text_color) :
                    getContext().getResources().getColor(R.color.bjysc_warning_color));
            // The listener is optional and dismiss runs either way, so a listener does not need to
            // close the dialog itself.
            negative.setOnClickListener(v -> {
                if (null != onNegativeClickListener) {
                    onNegativeClickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            });
        }

        TextView positive = null;

        // Without positive text, both coloured positive buttons are hidden whatever the mode.
        if (TextUtils.isEmpty(positiveText)) {
            positiveBlue.setVisibility(View.GONE);
            positiveRed.setVisibility(View.GONE);
        } else {
            // Example: Double_Red has mode -2, so abs gives 2 and the red button is used while the
            // blue one is hidden. For None (0) and Single_Negative (3) neither branch matches, so
            // positive stays null and no text or listener is attached.
            if (Math.abs(choiceMode.mode) == 1) {
                positive = positiveBlue;
                positiveRed.setVisibility(View.GONE);
            } else if (Math.abs(choiceMode.mode) == 2) {
                positive = positiveRed;
                positiveBlue.setVisibility(View.GONE);
            }
            if (null != positive) {
                positive.setVisibility(View.VISIBLE);
                positive.setText(positiveText);
                positive.setOnClickListener(v -> {
                    if (null != onPositiveClickListener) {
                        onPositiveClickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                });
            }
        }

        // The wrapper, not the inflated layout alone, becomes the content, so the dialog box stays
        // centred in the full-screen window.
        setContentView(view);
    }

    /**
     * mode encodes the layout: negative values mean both buttons, 3 means only the negative one,
     * and 1 or 2 only the positive one. Its absolute value, 1 or 2, selects blue or red.
     */
    public enum ChoiceMode {
        None(0),    // 仅提示信息
        Single_Negative(3), // 单选,负按钮
        Single_Blue(1), // 单选,正按钮，蓝色
        Single_Red(2),  // 单选,正按钮，红色
        Double_Blue(-1),    // 双选,正按钮,蓝色
        Double_Red(-2),  // 双选，正按钮,红色
        ;
        int mode;

        ChoiceMode(int mode) {
            this.mode = mode;
        }

    }

    public enum NegativeType {
        Gray,
        Red
    }
}
