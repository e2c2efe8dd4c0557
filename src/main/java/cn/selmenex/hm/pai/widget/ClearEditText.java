/*
 * Adds a tap-to-clear icon to an EditText by swapping the right compound drawable in and out. init
 * picks the icon once. After that, visibility is recomputed on every text change and every focus
 * change. onTouchEvent clears the text when a finger lifts inside the icon's horizontal span.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: a clear icon shows at the right end while the field has focus and text, and
 * a tap on it empties the field. The icon is the layout's drawableRight if it gives one.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right one. setClearIconVisible leaves the left,
        // top and bottom drawables as they are.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The fallback icon is 20dp square, which is 40px at density 2.0. setCompoundDrawables
            // draws nothing unless the drawable already has bounds.
            int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
            mClearDrawable.setBounds(0, 0, size, size);
        } else if (mClearDrawable.getBounds().isEmpty()) {
            // Gives the layout's icon its own intrinsic size when it arrives with empty bounds.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // Hides the icon at once when the field starts without focus or without text.
        isVisibile();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isVisibile();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据是否有焦点和内容，设置清除按钮是否可见
     */
    public void isVisibile() {
        setClearIconVisible(hasFocus() && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        isVisibile();
    }

    /**
     * A tap that ends on the clear icon empties the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the current right drawable means taps clear nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The icon's span runs from the inner right edge back by the icon's width. With a
            // 300px view, 20px right padding and a 40px icon, a lift at any x from 240 to 280
            // clears the field.
            int left = right - mClearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
