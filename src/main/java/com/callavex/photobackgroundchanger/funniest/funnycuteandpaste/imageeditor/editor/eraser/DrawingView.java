/*
 * Keeps an editable copy of the picture and a list of changes with a count, done, of those in
 * effect. Undo lowers done and redraws the original with the first done changes, redo applies the
 * next one, and a new change first drops those past done. Restore strokes are drawn live during
 * the drag and recorded on release. An auto erase runs its fill on an io thread and is recorded on
 * the main thread when the fill returns, with busy blocking touches meanwhile. Listeners hear the
 * undo and redo counts and the start, end and recording of each action.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.EraserActivity;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The picture being erased. Mode 2 (auto): a tap clears the connected area of similar colour around
 * the cursor. Mode 4 (restore): a drag paints the original pixels (EraserActivity.patternBMPshader)
 * back. Every change is kept, so undo replays the earlier ones on the original.
 */
public class DrawingView extends View {

    /**
     * Called after each change to the history and once when the listener is set: whether undo and
     * redo are possible, and how many steps of each remain.
     */
    public interface UndoRedoListener {
        void enableUndo(boolean enabled, int count);
        void enableRedo(boolean enabled, int count);
    }

    /**
     * onAction gets 0 when a touch goes down and 1 when it ends. onActionCompleted gets the mode
     * once the change is recorded, which for an auto erase is only after the background fill
     * returns.
     */
    public interface ActionListener {
        void onActionCompleted(int type);
        void onAction(int type);
    }

    /**
     * Mode values set with setMODE. With any other mode, touches draw only the small cursor and
     * record nothing.
     */
    private static final int AUTO = 2, RESTORE = 4;

    /** An auto erase at (x, y) when path is null, otherwise a restore stroke. */
    private static class Change {
        int x, y, threshold;
        /**
         * The whole stroke in view coordinates, which equal bitmap pixels because onMeasure sizes
         * the view to the bitmap.
         */
        Path path;
        float width;
    }

