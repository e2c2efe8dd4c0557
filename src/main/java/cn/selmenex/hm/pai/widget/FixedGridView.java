/*
 * A grid that reports the full height of its content rather than a single row's, by replacing the
 * height spec before GridView measures.
 */
package cn.selmenex.hm.pai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a ScrollView, where a plain GridView
 * would show only about one row. It does not scroll by itself.
 */
public class FixedGridView extends GridView {

    public FixedGridView(Context context) {
        super(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two leaves room for the two mode bits of a MeasureSpec. The width spec
        // passes through unchanged, so the column count still follows the parent's width.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
