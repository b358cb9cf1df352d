/*
 * Draws a bar under a row of tabs and moves it as the pages scroll. setScroll finds the tab row,
 * which is the sibling just before this view in the same parent. It works out the bar's edges in
 * the parent's coordinates by blending the current tab's edges with the next tab's, stores them,
 * and invalidates. onDraw then shifts those edges into the view's own coordinates.
 */
package com.soldedor.buzhigk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签下的滑动指示条。标签行是布局里紧挨在它前面的那个 ViewGroup（标签个数随数据而定），
 * 指示条跟着翻页从第 position 个标签滑向下一个。
 */
public class TabView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Edges in the parent's coordinates. Both are 0 until setScroll first succeeds, so the bar
     * starts with zero width.
     */
    private float left, right;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF0000);
    }

    public void setScroll(int position, float positionOffset) {
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        // Without a ViewGroup just before this view there is no tab row, and the call changes
        // nothing.
        if (index < 1 || !(parent.getChildAt(index - 1) instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabs = (ViewGroup) parent.getChildAt(index - 1);
        View tab = tabs.getChildAt(position);
        // A position past the last tab leaves the bar where it was.
        if (tab == null) {
            return;
        }
        View next = tabs.getChildAt(position + 1);
        // On the last tab there is no next tab, so the bar stays on that tab whatever the offset.
        if (next == null) {
            next = tab;
        }
        // tab.getLeft() is relative to the tab row, so tabs.getLeft() is added to bring it into
        // parent coordinates. Example: tabs at 0, tab spans 0–100, next spans 100–200, offset 0.5
        // gives left 50 and right 150.
        left = tabs.getLeft() + tab.getLeft() + (next.getLeft() - tab.getLeft()) * positionOffset;
        right = tabs.getLeft() + tab.getRight() + (next.getRight() - tab.getRight()) * positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting this view's own left turns the parent-coordinate edges into canvas
        // coordinates. The bar fills the whole height.
        canvas.drawRect(left - getLeft(), 0, right - getLeft(), getHeight(), paint);
    }
}