    /**
     * original is the immutable start point for every replay. bitmap is the mutable copy that
     * canvas draws into and onDraw shows.
     */
    private Bitmap original, bitmap;
    private Canvas canvas;
    /**
     * changes[0, done) are in effect and changes[done, size) can be redone.
     */
    private final ArrayList<Change> changes = new ArrayList<>();
    private int done;
    /**
     * threshold is the largest RGB distance from the seed colour that an auto erase still clears.
     * offset is how far, in screen px, the cursor sits above the finger.
     */
    private int mode, radius = 20, threshold = 30, offset;
    private float scale = 1, curX, curY, lastX, lastY;
    private boolean touchClear, cursor, busy;
    private Path stroke;
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG), cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShaderView shaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DrawingView(Context context) {
        super(context);
        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC replaces the pixels under the stroke with the shader's, alpha included, so cleared
        // pixels come back instead of being blended over.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
    }

    /** Works on its own copy: the caller may recycle the bitmap. */
    public void setImageBitmap(Bitmap bm) {
        original = bm.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        changes.clear();
        done = 0;
        notifyUndoRedo();
        requestLayout();
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        // A copy, so later edits do not change what the caller holds.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setShaderView(ShaderView shaderView) { this.shaderView = shaderView; }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
        // Reports the current state at once, so the caller's buttons match it from the start.
        notifyUndoRedo();
    }

    public void setActionListener(ActionListener listener) { actionListener = listener; }

    public void setRadius(int radius) { this.radius = radius; }

    public void setThreshold(int threshold) { this.threshold = threshold; }

    public void setOffset(int offset) { this.offset = offset; }

    public int getOffset() { return offset; }

    public void enableTouchClear(boolean enable) { touchClear = enable; }

    public void setMODE(int mode) { this.mode = mode; }

    /** The zoom of the parent: radius and offset stay the same size on screen. */
    public void updateOnScale(float scale) { this.scale = scale; }

    /**
     * Drops a pending auto erase, so its result is never written or recorded, and lets touches
     * through again.
     */
    public void clearDisposables() {
        disposables.clear();
        busy = false;
    }

    /** Runs the last auto erase again with the current threshold. */
    public void updateThreshold() {
        // Acts only when the last change in effect is an auto erase. That change is edited in
        // place and everything is replayed, so the new threshold takes effect without adding an
        // undo step.
        if (done > 0 && changes.get(done - 1).path == null) {
            changes.get(done - 1).threshold = threshold;
            replay();
        }
    }

    public void undoChange() {
        if (done > 0) {
            done--;
            replay();
            notifyUndoRedo();
        }
    }

    public void redoChange() {
        if (done < changes.size()) {
            // Applied on top of the current bitmap, which already holds every change before done,
            // so no replay is needed.
            apply(changes.get(done++));
            notifyUndoRedo();
            invalidate();
        }
    }

    private void replay() {
        // Cleared first because drawBitmap with no paint blends over the old pixels, and where the
        // original is transparent an erased state would otherwise stay.
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.drawBitmap(original, 0, 0, null);
        for (int i = 0; i < done; i++)
            apply(changes.get(i));
        invalidate();
    }

    private void apply(Change c) {
        if (c.path != null) {
            // Uses the shader as it is at replay time, not the one in use when the stroke was
            // first drawn.
            restorePaint.setShader(EraserActivity.patternBMPshader);
            restorePaint.setStrokeWidth(c.width);
            canvas.drawPath(c.path, restorePaint);
        } else {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            floodClear(pixels, w, h, c);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
    }

    private void addChange(Change c) {
        // A new change discards every undone one, so redo can never reapply a change that was made
        // on a different state.
        while (changes.size() > done)
            changes.remove(changes.size() - 1);
        changes.add(c);
        done++;
        notifyUndoRedo();
        if (actionListener != null)
            actionListener.onActionCompleted(mode);
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(done > 0, done);
            undoRedoListener.enableRedo(done < changes.size(), changes.size() - done);
        }
    }

    /** Clears the 4-connected area around (c.x, c.y) whose colour is within c.threshold of the colour there. */
    private static void floodClear(int[] pixels, int w, int h, Change c) {
        // The seed colour is read once, and every neighbour is compared with it rather than with
        // the pixel it was reached from, so the cleared region cannot drift in colour.
        int seed = pixels[c.y * w + c.x];
        // A transparent seed leaves nothing to clear.
        if (Color.alpha(seed) == 0)
            return;
        // Each pixel is zeroed when pushed, and a zeroed pixel has alpha 0 and is never pushed
        // again, so the stack never holds more than w*h entries.
        int[] stack = new int[w * h];
        int n = 0;
        stack[n++] = c.y * w + c.x;
        pixels[c.y * w + c.x] = 0;
        while (n > 0) {
            int i = stack[--n], x = i % w, y = i / w;
            for (int k = 0; k < 4; k++) {
                // k = 0, 1, 2, 3 gives right, left, down and up.
                int nx = x + (k == 0 ? 1 : k == 1 ? -1 : 0), ny = y + (k == 2 ? 1 : k == 3 ? -1 : 0);
                if (nx < 0 || ny < 0 || nx >= w || ny >= h)
                    continue;
                int j = ny * w + nx, p = pixels[j];
                int dr = Color.red(p) - Color.red(seed), dg = Color.green(p) - Color.green(seed), db = Color.blue(p) - Color.blue(seed);
                // The squared distance avoids a root. With threshold 30, a neighbour differing by
                // (20, 20, 10) gives 400 + 400 + 100 = 900, exactly 30 squared, and is cleared.
                if (Color.alpha(p) != 0 && dr * dr + dg * dg + db * db <= c.threshold * c.threshold) {
                    pixels[j] = 0;
                    stack[n++] = j;
                }
            }
        }
    }

    /** The fill runs off the UI thread; touches wait until it is done. */
    private void autoErase(int x, int y) {
        // Taps outside the picture are ignored, which also keeps the seed index inside the pixel
        // array.
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight())
            return;
        Change c = new Change();
        c.x = x;
        c.y = y;
        c.threshold = threshold;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // The pixels are read on the UI thread before the fill starts, and the background task
        // touches only this array and c.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Set before subscribing, so onTouchEvent drops every gesture until the result or an error
        // arrives.
        busy = true;
        disposables.add(Observable.fromCallable(() -> {
            floodClear(pixels, w, h, c);
            return pixels;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(p -> {
            bitmap.setPixels(p, 0, w, 0, 0, w, h);
            busy = false;
            addChange(c);
            invalidate();
        }, e -> busy = false));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is exactly the bitmap's size in px, so touch coordinates index bitmap pixels
        // directly. Any zoom comes from the parent, which is why scale is needed.
        if (bitmap == null)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false drops the whole gesture, so no new change can start while a fill is
        // pending.
        if (!touchClear || bitmap == null || busy)
            return false;
        int action = event.getActionMasked();
        // the cursor sits offset above the finger
        curX = event.getX();
        // offset is in screen px, and dividing by the parent's scale turns it into view px. For
        // example, offset 120 at scale 2 puts the cursor 60 view px up, which is still 120 px on
        // screen.
        curY = event.getY() - offset / scale;
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = curX;
            lastY = curY;
            stroke = new Path();
            stroke.moveTo(curX, curY);
            if (actionListener != null)
                actionListener.onAction(0);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (mode == RESTORE) {
                // Only the newest segment is drawn at each event, while the full stroke builds up
                // in stroke for replay.
                Path segment = new Path();
                segment.moveTo(lastX, lastY);
                segment.lineTo(curX, curY);
                restorePaint.setShader(EraserActivity.patternBMPshader);
                // The diameter is 2 * radius on screen, converted to view px.
                restorePaint.setStrokeWidth(2 * radius / scale);
                canvas.drawPath(segment, restorePaint);
                stroke.lineTo(curX, curY);
            }
            lastX = curX;
            lastY = curY;
            cursor = true;
            // The magnifier shows a cursor ring only in restore mode. Radius 0 gives its smallest
            // ring.
            if (shaderView != null)
                shaderView.update(bitmap, curX, curY, mode == RESTORE ? radius / scale : 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cursor = false;
            if (shaderView != null)
                shaderView.update(null, 0, 0, 0);
            // Restore is recorded on both UP and CANCEL. An auto erase runs only on UP, so a
            // cancelled tap clears nothing.
            if (mode == RESTORE) {
                Change c = new Change();
                c.path = stroke;
                c.width = 2 * radius / scale;
                addChange(c);
            } else if (mode == AUTO && action == MotionEvent.ACTION_UP) {
                // Truncation picks the pixel the cursor is on.
                autoErase((int) curX, (int) curY);
            }
            if (actionListener != null)
                actionListener.onAction(1);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap == null)
            return;
        c.drawBitmap(bitmap, 0, 0, null);
        if (cursor) {
            // Divided by scale, so the ring is 2 px wide on screen at any zoom.
            cursorPaint.setStrokeWidth(2 / scale);
            c.drawCircle(curX, curY, (mode == RESTORE ? radius : 6) / scale, cursorPaint);
        }
    }
}
