// Stand-in for MPAndroidChart's PieChart (the library is served by no registry; a chart renderer
// is not rebuilt). A plain View: it keeps what it is given and draws the slices in their colours
// from the rotation angle, the hole, each non-empty formatted value and the centre text; no
// animation, touch, legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private String centerText;
    private String description;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    /**
     * Only stored here: onDraw always draws the raw values, whereas MPAndroidChart shows each
     * slice as a percentage of the total when this is on.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /**
     * Only redraws at once, ignoring the duration and easing, whereas MPAndroidChart animates the
     * slices in along Y.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /**
     * Only stored, like the highlight flag below: this View handles no touch, so it never rotates
     * or highlights, unlike MPAndroidChart.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Does nothing here, whereas MPAndroidChart highlights the given slices and redraws.
     */
    public void highlightValues(Highlight[] highlights) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12f, radius / 4));
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            float total = 0;
            for (PieEntry entry : entries) {
                total += entry.getY();
            }
            float angle = rotationAngle;
            for (int i = 0; total > 0 && i < entries.size(); i++) {
                float sweep = 360f * entries.get(i).getY() / total;
                List<Integer> colors = set.getColors();
                paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawArc(box, angle, Math.max(0, sweep - set.getSliceSpace()), true, paint);
                String label = data.getValueFormatter() == null ? String.valueOf(entries.get(i).getY())
                        : data.getValueFormatter().getFormattedValue(entries.get(i).getY(), entries.get(i), 0, null);
                if (label != null && !label.isEmpty()) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(label, cx + (float) Math.cos(mid) * radius * 0.8f,
                            cy + (float) Math.sin(mid) * radius * 0.8f, paint);
                }
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (centerText != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(centerText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
