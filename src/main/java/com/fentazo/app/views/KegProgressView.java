/*
 * Draws a circular progress ring made of a full background circle plus an arc that starts at
 * startAngle and sweeps progress divided by max times 360 degrees. setProgress clamps the value to
 * max and calls updateIndicator, which recomputes the sweep and colour and then requests a redraw.
 * onSizeChanged sets the drawing rectangle inside the padding, and onMeasure makes the height
 * follow the width. Both paints take the same stroke width from a dimension resource.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentazo.app.R;

public final class KegProgressView extends View {

    private Paint backgroundPaint;

    public RectF bounds;

    private float max;

    private Paint paint;

    private float progress;

    private float startAngle;

    private float sweepAngle;

    public KegProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.max = 1.0F;
        // Starts at 0.45 of a max of 1 until setProgress is called, which gives a 162-degree arc.
        this.progress = 0.45F;
        // In Canvas arc angles, -90 degrees is the top of the circle, and angles grow clockwise
        // from the right-hand side.
        this.startAngle = -90.0F;
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(this.getResources().getColor(R.color.kegProgressIndicatorBackgroundColor));
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeWidth(
                (float) this.getResources().getDimensionPixelSize(R.dimen.keg_progress_indicator_stroke_width));
        this.paint = new Paint();
        this.paint.setColor(this.getResources().getColor(R.color.kegProgressIndicatorActiveColor));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(
                (float) this.getResources().getDimensionPixelSize(R.dimen.keg_progress_indicator_stroke_width));
        this.updateIndicator();
    }

    private final void updateIndicator() {
        // For example, progress 0.45 of max 1 gives 162 degrees; a full ring needs progress equal
        // to max.
        this.sweepAngle = this.progress / this.max * 360.0F;
        Paint indicatorPaint = this.paint;
        int colorRes;
        // Exact float equality is enough for the full case because setProgress stores max itself
        // whenever the input exceeds it.
        if (this.progress == this.max) {
            colorRes = R.color.kegProgressIndicatorCompleteColor;
        } else {
            colorRes = R.color.kegProgressIndicatorActiveColor;
        }

        indicatorPaint.setColor(this.getResources().getColor(colorRes));
        this.invalidate();
    }

    public final Paint getBackgroundPaint() {
        return this.backgroundPaint;
    }

    public final RectF getBounds() {
        return this.bounds;
    }

    public final float getMax() {
        return this.max;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final float getStartAngle() {
        return this.startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawArc(this.bounds, 0.0F, 360.0F, false, this.backgroundPaint);
        }

        if (canvas != null) {
            canvas.drawArc(this.bounds, this.startAngle, this.sweepAngle, false, this.paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asking for 0 means the width comes entirely from the parent's spec: an exact 300 px
        // gives 300, while wrap_content gives 0.
        int measuredWidth = resolveSizeAndState(0, widthMeasureSpec, 0);
        // The resolved width is passed as the desired height, so an exact width of 300 with an
        // at-most height of 500 measures 300 by 300.
        this.setMeasuredDimension(measuredWidth,
                resolveSizeAndState(measuredWidth, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        this.bounds = new RectF((float) this.getPaddingLeft() + 0.0F,
                (float) this.getPaddingTop() + 0.0F,
                (float) width - (float) this.getPaddingRight(),
                (float) height - (float) this.getPaddingBottom());
    }

    public final void setBackgroundPaint(Paint backgroundPaint) {
        this.backgroundPaint = backgroundPaint;
    }

    public final void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public final void setMax(float max) {
        this.max = max;
    }

    public final void setPaint(Paint paint) {
        this.paint = paint;
    }

    public final void setProgress(float progress) {
        if (progress > this.max) {
            this.progress = this.max;
        } else {
            this.progress = progress;
        }

        this.updateIndicator();
    }

    public final void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
}
