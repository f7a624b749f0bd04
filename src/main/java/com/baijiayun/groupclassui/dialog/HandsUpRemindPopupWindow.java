/*
 * Shows a themed popup that reports how many people are raising hands, and names the most recent
 * one when exactly one remains. The nested Builder inflates the view in build() and owns the text
 * view and the name list. The popup itself only forwards updates to the Builder through
 * IOnChangeText, which build() wires to setHandsUpCount. build() must run before setHandsUpCount,
 * setRemindText or dismiss, since the text view and the callback are assigned there. Dismissing
 * resets the count to zero, so the next positive count starts a fresh list.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class HandsUpRemindPopupWindow extends PopupWindow {
    private Builder.IOnChangeText onChangeText;

    private HandsUpRemindPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setAnimationStyle(R.style.PushInOutFromLeftBottom);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets the builder's state through the callback: a count of 0 clears the name list and
        // sets lastCount back to 0.
        onChangeText.changeRemindText(0, "");
    }

    private void setOnChangeText(Builder.IOnChangeText onChangeText) {
        this.onChangeText = onChangeText;
    }

    public void setRemindText(int count, String name) {
        // A negative count closes the popup instead of updating the text.
        if (count >= 0) {
            onChangeText.changeRemindText(count, name);
        } else {
            dismiss();
        }
    }

    public static class Builder {
        private Context context;
        private TextView remindText;

        private HandsUpRemindPopupWindow popupWindow;

        /**
         * Count from the previous call; comparing the new count against it decides whether the
         * given name is added or removed.
         */
        private int lastCount;
        /**
         * Most recent raiser first; only the head entry is ever displayed.
         */
        private List<String> handsUpNames;

        public Builder(Context context) {
            this.context = context;
            handsUpNames = new ArrayList<>();
        }

        public Builder setHandsUpCount(int count, String handsUpName) {
            //当前人数为0时清空名单
            if (count == 0) {
                handsUpNames.clear();
            }

            //当前即将上台人数比上一次人数少，当前人的即将上台状态被取消了
            //因此从名单列表中将其remove
            if (count < lastCount) {
                // remove drops only the first equal entry and leaves the list unchanged if the
                // name is absent.
                handsUpNames.remove(handsUpName);
            }

            //当前即将上台人数比上一次人数多，加入到集合(头部)
            if (count > lastCount) {
                // Example: starting from 0, the calls (1, A) then (2, B) give [B, A], and a later
                // (1, B) removes B so the text names A again. Names are not checked for duplicates
                // before adding.
                handsUpNames.add(0, handsUpName);
            }
            lastCount = count;
            if (handsUpNames.size() > 0) {
                // When the list is empty, the caller's name is kept for display.
                handsUpName = handsUpNames.get(0);
            }
            //文本内容显示
            int start = 0;
            int end = 1;
            if (count == 1) {
                remindText.setText(
                        CommonUtils.getEncodePhoneNumber(handsUpName) + context.getString(R.string.raising_hand));
            } else {
                remindText.setText(count + context.getString(R.string.students_raising_hand));
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(remindText.getText());
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(Color.parseColor("#FFAE00"));
            // Only the leading name or number is coloured. For one person the span covers
            // handsUpName.length() characters, otherwise the digits of the count.
            if (count == 1) {
                end = handsUpName.length();
            } else {
                // Example: a count of 12 colours the first two characters.
                end = String.valueOf(count).length();
            }
            ssb.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            remindText.setText(ssb);
            return this;
        }

        public Builder build() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_interactive_hands_up_remind, null);
            ShadowUtil.setViewBoundShadow(contentView.findViewById(R.id.bjysc_bottom_hands_up_shadow_container));
            Drawable containerDrawable = new DrawableBuilder()
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
                            R.attr.base_theme_brand_container_color))
                    .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_toolbar_bg_radius))
                    .build();
            contentView.findViewById(R.id.bjysc_bottom_hands_up_main_container).setBackground(containerDrawable);
            remindText = contentView.findViewById(R.id.bjysc_bottom_hands_up_remind_text);

            // Focusable so the popup takes touches. With the transparent background and outside
            // touch enabled, a tap outside dismisses it, which also resets the count through
            // dismiss().
            popupWindow = new HandsUpRemindPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOnChangeText(this::setHandsUpCount);
            return this;
        }

        public HandsUpRemindPopupWindow getPopupWindow() {
            return popupWindow;
        }

        interface IOnChangeText {
            void changeRemindText(int count, String name);
        }
    }
}
