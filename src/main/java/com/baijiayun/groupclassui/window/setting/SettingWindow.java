/*
 * Builds the settings panel of a group live class, with a PPT definition toggle, a row of camera
 * resolution buttons, and horizontal and vertical mirror-mode buttons. The constructor sets things
 * up in order: the PPT radio state, the shared highlight drawable, hiding resolutions above the
 * recorder's maximum, highlighting the current resolution, the presenter enable state, the mirror
 * button backgrounds and the click listeners. It then subscribes to the camera-on and mirror-mode
 * streams. lastResolutionType is the single record of which resolution button is highlighted. User
 * choices go to the live room, and tips are pushed through the router's ReminderMessage subject.
 */
package com.baijiayun.groupclassui.window.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SettingWindow extends BaseWindow {
    /**
     * Starts at LOW, so the first switchDefinition call clears the LOW button before painting the
     * real current one. If the current one is also LOW, the second paint restores it.
     */
    private LPConstants.LPResolutionType lastResolutionType = LPConstants.LPResolutionType.LOW;
    /**
     * Holds the previous mirror-mode emission. The non-broadcast branch of the mirror subscription
     * compares the next one against it.
     */
    private LPMirrorModeModel lastMirrorModeModel = new LPMirrorModeModel();
    /**
     * A single instance is shared as the background of whichever resolution button is selected.
     * setEnableState changes its alpha, which dims or restores that button's highlight.
     */
    private Drawable resolutionDrawable;

    public SettingWindow(Context context, boolean isOriginalDefinition) {
        super(context);
        ((RadioButton) $.id(R.id.setting_ppt_definition_original).view()).setChecked(isOriginalDefinition);
        ((RadioButton) $.id(R.id.setting_ppt_definition_smooth).view()).setChecked(!isOriginalDefinition);
        ((RadioGroup) $.id(R.id.ppt_definition).view()).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the smooth button is treated as original. Each branch
            // sends the same boolean to the live room and to the UpdatePPTView subject, after a
            // matching tip.
            if (checkedId == R.id.setting_ppt_definition_smooth) {
                iRouter.getLiveRoom().setPPTDefinition(false);
                iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.setting_ppt_definition_switch_to_smooth_tip));
                iRouter.getSubjectByKey(EventKey.UpdatePPTView).onNext(false);
            } else {
                iRouter.getLiveRoom().setPPTDefinition(true);
                iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.setting_ppt_definition_switch_to_original_tip));
                iRouter.getSubjectByKey(EventKey.UpdatePPTView).onNext(true);
            }
        });

        // A rounded pill with 16dp corners in the theme's product color. It must exist before
        // switchDefinition and showResolutionEnableState, which paint with it.
        resolutionDrawable = new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .cornerRadius(DisplayUtils.dip2px(context, 16))
                .build();
        // Hides the buttons for resolutions above the recorder's maximum.
        showResolutions(iRouter.getLiveRoom().getRecorder().getMaxVideoDefinition());
        // Highlights the resolution the recorder currently reports.
        switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
        // The enable state is only applied for the presenter user. The buttons are disabled when
        // the speak queue reports a replaced user, and other users keep the layout's default.
        if (iRouter.getLiveRoom().getSpeakQueueVM().isPresenterUser(
                iRouter.getLiveRoom().getCurrentUser())) {
            showResolutionEnableState(!iRouter.getLiveRoom().getSpeakQueueVM().isReplacedUser());
        }
        initMirrorButtonState();
        initListener();
        // Each camera on/off emission re-applies the presenter enable state; the emitted boolean
        // itself is ignored. The filter drops emissions for non-presenters.
        compositeDisposable.add(iRouter.getLiveRoom().getRecorder().getObservableOfCameraOn()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> iRouter.getLiveRoom().getSpeakQueueVM().isPresenterUser(
                        iRouter.getLiveRoom().getCurrentUser()))
                .subscribe(aBoolean -> showResolutionEnableState(!iRouter.getLiveRoom().getSpeakQueueVM().isReplacedUser())));

        compositeDisposable.add(iRouter.getLiveRoom().getSpeakQueueVM().getObservableOfMirrorMode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMirrorModeModel -> {
                    // For a broadcast model, each axis is driven by the mode value: 0 enables the
                    // apply button and 1 enables the cancel button. For example,
                    // verticalMirrorMode 1 disables vertical apply and enables vertical cancel.
                    if (lpMirrorModeModel.isToAll) {
                        $.id(R.id.setting_vertical_mirror_tv).enable(lpMirrorModeModel.verticalMirrorMode == 0);
                        $.id(R.id.setting_cancel_vertical_mirror_tv).enable(lpMirrorModeModel.verticalMirrorMode == 1);
                        $.id(R.id.setting_horizontal_mirror_tv).enable(lpMirrorModeModel.horizonMirrorMode == 0);
                        $.id(R.id.setting_cancel_horizontal_mirror_tv).enable(lpMirrorModeModel.horizonMirrorMode == 1);
                    } else {
                        // Otherwise the apply buttons are re-enabled when the other axis's value
                        // matches the previous emission.
                        if (lpMirrorModeModel.verticalMirrorMode == lastMirrorModeModel.verticalMirrorMode) {
                            $.id(R.id.setting_horizontal_mirror_tv).enable(true);
                        }

                        if (lpMirrorModeModel.horizonMirrorMode == lastMirrorModeModel.horizonMirrorMode) {
                            $.id(R.id.setting_vertical_mirror_tv).enable(true);
                        }

                        // Cancel buttons follow whether the speak queue's per-axis sets have any
                        // entry, as in initMirrorButtonState.
                        $.id(R.id.setting_cancel_vertical_mirror_tv).enable(
                                !iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().isEmpty());
                        $.id(R.id.setting_cancel_horizontal_mirror_tv).enable(
                                !iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().isEmpty());
                    }

                    // Stored only after the comparisons above, so the next emission is compared
                    // with this one.
                    lastMirrorModeModel = lpMirrorModeModel;
                }));
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated without a parent; the returned view becomes the window content through
        // BaseWindow.
        View root = LayoutInflater.from(context).inflate(R.layout.bjy_group_setting, null);
        root.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        ShadowUtil.setViewBoundShadow(root);
        return root;
    }

    /**
     * setEnableState rewrites the text color of all five buttons, including the selected one. The
     * final call repaints lastResolutionType with the positive text color and the shared drawable,
     * so the highlight survives.
     */
    private void showResolutionEnableState(boolean enable) {
        setEnableState($.id(R.id.tv_resolution_1080).view(), enable);
        setEnableState($.id(R.id.tv_resolution_720).view(), enable);
        setEnableState($.id(R.id.tv_resolution_high).view(), enable);
        setEnableState($.id(R.id.tv_resolution_360).view(), enable);
        setEnableState($.id(R.id.tv_resolution_low).view(), enable);
        setResolutionDrawable(lastResolutionType, resolutionDrawable, ThemeDataUtil.getColorFromThemeConfigByAttrId(
                context, R.attr.base_theme_dialog_positive_text_color));
    }

    private void setEnableState(TextView textView, boolean enable) {
        textView.setTextColor(enable ? ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color)
                : ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
        textView.setEnabled(enable);
        // Set once per button with the same value, so the result is 255 when enabled and 128 when
        // disabled.
        resolutionDrawable.setAlpha(enable ? 255 : 128);
    }

    /**
     * Hides every button above the given maximum. For example, HIGH hides 1080 and 720, leaving
     * high, 360 and low. LOW and any unlisted type fall to default, which leaves only low.
     */
    private void showResolutions(LPConstants.LPResolutionType type) {
        switch (type) {
            case _1080:
                break;
            case _720:
                $.id(R.id.tv_resolution_1080).gone();
                break;
            case HIGH:
                $.id(R.id.tv_resolution_1080).gone();
                $.id(R.id.tv_resolution_720).gone();
                break;
            case _360:
                $.id(R.id.tv_resolution_1080).gone();
                $.id(R.id.tv_resolution_720).gone();
                $.id(R.id.tv_resolution_high).gone();
                break;
            default:
                $.id(R.id.tv_resolution_1080).gone();
                $.id(R.id.tv_resolution_720).gone();
                $.id(R.id.tv_resolution_high).gone();
                $.id(R.id.tv_resolution_360).gone();
                break;
        }
    }

    /**
     * The old button is cleared first with a null background and the main text color, and then the
     * new one is painted. With this order, passing the already-selected type still ends with it
     * highlighted. lastResolutionType is updated last so the clear step sees the old value.
     */
    private void switchDefinition(LPConstants.LPResolutionType lpResolutionType) {
        setResolutionDrawable(lastResolutionType, null,
                ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        setResolutionDrawable(lpResolutionType, resolutionDrawable, ThemeDataUtil.getColorFromThemeConfigByAttrId(
                context, R.attr.base_theme_dialog_positive_text_color));
        lastResolutionType = lpResolutionType;
    }

    /**
     * Maps a type to its button and applies the background and text color. Types without a case
     * are painted on the low button.
     */
    private void setResolutionDrawable(LPConstants.LPResolutionType type, Drawable drawable, int textColor) {
        switch (type) {
            case LOW:
                $.id(R.id.tv_resolution_low).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_low).view()).setTextColor(textColor);
                break;
            case _360:
                $.id(R.id.tv_resolution_360).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_360).view()).setTextColor(textColor);
                break;
            case HIGH:
                $.id(R.id.tv_resolution_high).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_high).view()).setTextColor(textColor);
                break;
            case _720:
                $.id(R.id.tv_resolution_720).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_720).view()).setTextColor(textColor);
                break;
            case _1080:
                $.id(R.id.tv_resolution_1080).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_1080).view()).setTextColor(textColor);
                break;
            default:
                $.id(R.id.tv_resolution_low).view().setBackground(drawable);
                ((TextView) $.id(R.id.tv_resolution_low).view()).setTextColor(textColor);
                break;
        }
    }

    /**
     * Hides the room section and both mirror groups. It does not touch the resolution or PPT
     * controls.
     */
    public void setStudentSetting() {
        $.id(R.id.setting_room).view().setVisibility(View.GONE);
        setHorizontalMirrorViewVisible(View.GONE);
        setVerticalMirrorViewVisible(View.GONE);
    }

    private void setHorizontalMirrorViewVisible(int visibility) {
        $.id(R.id.setting_horizontal_mirror_tip_tv).view().setVisibility(visibility);
        $.id(R.id.setting_horizontal_mirror_tv).view().setVisibility(visibility);
        $.id(R.id.setting_cancel_horizontal_mirror_tv).view().setVisibility(visibility);
    }

    private void setVerticalMirrorViewVisible(int visibility) {
        $.id(R.id.setting_vertical_mirror_tip_tv).view().setVisibility(visibility);
        $.id(R.id.setting_vertical_mirror_tv).view().setVisibility(visibility);
        $.id(R.id.setting_cancel_vertical_mirror_tv).view().setVisibility(visibility);
    }

    /**
     * Each button gets its own StateListDrawable because a drawable's state is set by the view
     * drawing it. Sharing one instance would let one button's enabled state show on the others.
     */
    private void initMirrorButtonState() {
        $.id(R.id.setting_horizontal_mirror_tv).view().setBackground(constructMirrorStateListDrawable());
        $.id(R.id.setting_cancel_horizontal_mirror_tv).view().setBackground(constructMirrorStateListDrawable());
        $.id(R.id.setting_vertical_mirror_tv).view().setBackground(constructMirrorStateListDrawable());
        $.id(R.id.setting_cancel_vertical_mirror_tv).view().setBackground(constructMirrorStateListDrawable());
        // When the partner config turns mirror switching off, the mirror controls and the room
        // section are hidden.
        if (!iRouter.getLiveRoom().getPartnerConfig().enableSwitchMirrorMode) {
            setHorizontalMirrorViewVisible(View.GONE);
            setVerticalMirrorViewVisible(View.GONE);
            $.id(R.id.setting_room).view().setVisibility(View.GONE);
        }

        // A cancel button starts enabled only when that axis's set in the speak queue is
        // non-empty.
        $.id(R.id.setting_cancel_vertical_mirror_tv).enable(
                !iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().isEmpty());
        $.id(R.id.setting_cancel_horizontal_mirror_tv).enable(
                !iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().isEmpty());
    }

    private void initListener() {
        // Closing sends false on the SettingWindow subject rather than dismissing the window here.
        $.id(R.id.setting_close_iv).clicked(view -> iRouter.getSubjectByKey(EventKey.SettingWindow).onNext(false))
                .id(R.id.setting_horizontal_mirror_tv)
                .clicked(view -> {
                    // The buttons are toggled locally before the request. The vertical argument
                    // keeps the current vertical state by checking whether the current user's
                    // number is in the vertical set. For example, a user already in that set who
                    // turns on horizontal sends requestMirrorMode(true, true).
                    $.id(R.id.setting_horizontal_mirror_tv).enable(false);
                    $.id(R.id.setting_cancel_horizontal_mirror_tv).enable(true);
                    iRouter.getLiveRoom().requestMirrorMode(true,
                            iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().contains(
                                    iRouter.getLiveRoom().getCurrentUser().getNumber()));
                    iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getResources().getString(R.string.bjy_group_open_horizontal_mirror_mode_tip));
                })
                .id(R.id.setting_cancel_horizontal_mirror_tv)
                .clicked(view -> {
                    $.id(R.id.setting_horizontal_mirror_tv).enable(true);
                    $.id(R.id.setting_cancel_horizontal_mirror_tv).enable(false);
                    // Turning horizontal off keeps the vertical state in the same way, so only the
                    // first argument changes.
                    iRouter.getLiveRoom().requestMirrorMode(false,
                            iRouter.getLiveRoom().getSpeakQueueVM().getVerticalMirrorModeSet().contains(
                                    iRouter.getLiveRoom().getCurrentUser().getNumber()));
                    iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getResources().getString(R.string.bjy_group_close_horizontal_mirror_mode_tip));
                })
                .id(R.id.setting_vertical_mirror_tv)
                .clicked(view -> {
                    $.id(R.id.setting_vertical_mirror_tv).enable(false);
                    $.id(R.id.setting_cancel_vertical_mirror_tv).enable(true);
                    // The mirror of the horizontal case: the horizontal argument comes from the
                    // horizontal set and the vertical argument is fixed at true.
                    iRouter.getLiveRoom().requestMirrorMode(iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().contains(
                            iRouter.getLiveRoom().getCurrentUser().getNumber()), true);
                    iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getResources().getString(R.string.bjy_group_open_vertical_mirror_mode_tip));
                })
                .id(R.id.setting_cancel_vertical_mirror_tv)
                .clicked(view -> {
                    $.id(R.id.setting_vertical_mirror_tv).enable(true);
                    $.id(R.id.setting_cancel_vertical_mirror_tv).enable(false);
                    // Sends false for vertical and keeps the horizontal membership as the first
                    // argument.
                    iRouter.getLiveRoom().requestMirrorMode(iRouter.getLiveRoom().getSpeakQueueVM().getHorizontalMirrorModeSet().contains(
                            iRouter.getLiveRoom().getCurrentUser().getNumber()), false);
                    iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getResources().getString(R.string.bjy_group_close_vertical_mirror_mode_tip));
                })
                .id(R.id.tv_resolution_low)
                .clicked(view -> {
                    // A click on the already-selected resolution does nothing, which avoids a
                    // redundant capture change.
                    if (lastResolutionType == LPConstants.LPResolutionType.LOW) {
                        return;
                    }
                    iRouter.getLiveRoom().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.LOW);
                    // The highlight follows what the recorder reports after the request, not the
                    // requested type. If the recorder keeps a different value, that value is what
                    // gets highlighted.
                    switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
                })
                .id(R.id.tv_resolution_360)
                .clicked(view -> {
                    if (lastResolutionType == LPConstants.LPResolutionType._360) {
                        return;
                    }
                    iRouter.getLiveRoom().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType._360);
                    // Same pattern as low: set the capture definition, then repaint from the
                    // recorder's reported value.
                    switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
                })
                .id(R.id.tv_resolution_high)
                .clicked(view -> {
                    if (lastResolutionType == LPConstants.LPResolutionType.HIGH) {
                        return;
                    }
                    iRouter.getLiveRoom().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH);
                    // Same read-back as the other resolution buttons.
                    switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
                })
                .id(R.id.tv_resolution_720)
                .clicked(view -> {
                    if (lastResolutionType == LPConstants.LPResolutionType._720) {
                        return;
                    }
                    iRouter.getLiveRoom().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType._720);
                    // Same read-back as the other resolution buttons.
                    switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
                })
                .id(R.id.tv_resolution_1080)
                .clicked(view -> {
                    if (lastResolutionType == LPConstants.LPResolutionType._1080) {
                        return;
                    }
                    iRouter.getLiveRoom().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType._1080);
                    // Same read-back as the other resolution buttons.
                    switchDefinition(iRouter.getLiveRoom().getRecorder().getVideoDefinition());
                });
    }

    /**
     * Enabled buttons use the product color and disabled ones use the negative color from
     * resources, both with 16dp corners. The two state sets are disjoint, so exactly one drawable
     * matches.
     */
    private StateListDrawable constructMirrorStateListDrawable() {
        StateListDrawable bg = new StateListDrawable();
        Drawable enabledDrawable = new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
                R.attr.base_theme_live_product_color))
                .cornerRadius(DisplayUtils.dip2px(context, 16))
                .build();
        Drawable disabledDrawable = new DrawableBuilder().solidColor(context.getResources().getColor(R.color.bjy_group_setting_negative_color))
                .cornerRadius(DisplayUtils.dip2px(context, 16)).build();
        bg.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        return bg;
    }
}
