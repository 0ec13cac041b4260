/*
 * Makes two passes over the same logs. The first finds the time and temperature bounds; the second
 * maps each point into the padded view area and extends one path per line. Logs without a
 * timestamp are skipped in both passes, and a missing temperature leaves only that line without a
 * point. setSeries stores the series and invalidates, so onDraw reads it on the next frame.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentazo.app.network.model.BrewTimeSeries;
import com.fentazo.app.network.model.TimeSeriesLog;

/**
 * Draws a brew's time series as two lines over time: the brew temperature and the ambient
 * temperature, both scaled to the view between the lowest and highest temperature in the series.
 */
public final class GraphView extends View {

    private final Paint brewPaint;

    private final Paint ambientPaint;

    private BrewTimeSeries series;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.brewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.brewPaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        this.brewPaint.setStyle(Paint.Style.STROKE);
        this.brewPaint.setStrokeWidth(4.0F);
        this.ambientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ambientPaint.setColor(Color.GRAY);
        this.ambientPaint.setStyle(Paint.Style.STROKE);
        this.ambientPaint.setStrokeWidth(2.0F);
    }

    public final void setSeries(BrewTimeSeries series) {
        this.series = series;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two logs are needed to span a time range.
        if (canvas == null || series == null || series.getSeriesData().length < 2) {
            return;
        }
        TimeSeriesLog[] logs = series.getSeriesData();
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        double minTemp = Double.MAX_VALUE;
        // Double.MIN_VALUE is the smallest positive value, so the negated maximum is the lowest
        // start for a running maximum.
        double maxTemp = -Double.MAX_VALUE;
        for (TimeSeriesLog log : logs) {
            if (log.getTimestamp() == null) {
                continue;
            }
            minTime = Math.min(minTime, log.getTimestamp());
            maxTime = Math.max(maxTime, log.getTimestamp());
            for (Double temp : new Double[]{log.getTempBrew(), log.getTempAmbient()}) {
                if (temp != null) {
                    minTemp = Math.min(minTemp, temp);
                    maxTemp = Math.max(maxTemp, temp);
                }
            }
        }
        // Stops when all timestamps are equal, which would divide by zero below. It also stops
        // when no temperature was found, which leaves minTemp above maxTemp.
        if (minTime >= maxTime || minTemp > maxTemp) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A flat series uses a range of 1, so every point maps to the top edge instead of dividing
        // by zero.
        double tempRange = maxTemp > minTemp ? maxTemp - minTemp : 1.0;
        Path brewPath = new Path();
        Path ambientPath = new Path();
        for (TimeSeriesLog log : logs) {
            if (log.getTimestamp() == null) {
                continue;
            }
            // With minTime 100, maxTime 300, timestamp 200, left 10 and width 400, x is 10 + 0.5 *
            // 400 = 210.
            float x = left + (float) ((double) (log.getTimestamp() - minTime) / (maxTime - minTime) * width);
            if (log.getTempBrew() != null) {
                // The y axis is inverted so that higher temperatures sit higher. With maxTemp 30,
                // minTemp 20, top 0 and height 200, a reading of 25 gives y = 100.
                extend(brewPath, x, top + (float) ((maxTemp - log.getTempBrew()) / tempRange * height));
            }
            if (log.getTempAmbient() != null) {
                extend(ambientPath, x, top + (float) ((maxTemp - log.getTempAmbient()) / tempRange * height));
            }
        }
        // The ambient line is drawn first so the brew line lies over it.
        canvas.drawPath(ambientPath, ambientPaint);
        canvas.drawPath(brewPath, brewPaint);
    }

    /** Starts the path at the first point, and draws a line to each later one. */
    private static void extend(Path path, float x, float y) {
        if (path.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }
}
