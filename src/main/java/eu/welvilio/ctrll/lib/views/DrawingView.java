/*
 * Custom view that collects touch moves into one Path and redraws it with a fixed black 6px round
 * stroke. onTouchEvent adds to the path and invalidates, and onDraw paints it. clearScreen resets
 * the path.
 */
package eu.welvilio.ctrll.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: a finger draws black strokes; clearScreen() wipes them. SignatureActivity reads
 * the result through the drawing cache.
 */
public class DrawingView extends View {

    /**
     * Holds every stroke since the last clear; each touch-down starts a new subpath in it.
     */
    private Path path;
    private Paint paint;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so separate strokes are not joined by a line.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw. Returning
                // true on ACTION_DOWN is what makes the view receive the following move events.
                return false;
        }

        // Schedules onDraw so the longer path appears.
        invalidate();
        return true;
    }

    public void clearScreen() {
        // Empties the path; the next touch starts fresh.
        path.reset();
        invalidate();
    }
}
