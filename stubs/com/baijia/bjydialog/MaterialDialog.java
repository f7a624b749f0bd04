/*
 * Stand-in for the vendor's dialog library (not served): a plain dialog with a title, a message,
 * a list of items and positive, negative and neutral buttons, built by the same Builder calls. A
 * click on an item or on a button reports to its callback, then closes the dialog.
 */
package com.baijia.bjydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the whole dialog once, in the constructor, as one padded vertical column holding the
 * title, the message, one row per item and then the positive, negative and neutral buttons. Any
 * button whose text was never set is left out. A click on an item or a button calls its callback,
 * if one is set, and then always dismisses the dialog.
 */
public class MaterialDialog extends Dialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (builder.title != null) {
            TextView title = text(layout, builder.title, padding);
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (builder.content != null) {
            TextView content = text(layout, builder.content, padding);
            if (builder.contentColor != 0) {
                content.setTextColor(builder.contentColor);
            }
        }
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final String item = builder.items.get(i);
            TextView view = text(layout, item, padding);
            if (builder.itemsColor != 0) {
                view.setTextColor(builder.itemsColor);
            }
            view.setOnClickListener(v -> {
                if (builder.listCallback != null) {
                    builder.listCallback.onSelection(this, v, position, item);
                }
                dismiss();
            });
        }
        button(layout, builder.positiveText, builder.positiveColor, builder.onPositive, DialogAction.POSITIVE, padding);
        button(layout, builder.negativeText, builder.negativeColor, builder.onNegative, DialogAction.NEGATIVE, padding);
        button(layout, builder.neutralText, builder.neutralColor, builder.onNeutral, DialogAction.NEUTRAL, padding);
        setContentView(layout);
    }

    private void button(LinearLayout layout, CharSequence text, int color, SingleButtonCallback callback, DialogAction action, int padding) {
        if (text == null) {
            return;
        }
        TextView button = text(layout, text, padding);
        button.setTextColor(color);
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, action);
            }
            dismiss();
        });
    }

    private static TextView text(LinearLayout layout, CharSequence text, int padding) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(view);
        return view;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private final List<String> items = new ArrayList<>();
        private int itemsColor;
        private ListCallback listCallback;
        private CharSequence positiveText;
        private int positiveColor = 0xFF000000;
        private SingleButtonCallback onPositive;
        private boolean canceledOnTouchOutside = true;
        private int contentColor;
        private CharSequence negativeText;
        private int negativeColor = 0xFF000000;
        private SingleButtonCallback onNegative;
        private CharSequence neutralText;
        private int neutralColor = 0xFF000000;
        private SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(Collection<String> items) {
            this.items.addAll(items);
            return this;
        }

        public Builder itemsColorRes(int colorRes) {
            this.itemsColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            this.contentColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            return positiveColor(ContextCompat.getColor(context, colorRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder neutralColorRes(int colorRes) {
            this.neutralColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
