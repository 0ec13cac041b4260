/*
 * Draws a filled triangle that spans the whole view and points left or right. The constructor
 * reads a color and a direction from the ArrowView styleable attributes. When no theme is
 * available it falls back to opaque red and left instead. onDraw rebuilds the path from the
 * current width and height on each pass, then fills it with the shared paint.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentazo.app.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ArrowView extends View {
    private Paint paint;
    private Path path;
    private int direction;

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray = null;

        // Without a context theme no attributes are read, and the defaults in the else branch
        // apply.
        if (context != null && context.getTheme() != null) {
            typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ArrowView, 0, 0);
        }
        try {
            // Attribute 0 is the arrow color, attribute 1 its direction
            if (typedArray != null) {
                paint.setColor(typedArray.getColor(R.styleable.ArrowView_color, 0xFFFF0000));
                direction = typedArray.getInteger(R.styleable.ArrowView_direction, DIRECTION_LEFT);
            } else {
                paint.setColor(0xFFFF0000);
                direction = DIRECTION_LEFT;
            }
        } finally {
            // The TypedArray is recycled even if reading a value throws; it is null only when the
            // theme branch was skipped.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            updatePath();
            canvas.drawPath(path, paint);
        }
    }

    private void updatePath() {
        // Clears the previous frame's outline; without this, each draw would append another
        // triangle to the reused path.
        path.reset();

        // Any direction value other than 0 draws the right-pointing shape. For a 100 by 40 view
        // pointing left, the tip is at (0, 20) and the base runs from (100, 0) to (100, 40).
        if (direction == DIRECTION_LEFT) {
            path.moveTo(0, getHeight() / 2f);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight() / 2f);
        } else {
            path.moveTo(getWidth(), getHeight() / 2f);
            path.lineTo(0, 0);
            path.lineTo(0, getHeight());
            path.lineTo(getWidth(), getHeight() / 2f);
        }
        path.close();
    }

    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
