/*
 * Makes header rows ignore the list's touch handling. On each ACTION_DOWN it records in
 * mTouchOnHeader whether the gesture began on a header that is not in mDividerHeaders. Until the
 * next ACTION_DOWN, both onInterceptTouchEvent and onTouchEvent then return false.
 */
package com.galbevio.icity.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView laid over a map whose header rows leave their touches alone: a gesture that starts
 * on a header view is never taken over by the list's scrolling, so the header (or the map under
 * the list, when the header does not handle it) gets the whole gesture. Headers added with
 * addHeaderViewDivider belong to the list part and scroll it like ordinary rows.
 */
public class HeaderUntouchableListView extends ListView {

    /**
     * Header views registered through addHeaderViewDivider; they are compared by identity against
     * the attached children.
     */
    private final List<View> mDividerHeaders = new ArrayList<>();
    /**
     * Holds for the whole gesture, because only ACTION_DOWN sets it; later move and up events
     * reuse the decision.
     */
    private boolean mTouchOnHeader;

    public HeaderUntouchableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderViewDivider(View v, Object data, boolean isSelectable) {
        addHeaderView(v, data, isSelectable);
        mDividerHeaders.add(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // pointToPosition gives an adapter position, and headers take the lowest positions.
            // With two headers, position 0 or 1 is a header.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // getChildAt takes a child index, so the first visible position is subtracted. For
            // example, position 1 with first visible 0 gives child 1.
            mTouchOnHeader = position != INVALID_POSITION && position < getHeaderViewsCount()
                    && !mDividerHeaders.contains(getChildAt(position - getFirstVisiblePosition()));
        }
        // Once the gesture starts on a header, the list never steals it for scrolling, even when
        // the finger moves far.
        return !mTouchOnHeader && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN tells the parent the list did not consume the gesture, so
        // the view beneath can handle it.
        return !mTouchOnHeader && super.onTouchEvent(ev);
    }
}
