/*
 * Image button for the answer race whose picture follows a RobButtonState, and which can be moved
 * to a random spot inside a FrameLayout parent.
 */
package com.baijiayun.groupclassui.window.toolbox.responder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.liveuibase.utils.DisplayUtils;

import java.util.Random;

public class ResponderRobButton extends AppCompatImageView {

    public ResponderRobButton(Context context) {
        super(context);
    }

    /**
     * Side length in pixels, used for both width and height; it stays 0 until setDefaultSize
     * converts a dp value.
     */
    private int widthAndHeight;

    public void setDefaultSize(int defaultSize){
        widthAndHeight = DisplayUtils.dip2px(getContext(),defaultSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always reports a square of widthAndHeight, so
        // setDefaultSize must be called before layout.
        setMeasuredDimension(widthAndHeight, widthAndHeight);
    }

    public void changeRobButtonStatus(RobButtonState newState){
        switch (newState){
            case NORMAL:
                setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_responder_rob_normal));
                break;
            case READY_TO_SUBMIT:
                setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_responder_rob_submit));
                break;
            case ROBED:
                setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_responder_rob_win));
                break;
            case ROB_FAIL:
                setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_responder_rob_lose));
                break;
            default:break;
        }
    }

    /**
     * Needs FrameLayout.LayoutParams to be set already. adjustView must be laid out and larger
     * than the button on both axes, because Random.nextInt throws for a bound of zero or less. A
     * 400 px wide container and a 100 px button give a left margin from 0 to 299, which keeps the
     * button inside the container.
     */
    public void changePositionRandom(View adjustView){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        Random random = new Random();
        layoutParams.leftMargin = random.nextInt(adjustView.getWidth() - widthAndHeight);
        layoutParams.topMargin = random.nextInt(adjustView.getHeight() - widthAndHeight);
        setLayoutParams(layoutParams);
    }
    public enum RobButtonState {
        NORMAL,//正常
        ROBED,//抢答成功
        READY_TO_SUBMIT,//准备提交
        ROB_FAIL//抢答失败
    }
}
