/*
 * Draws page dots for a ViewPager. setViewPager subscribes to page changes and reads the current
 * item, onMeasure sizes the view to one slot per adapter page, and onDraw centres the row and
 * fills the selected dot. Only onPageSelected changes the current page, so the filled dot jumps
 * between pages rather than sliding during a drag. The colour and stroke setters only change
 * paints and redraw, while a radius change also triggers a new measure.
 */
package com.share.symplifitrade.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the pager's adapter, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels; the default of 3 gives slots 9 pixels wide.
     */
    private float mRadius = 3;
    private ViewPager mViewPager;
    /**
     * Index of the filled circle, set from the pager when it is attached and on each selection.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Reading the current item starts the indicator on the pager's page. requestLayout is
        // needed because the page count sets the width.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or adapter yet, the view measures and draws as zero circles.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each circle sits in a slot three radii wide; the row is centred.
        int count = getCount();
        float slot = 3 * mRadius;
        // Example: width 100, no padding, 4 pages and radius 3 give a slot of 9 and a row of 36.
        // Then left = (100 - 36) / 2 = 32, and the centres fall at 36.5, 45.5, 54.5 and 63.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * slot) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * slot + slot / 2;
            // The fill is drawn before the stroke so the outline stays on top of the filled
            // circle.
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            }
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is exactly the row of slots plus padding, and the height is one
        // diameter plus the stroke width, both rounded up. resolveSize then lets the parent's spec
        // cap or override them.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
