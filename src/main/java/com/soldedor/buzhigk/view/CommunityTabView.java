/*
 * Draws one red bar, 3dp tall, under a row of equal-width tabs and slides it as paging scrolls.
 * init measures each name at an 18dp text size to get a bar width per tab. onMeasure then splits
 * the measured width into equal slots and centres the first bar in slot zero. setScroll takes a
 * page position and a fractional offset, picks a direction by comparing against the previous
 * offset, and interpolates the bar width between the current and next tab's text widths. It then
 * recomputes the bar's left edge and invalidates, and onDraw paints the rectangle at start.
 */
package com.soldedor.buzhigk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.soldedor.buzhigk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommunityTabView extends View {

    private float tabWidth;
    private float tabHeight;

    private Paint tabPaint;

    private String[] names;
    /**
     * Text width of each name, at the same index as names; used as the bar width for that tab.
     */
    private List<Float> tabWidths;

    /**
     * Left x of the bar in pixels.
     */
    private float start;

    /**
     * Width of one tab slot: the measured width divided by the tab count.
     */
    private float single;
    /**
     * Offset from the previous setScroll call, compared with the new one to find the scroll
     * direction.
     */
    private float tempOffset;
    private float tabXPadding;

    private int default_width;
    private int default_height;

    public CommunityTabView(Context context) {
        super(context);
        init(context);
    }

    public CommunityTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommunityTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tabHeight = Utils.dp2px(3.0F);

        tabWidths = new ArrayList<>();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(Utils.dp2px(18.0F));
        for (String name : names) {
            float value = textPaint.measureText(name);
            tabWidths.add(value);
        }

        tabWidth = tabWidths.get(0);

        tabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tabPaint.setColor(0xFFFF0000);
        tabPaint.setStyle(Paint.Style.FILL);

        default_width = Utils.getScreenWidth();
        default_height = (int) tabHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureLength(widthMeasureSpec, default_width);
        int height = measureLength(heightMeasureSpec, default_height);

        setMeasuredDimension(width, height);

        // Centres the first tab's bar in slot zero: a width of 1080px, 3 names and a first width
        // of 200px give (360 - 200) / 2 = 80.
        tabXPadding = ((float) getMeasuredWidth() / names.length - tabWidths.get(0)) / 2;
        start = tabXPadding;
        // The division is done in int before the assignment, so 1000px over 3 tabs gives 333 and
        // the slots may not cover the full width.
        single = getMeasuredWidth() / names.length;
    }

    private int measureLength(int measureSpec, int defaultLength) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST caps the default at the parent's limit; for width the default is the
                // screen width.
                result = Math.min(size, defaultLength);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultLength;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTab(canvas);
    }

    private void drawTab(Canvas canvas) {
        canvas.drawRect(start, 0, start + tabWidth, tabHeight, tabPaint);
    }

    public void setScroll(int position, float offset) {
        boolean toRight = false;
        boolean toLeft = false;
        // A rising offset means movement toward the next page; the last position is excluded
        // because position + 1 would be out of range there.
        if (tempOffset < offset && offset != 0 && position != names.length - 1) {
            //next page
            toRight = true;
        }
        if (tempOffset > offset && offset != 0 && position != names.length - 1) {
            //pre page
            toLeft = true;
        }
        float present = tabWidths.get(position);
        if (toRight) {
            // Linear interpolation: present 100, next 160 and offset 0.5 give 100 + 0.5 * 60 =
            // 130.
            tabWidth = present + offset * (tabWidths.get(position + 1) - present);
        } else if (toLeft) {
            // Algebraically the same as the toRight formula, written from the next tab's width, so
            // both branches give equal widths for equal offsets.
            tabWidth = tabWidths.get(position + 1) + (1 - offset) * (tabWidths.get(position) - tabWidths.get(position + 1));
        } else {
            // With no direction (offset 0, an unchanged offset, or the last page) the current
            // width is kept, and it falls back to this tab's text width only when it is 0.
            tabWidth = tabWidth == 0 ? present : tabWidth;
        }

        tabXPadding = (single - tabWidth) / 2;
        // Centres the bar in the slot it has slid to: single 360, width 130, position 1 and offset
        // 0.5 give 115 + 180 + 360 = 655.
        start = tabXPadding + single * offset + position * single;
        // Stored so that the next call can compare against it.
        tempOffset = offset;
        invalidate();
    }

}
