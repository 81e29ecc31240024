/*
 * Moves a view by raw screen deltas of one finger and scales it from the spread of two. The last
 * raw position is kept for drags. When a second finger lands, the starting span and scale are kept
 * for the pinch. Raw coordinates keep the drag unaffected by the view's own scale and translation.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser;

import android.view.MotionEvent;
import android.view.View;

/** Moves the view with one finger and scales it with two. */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * lastX is NaN when there is no valid previous point, so the next move only records a point
     * instead of jumping.
     */
    private float lastX = Float.NaN, lastY, startSpan, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // span on screen: the local span times the view's scale
                startSpan = span(event) * view.getScaleX();
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && startSpan > 0) {
                    // The local span shrinks as the view grows, so it is multiplied by the current
                    // scale to compare with startSpan. At scale 2 with the fingers 200 px apart on
                    // screen, the local span is 100, and 100 * 2 / 100 gives scale 2 from a start
                    // of 1 and 100 px. The result is clamped to 0.5 to 10.
                    float scale = Math.max(0.5f, Math.min(10f, startScale * span(event) * view.getScaleX() / startSpan));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger starts a new drag
                startSpan = 0;
                lastX = Float.NaN;
                // Returns before the position is stored, so the remaining finger's first move is
                // not measured from this event.
                return true;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    private static float span(MotionEvent event) {
        // Only the first two pointers are measured.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
