/*
 * A view that draws a switch from two images and toggles on tap. setImageResource loads both
 * drawables and asks for a new layout. onMeasure sizes the view to the background image. onDraw
 * stretches the background over the view and places the thumb at one end. performClick flips the
 * state, redraws and notifies the listener.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a background image with a round thumb drawn at its right end when on and its left end
 * when off. A tap flips the state and reports the new state to the OnSwitchListener; the caller
 * changes the background image for the new state with setImageResource.
 */
public class MySwitchButton extends View {

    private Drawable mSwitchBackground;
    private Drawable mThumb;
    /**
     * The switch starts off, so the thumb is drawn at the left until the state is set otherwise.
     */
    private boolean mSwitchOn = false;
    private OnSwitchListener mOnSwitchListener;

    public MySwitchButton(Context context) {
        super(context);
        // The view must be clickable so that a tap reaches performClick through View's touch
        // handling.
        setClickable(true);
    }

    public MySwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public MySwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /**
     * @param backgroundResId 开关背景（开/关两种状态各一张图）
     * @param thumbResId      圆形滑块
     */
    public void setImageResource(int backgroundResId, int thumbResId) {
        mSwitchBackground = getResources().getDrawable(backgroundResId);
        mThumb = getResources().getDrawable(thumbResId);
        // requestLayout is needed because a new background can change the wrap_content size.
        // invalidate redraws the view with the new images.
        requestLayout();
        invalidate();
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setSwitchState(boolean switchOn) {
        mSwitchOn = switchOn;
        // No requestLayout here, because the state changes only where the thumb is drawn, not the
        // view's size.
        invalidate();
    }

    public void setOnSwitchStateListener(OnSwitchListener onSwitchListener) {
        mOnSwitchListener = onSwitchListener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onSwitched receives the new value.
        mSwitchOn = !mSwitchOn;
        invalidate();
        if (mOnSwitchListener != null) {
            mOnSwitchListener.onSwitched(mSwitchOn);
        }
        return super.performClick();
    }

    /**
     * With wrap_content the size is the background image's own size (51x31dp before an image is
     * set).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = mSwitchBackground != null ? mSwitchBackground.getIntrinsicWidth() : (int) (51 * density + 0.5f);
        int height = mSwitchBackground != null ? mSwitchBackground.getIntrinsicHeight() : (int) (31 * density + 0.5f);
        // resolveSize keeps an exact size from the layout, and an AT_MOST limit caps the image
        // size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mSwitchBackground != null) {
            mSwitchBackground.setBounds(0, 0, width, height);
            mSwitchBackground.draw(canvas);
        }
        if (mThumb != null) {
            // The thumb is as tall as the switch and keeps its own proportions.
            int thumbWidth = mThumb.getIntrinsicHeight() > 0
                    ? mThumb.getIntrinsicWidth() * height / mThumb.getIntrinsicHeight() : height;
            // When on, the thumb's right edge meets the view's right edge. A width of 153 and a
            // thumb of 93 put its left edge at 60.
            int left = mSwitchOn ? width - thumbWidth : 0;
            mThumb.setBounds(left, 0, left + thumbWidth, height);
            mThumb.draw(canvas);
        }
    }
}
