// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's calls: a small pie chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws its data set as a ring of slices from the top, clockwise, each in the set's colour for its
 * turn and sized by its share of the sum; the hole holds the centre text, the description sits at
 * the bottom right and the legend, when enabled, along the bottom.
 */
public class PieChart extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final RectF oval = new RectF();
    private PieData data;
    private String description;
    private CharSequence centerText;
    private float centerTextSize = sp(12f);
    private float holeRadius = 50f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextSize(float sizeSp) {
        centerTextSize = sp(sizeSp);
    }

    /**
     * The hole's radius, in percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float smallText = sp(10f);
        float bottom = getHeight() - getPaddingBottom();
        textPaint.setTextSize(smallText);
        textPaint.setColor(Color.BLACK);
        if (description != null && description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), bottom, textPaint);
        }
        // With no data, MPAndroidChart draws its no-data text in the middle of the chart, while
        // this stub draws only the description.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft();
            List<String> labels = data.getXVals();
            for (int i = 0; i < labels.size(); i++) {
                slicePaint.setStyle(Paint.Style.FILL);
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(x, bottom - smallText, x + smallText, bottom, slicePaint);
                x += smallText * 1.5f;
                canvas.drawText(labels.get(i), x, bottom, textPaint);
                x += textPaint.measureText(labels.get(i)) + smallText;
            }
            bottom -= smallText * 2;
        }

        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + bottom) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                bottom - getPaddingTop()) / 2f;
        // The hole is left unpainted, so the view's background shows through it; MPAndroidChart
        // instead fills the hole white by default and draws a translucent circle around it.
        float ring = radius * (1f - holeRadius / 100f);
        float mid = radius - ring / 2f;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);

        float total = 0f;
        for (Entry e : entries) {
            total += e.getVal();
        }
        if (total > 0f) {
            slicePaint.setStyle(Paint.Style.STROKE);
            slicePaint.setStrokeWidth(ring);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getVal() / total * 360f;
                float drawn = sweep - set.getSliceSpace();
                if (drawn > 0f) {
                    slicePaint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, drawn, false, slicePaint);
                }
                if (set.isDrawValuesEnabled()) {
                    double middle = Math.toRadians(angle + sweep / 2f);
                    canvas.drawText(String.valueOf(entries.get(i).getVal()),
                            cx + mid * (float) Math.cos(middle),
                            cy + mid * (float) Math.sin(middle) + smallText / 2f, textPaint);
                }
                angle += sweep;
            }
        }

        if (centerText != null && radius > ring) {
            textPaint.setTextSize(centerTextSize);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) ((radius - ring) * 2f * 0.9f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
