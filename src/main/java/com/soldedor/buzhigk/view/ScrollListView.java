/*
 * Lets a ListView sit inside a parent that gives it unlimited height, such as a ScrollView. The
 * list then takes the full height of all its rows and leaves scrolling to the parent.
 */
package com.soldedor.buzhigk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里（高度不受限）的 ListView：量出全部行的高度，不自己滚动；别处照常滚动。
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ScrollView measures its child with UNSPECIFIED height, and ListView then reports only
        // about one row's height; AT_MOST with a huge bound makes it add up every row instead.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Shifting by 2 keeps the size within the 30 bits MeasureSpec keeps for size, so it
            // cannot run into the mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
