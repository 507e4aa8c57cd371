/*
 * Draws one extra view over a ListView's top edge. After the rows are drawn, dispatchDraw asks the
 * adapter about the first visible adapter position and lets it fill the header. It then shifts the
 * header up by as much as the next section's first row overlaps it and draws it on top. The header
 * is never added as a child; onMeasure and onLayout size and place it by hand.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the first visible section drawn on its top edge. When the
 * next section comes up, its first row pushes the pinned header out. The adapter tells the
 * sections through PinnedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * GONE with nothing to pin, PUSHED_UP when position is the last row of its section.
         */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private PinnedHeaderAdapter mAdapter;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedHeaderAdapter turns the pinned header off.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so it can be as wide as the list.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Subtracts the list's header views to get an adapter position. While one of those is
        // still the first visible row, the value is negative and nothing is pinned.
        configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    private void configureHeaderView(int position) {
        // Reset on every draw, so each early return below hides the header for this frame.
        mHeaderVisible = false;
        if (mHeaderView == null || mAdapter == null || position < 0) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        if (state == PinnedHeaderAdapter.PINNED_HEADER_GONE) {
            return;
        }
        int headerHeight = mHeaderView.getHeight();
        int y = 0;
        View firstView = getChildAt(0);
        if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && firstView != null
                && firstView.getBottom() < headerHeight) {
            // With a 40 px header and the first row ending at 25 px, y is -15, so the header is
            // drawn 15 px above the top, pushed by the next section.
            y = firstView.getBottom() - headerHeight;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position);
        // Lays the header out again only when its top has moved, keeping steady frames cheap.
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
        }
        mHeaderVisible = true;
    }
}
