/*
 * Each frame writes a new bottom margin into the view's own LinearLayout.LayoutParams object and
 * requests layout. The parent then gives the view more or less space as the animation runs.
 */
package com.galbevio.icity.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out below its siblings by animating its bottom margin between minus its
 * height (collapsed) and 0 (expanded). The view needs LinearLayout params. Type 0 expands and
 * ends VISIBLE with margin 0; type 1 collapses and ends GONE with margin -height, the state that
 * LineListAdapter.updateExpandable restores.
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View mAnimatedView;
    private final LinearLayout.LayoutParams mLayoutParams;
    private final int mEndHeight;
    private final int mType;

    public ExpandCollapseAnimation(View view, int type) {
        mAnimatedView = view;
        mType = type;
        // Throws ClassCastException unless the params are LinearLayout ones. The same params
        // object is changed in place later, so no setLayoutParams call is needed.
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // When the height is still 0, the view is measured at the parent's exact width with
        // unspecified height, which gives the height it wants at that width.
        if (view.getMeasuredHeight() == 0 && view.getParent() instanceof View) {
            // A view that has been GONE since it was inflated was never measured.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        mEndHeight = view.getMeasuredHeight();
        if (mType == EXPAND) {
            // Starts fully hidden before the first frame, so expanding does not flash the whole
            // view.
            mLayoutParams.bottomMargin = -mEndHeight;
            view.setVisibility(View.VISIBLE);
        } else {
            mLayoutParams.bottomMargin = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (mType == EXPAND) {
                // For a 200 px view at time 0.25, expanding gives -200 + 50 = -150 and collapsing
                // gives -50.
                mLayoutParams.bottomMargin = -mEndHeight + (int) (mEndHeight * interpolatedTime);
            } else {
                mLayoutParams.bottomMargin = -(int) (mEndHeight * interpolatedTime);
            }
        } else if (mType == EXPAND) {
            // The last frame sets the exact end margin instead of relying on the rounded
            // interpolation.
            mLayoutParams.bottomMargin = 0;
        } else {
            mLayoutParams.bottomMargin = -mEndHeight;
            mAnimatedView.setVisibility(View.GONE);
        }
        mAnimatedView.requestLayout();
    }
}
