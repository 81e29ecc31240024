/*
 * bitmapCreate is rebuilt from the photo, drawn through photoPaint's contrast filter, with every
 * kept stroke cleared again on top, and onDraw shows it through matrixLocal. Touches arrive in
 * view coordinates. Erase mode maps the erase point through matrixInvert into bitmap pixels, and
 * zoom mode edits matrixLocal and recomputes matrixInvert. strokes holds the strokes in effect and
 * undone those redo can bring back, newest last in both. A finished stroke empties undone.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo that can be moved and pinched (zoom mode) or erased by hand (erase mode). The erase
 * point sits distance px above the finger; strokes clear the photo's pixels in bitmapCreate and are
 * kept for undo, redo and reset.
 */
public class EraseZoomView extends View {
    /**
     * Maps bitmap to view. matrixInvert has to be recomputed after every change here, or erase
     * points land in the wrong place.
     */
    public Matrix matrixLocal = new Matrix();
    public Matrix matrixInvert = new Matrix();
    public Bitmap bitmapCreate;
    public boolean isEraseEnabled, isZoomEnabled;
    public int distance = 120;
    // largeBrush clears the stroke (its width is the stroke width on screen); smallBrush marks the
    // finger and newBrush rings the erase point.
    public Paint largeBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint smallBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint newBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius of the ring drawn at the erase point, in view px. Setting it does not change
     * largeBrush's stroke width.
     */
    public float brushSize = 25;

    /**
     * Never drawn into, and every rebuild starts from it.
     */
    private final Bitmap original;
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    private final List<Pair<Path, Paint>> undone = new ArrayList<>();
    /**
     * The stroke being drawn, or null outside an erase gesture.
     */
    private Pair<Path, Paint> stroke;
    private float touchX, touchY, lastX, lastY, lastDist;

    public EraseZoomView(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap;
        // The same pixel size as the photo, so stroke paths in bitmap coordinates fit it directly.
        bitmapCreate = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        largeBrush.setStyle(Paint.Style.STROKE);
        largeBrush.setStrokeCap(Paint.Cap.ROUND);
        largeBrush.setStrokeJoin(Paint.Join.ROUND);
        largeBrush.setStrokeWidth(50);
        // CLEAR makes a stroke zero the pixels under it instead of painting a colour.
        largeBrush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        smallBrush.setColor(Color.RED);
        newBrush.setColor(Color.RED);
        newBrush.setStyle(Paint.Style.STROKE);
        newBrush.setStrokeWidth(3);
        // Fills bitmapCreate with the photo before the first draw.
        rebuild();
    }

    public void zoom() {
        isZoomEnabled = true;
        isEraseEnabled = false;
        invalidate();
    }

    public void eraser() {
        isEraseEnabled = true;
        isZoomEnabled = false;
        largeBrush.setAlpha(255);
        smallBrush.setAlpha(255);
        newBrush.setAlpha(255);
        // While the marker is still at the origin, it is placed distance below the centre so the
        // erase ring starts at the centre.
        if (touchX == 0 && touchY == 0) {
            touchX = getWidth() / 2f;
            touchY = getHeight() / 2f + distance;
        }
        invalidate();
    }

