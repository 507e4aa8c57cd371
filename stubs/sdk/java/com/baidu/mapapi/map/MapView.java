// Stand-in for the Baidu map SDK's MapView (the SDK is served by no registry; a map renderer is
// not rebuilt). A plain ViewGroup: it draws its overlays flat on a plain background, places the
// shown InfoWindow's view above its point, pans on a drag and passes a tap to BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 800;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here; the real MapView needs this call from the activity to resume its rendering.
     */
    public void onResume() {
    }

    /**
     * Empty here; the real MapView needs this call from the activity to pause its rendering.
     */
    public void onPause() {
    }

    /**
     * Only hides the info window and drops the overlays; the real MapView frees its map engine
     * here.
     */
    public void onDestroy() {
        map.hideInfoWindow();
        map.overlays.clear();
    }

    int widthOrDefault() {
        return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
    }

    int heightOrDefault() {
        return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
    }

    /** The screen rectangle of a marker's icon, or null when it has none. */
    RectF iconRect(Marker marker) {
        Bitmap icon = marker.icon == null ? null : marker.icon.resolve(getResources());
        if (icon == null || marker.getPosition() == null) {
            return null;
        }
        MarkerOptions o = (MarkerOptions) marker.options;
        PointF p = map.toScreen(marker.getPosition());
        float left = p.x - o.anchorX * icon.getWidth();
        float top = p.y - o.anchorY * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(DEFAULT_WIDTH, widthMeasureSpec), getDefaultSize(DEFAULT_HEIGHT, heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (map.infoWindow != null && child == map.infoWindow.view) {
                PointF p = map.toScreen(map.infoWindow.position);
                int left = Math.round(p.x - w / 2f);
                int top = Math.round(p.y) + map.infoWindow.yOffset - h;
                child.layout(left, top, left + w, top + h);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        List<Overlay> sorted = new ArrayList<>(map.overlays);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.options.zIndex, b.options.zIndex));
        for (Overlay overlay : sorted) {
            paint.reset();
            paint.setAntiAlias(true);
            if (overlay instanceof Marker) {
                RectF rect = iconRect((Marker) overlay);
                if (rect != null) {
                    canvas.drawBitmap(((Marker) overlay).icon.resolve(getResources()), null, rect, paint);
                }
            } else if (overlay.options instanceof PolylineOptions) {
                PolylineOptions o = (PolylineOptions) overlay.options;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(o.width);
                paint.setColor(o.color);
                if (o.dottedLine) {
                    paint.setPathEffect(new DashPathEffect(new float[]{o.width * 2f, o.width * 2f}, 0));
                }
                for (int i = 1; i < o.points.size(); i++) {
                    PointF a = map.toScreen(o.points.get(i - 1));
                    PointF c = map.toScreen(o.points.get(i));
                    canvas.drawLine(a.x, a.y, c.x, c.y, paint);
                }
            } else if (overlay.options instanceof TextOptions) {
                TextOptions o = (TextOptions) overlay.options;
                if (o.text != null && o.position != null) {
                    paint.setColor(o.fontColor);
                    paint.setTextSize(o.fontSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    PointF p = map.toScreen(o.position);
                    canvas.drawText(o.text, p.x, p.y, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        // Only one-finger drags and taps are handled, so there is no pinch zoom as the real
        // MapView has.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.fireStart();
                }
                if (dragging) {
                    map.panBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.fireFinish();
                } else {
                    map.tap(x, y);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.fireFinish();
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
