/*
 * Collects view helpers: null-tolerant visibility setters, a widened touch area, height animations
 * that write layout params frame by frame, a list scroll that bypasses its listener, and small
 * bitmaps for dots and icons. The singleton instance exists only for the two instance
 * drawDoubleCircle methods.
 */
package com.galbevio.icity.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;

/**
 * View helpers: visibility, height animations and the small bitmaps drawn for map and list dots.
 */
public final class ViewUtils {

    /**
     * Milliseconds. It is shared by the height animations and the list scroll, whose restore step
     * waits twice this long.
     */
    private static final int ANIMATION_DURATION = 300;

    private static ViewUtils instance;

    private ViewUtils() {
    }

    public static synchronized ViewUtils getInstance() {
        if (instance == null) {
            instance = new ViewUtils();
        }
        return instance;
    }

    /**
     * GONE when gone is true, else VISIBLE; a null view is ignored.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * INVISIBLE when invisible is true, else VISIBLE; a null view is ignored.
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Widens the touch area of the view by the given amounts in dp, through its parent.
     */
    public static void increaseHitRectBy(final int top, final int left, final int bottom, final int right, final View view) {
        // The touch delegate lives on the parent, and a parent holds only one delegate, so a
        // second call for a sibling replaces the first.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so that the hit rectangle is read after the parent's next layout pass has placed
        // the view.
        parent.post(new Runnable() {
            @Override
            public void run() {
                float density = view.getResources().getDisplayMetrics().density;
                Rect rect = new Rect();
                view.getHitRect(rect);
                // dp are turned into pixels by density; 10 dp at density 2 widens the area by 20
                // px.
                rect.top -= (int) (top * density);
                rect.left -= (int) (left * density);
                rect.bottom += (int) (bottom * density);
                rect.right += (int) (right * density);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Shows the view and animates its height from one value to the other, in pixels.
     */
    public static void expand(View view, int from, int to) {
        animateHeight(view, from, to, null);
    }

    /**
     * Animates the view's height down to 0, then hides it.
     */
    public static void collapse(final View view) {
        // Starts from the current measured height. Afterwards the layout height stays 0, so a
        // later expand must be given the target height.
        animateHeight(view, view.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Animates the view's height from one value to the other, in pixels, then calls the callback.
     */
    public static void collapse(View view, int from, int to, final Handler.Callback callback) {
        animateHeight(view, from, to, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The callback receives an empty Message; only the call itself signals the
                    // end.
                    callback.handleMessage(Message.obtain());
                }
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, final Runnable onEnd) {
        // Made visible first so that a view that was GONE can be expanded from 0.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame writes the height back through setLayoutParams, which requests a new
                // layout.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Scrolls the list until the item is at its top. The list's scroll listener is detached while
     * the list scrolls and set to the given one afterwards, so this scroll does not reach it.
     */
    public static void smoothScrollToPositionFromTop(final ListView listView, final int position, final AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(null);
        // The smooth scroll can stop short or be interrupted. Waiting twice the duration and then
        // snapping with setSelectionFromTop ensures the item ends at the top.
        listView.smoothScrollToPositionFromTop(position, 0, ANIMATION_DURATION);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, 0);
                // Reattached only after the snap, so neither scroll reaches the listener.
                listView.setOnScrollListener(listener);
            }
        }, ANIMATION_DURATION * 2);
    }

    /**
     * A filled circle of the given diameter in pixels.
     */
    public static Bitmap drawCircle(int color, int diameter) {
        // Kept at 1 px or more because Bitmap.createBitmap rejects a zero size.
        int size = Math.max(diameter, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Centre and radius are both half the size, so the circle touches all four edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /**
     * A station dot: a circle of the given radius in pixels, with an inner circle of innerColor and
     * innerRadius drawn on it when innerRadius is above 0.
     */
    public Bitmap drawDoubleCircle(int color, int radius, int innerColor, int innerRadius) {
        // With radius 10 and innerRadius 5, this gives a 20 px bitmap with the inner circle
        // centred at (10, 10).
        Bitmap bitmap = drawCircle(color, radius * 2);
        if (innerRadius > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(innerColor);
            canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, innerRadius, paint);
        }
        return bitmap;
    }

    /**
     * A station dot of the list's dot size: a ring with a white centre when hollow, else filled.
     */
    public Bitmap drawDoubleCircle(int color, boolean hollow) {
        // The dimension plus 4 px; a dimension of 8 gives a radius of 12, a 24 px bitmap and, when
        // hollow, a white centre of radius 6.
        int radius = BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dot_radius_in_map_list) + 4;
        return drawDoubleCircle(color, radius, Color.WHITE, hollow ? radius / 2 : 0);
    }

    /**
     * The background with the icon drawn centred on it in the tint colour.
     */
    public static Bitmap tintBitmapWithBackground(Bitmap icon, int tintColor, Bitmap background) {
        // The result is as large as the larger of the two bitmaps in each direction, and both are
        // centred on it.
        int width = Math.max(icon.getWidth(), background.getWidth());
        int height = Math.max(icon.getHeight(), background.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, (width - background.getWidth()) / 2f, (height - background.getHeight()) / 2f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the icon's alpha but replaces its colours with the tint, so only the shape
        // survives.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, (height - icon.getHeight()) / 2f, paint);
        return result;
    }

    /**
     * Renders a view that need not be attached: it is measured at its wanted size and laid out
     * first.
     */
    public static Bitmap loadBitmapFromView(View view) {
        // UNSPECIFIED lets the view choose its own size without a parent's limits.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // At least 1 px, because createBitmap rejects zero, for example when an empty view
        // measures 0.
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        // Layout must run before draw; a detached view has never been laid out.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