    public boolean isToggle() {
        return isEraseEnabled;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            // A full rebuild is needed because cleared pixels cannot be brought back from the
            // current bitmap.
            rebuild();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            Pair<Path, Paint> s = undone.remove(undone.size() - 1);
            strokes.add(s);
            // Only this stroke is drawn again on top, because the strokes before it are already in
            // bitmapCreate.
            new Canvas(bitmapCreate).drawPath(s.first, s.second);
            invalidate();
        }
    }

    public void reset() {
        strokes.clear();
        undone.clear();
        // Also refits the photo, which drops any zoom or move.
        fit(getWidth(), getHeight());
        rebuild();
    }

    /** progress 100 keeps the photo as it is; below lowers and above raises its contrast. */
    public void set_contrast(int progress) {
        // Scales each channel by c around 128, with t keeping mid grey fixed. Progress 50 gives c
        // 0.5 and t 64, so 0 becomes 64 and 255 becomes about 191.5.
        float c = progress / 100f, t = 128 * (1 - c);
        photoPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0})));
        // Rebuilt so the kept strokes are cleared again over the newly filtered photo.
        rebuild();
    }

    private void rebuild() {
        Canvas canvas = new Canvas(bitmapCreate);
        // CLEAR resets every pixel, so areas transparent in the photo do not keep old erasures.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(original, 0, 0, photoPaint);
        for (Pair<Path, Paint> s : strokes) {
            canvas.drawPath(s.first, s.second);
        }
        invalidate();
    }

    private void fit(int w, int h) {
        if (w > 0 && h > 0) {
            // CENTER scales the photo to fit inside the view with its aspect ratio kept, and
            // centres it.
            matrixLocal.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrixLocal.invert(matrixInvert);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits only on the first layout, so a later resize keeps the user's zoom.
        if (oldw == 0 || oldh == 0) {
            fit(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The markers below are drawn in view coordinates, untouched by the zoom.
        canvas.drawBitmap(bitmapCreate, matrixLocal, null);
        if (isEraseEnabled) {
            canvas.drawCircle(touchX, touchY, 8, smallBrush);
            canvas.drawCircle(touchX, touchY - distance, brushSize, newBrush);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (isEraseEnabled) {
            touchX = e.getX();
            touchY = e.getY();
            // The erase point, distance px above the finger, mapped into bitmap pixels.
            float[] p = {touchX, touchY - distance};
            matrixInvert.mapPoints(p);
            if (action == MotionEvent.ACTION_DOWN) {
                Paint paint = new Paint(largeBrush);
                paint.setAlpha(255);
                // The width is converted to bitmap px, so a stroke clears the same width on screen
                // at any zoom: at zoom 2, 50 view px becomes 25 bitmap px. Each stroke keeps its
                // own paint copy, so later brush changes leave it as it was on rebuild.
                paint.setStrokeWidth(matrixInvert.mapRadius(largeBrush.getStrokeWidth()));
                stroke = new Pair<>(new Path(), paint);
                stroke.first.moveTo(p[0], p[1]);
            }
            // Moves with no down seen in erase mode are ignored.
            if (stroke != null) {
                stroke.first.lineTo(p[0], p[1]);
                // The whole path is drawn again at each event. Clearing an already cleared pixel
                // changes nothing, so the redraw is harmless.
                new Canvas(bitmapCreate).drawPath(stroke.first, stroke.second);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    strokes.add(stroke);
                    undone.clear();
                    stroke = null;
                }
            }
        } else if (isZoomEnabled) {
            // one finger drags; with two, their midpoint drags and their spread scales
            float x = e.getX(0), y = e.getY(0), d = 0;
            if (e.getPointerCount() > 1) {
                x = (x + e.getX(1)) / 2;
                y = (y + e.getY(1)) / 2;
                d = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // Pans by the movement of the finger or midpoint, then scales around it by the
                // change in spread. For example, fingers 200 px apart after 100 doubles the size.
                matrixLocal.postTranslate(x - lastX, y - lastY);
                // Scaling needs two fingers on both this event and the last one, since lastDist is
                // 0 after one-finger events.
                if (d > 0 && lastDist > 0) {
                    matrixLocal.postScale(d / lastDist, d / lastDist, x, y);
                }
                matrixLocal.invert(matrixInvert);
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // The finger that stays becomes the reference point, so the next one-finger move
                // does not jump.
                int stay = e.getActionIndex() == 0 ? 1 : 0;
                x = e.getX(stay);
                y = e.getY(stay);
                d = 0;
            }
            // Saved on every event, DOWN included, as the base for the next move.
            lastX = x;
            lastY = y;
            lastDist = d;
        } else {
            // In neither mode, the touch is left to other handlers.
            return false;
        }
        invalidate();
        return true;
    }
}
