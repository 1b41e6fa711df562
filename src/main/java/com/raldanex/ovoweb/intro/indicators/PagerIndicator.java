/*
 * Draws one dot per adapter page in cells four radii wide, centred horizontally. It redraws when
 * the bound pager changes page or its adapter reports a data change. setViewPager must run once
 * the pager has an adapter; until then the view measures to zero width and draws nothing.
 */
package com.raldanex.ovoweb.intro.indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one a page, the current page's dot filled.
 */
public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius of 4 dp, converted to pixels.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The width depends on the page count, so a data change needs a new measure as
                // well as a redraw.
                requestLayout();
                invalidate();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager == null ? 0 : pager.getAdapter().getCount();
        // Each dot gets a square cell two diameters wide: at density 2 the radius is 8 px, so five
        // pages ask for 160 × 32.
        setMeasuredDimension(resolveSize((int) (radius * 4 * count), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // Centre of the first cell: a 200 px wide view with those five dots starts at (200 - 160)
        // / 2 + 16 = 36.
        float x = (getWidth() - radius * 4 * count) / 2 + radius * 2;
        for (int i = 0; i < count; i++) {
            boolean selected = i == pager.getCurrentItem();
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(x + i * radius * 4, getHeight() / 2f, selected ? radius : radius * 0.8f, paint);
        }
    }
}
