package com.valmelia.booking.lib.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pushes the footer row of a HasStickyFooter adapter down to the bottom of the list when the rows
 * above it do not fill the list. A longer list shows the footer right after its last row.
 */
public class StickyFooterItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof HasStickyFooter) || !((HasStickyFooter) adapter).hasStickyFooter()
                || parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The rows above are laid out before the footer, so their heights are known here. When
        // they fill the list the footer is not reached before scrolling and no offset results.
        int rowsHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != view) {
                rowsHeight += layoutManager.getDecoratedMeasuredHeight(child);
            }
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int freeSpace = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()
                - rowsHeight - view.getMeasuredHeight();
        outRect.top = Math.max(0, freeSpace);
    }
}
