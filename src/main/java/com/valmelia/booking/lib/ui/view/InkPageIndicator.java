/*
 * Draws one dot per page of an attached ViewPager, sized from dp constants and coloured with the
 * accent colour. setViewPager hooks into the pager's adapter and page changes: a data change
 * remeasures and redraws, while a page change only redraws. onMeasure and onDraw both read the
 * page count from the pager's current adapter, which is zero without a pager or adapter, and
 * onDraw draws the dot of the pager's current item solid.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.Utilities;

/**
 * A row of dots, one per page of the pager, with the current page's dot solid and the others
 * faded.
 */
public class InkPageIndicator extends View {

    private static final float DOT_DIAMETER_DP = 8f;
    private static final float DOT_GAP_DP = 8f;
    /**
     * Alpha, 0x60 out of 255, for the dots of pages other than the current one.
     */
    private static final int FADED_ALPHA = 0x60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotDiameter;
    private final int dotGap;
    private final int dotColor;
    private ViewPager viewPager;

    /**
     * Registered on the adapter so that a change in the page count resizes the row as well as
     * redrawing it.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotColor = ContextCompat.getColor(context, R.color.colorAccent);
        dotDiameter = Utilities.px(context, DOT_DIAMETER_DP);
        dotGap = Utilities.px(context, DOT_GAP_DP);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager's adapter must be set first; its count is watched from here on.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: three pages with 8dp dots and gaps need 3 * 8 + 2 * 8 = 40dp plus padding. With
        // no pages the sum is minus one gap, which Math.max raises to 0.
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, count * dotDiameter + (count - 1) * dotGap);
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter;
        // resolveSize lets an exact or smaller limit from the parent win over the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // count is above zero here, which also means viewPager is set.
        int current = viewPager.getCurrentItem();
        float radius = dotDiameter / 2f;
        // The row is centred in the view.
        float rowWidth = count * dotDiameter + (count - 1) * dotGap;
        // Example: a 100px wide view without padding and a 40px row start the first dot at 30px.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // setColor also resets the alpha, so it comes before the alpha set for each dot.
        paint.setColor(dotColor);
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == current ? 0xFF : FADED_ALPHA);
            // Each dot's centre is one dot plus one gap further right than the one before.
            canvas.drawCircle(left + radius + i * (dotDiameter + dotGap), centerY, radius, paint);
        }
    }
}
