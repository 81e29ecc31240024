/*
 * A drawing view that stamps random shape bitmaps around each touch onto an offscreen ARGB bitmap,
 * and can wipe areas of that bitmap back to transparent. Touches go to plotPattern in PAINT mode
 * or to erase in ERASE mode. Both draw through the shared canvas field, which is bound to the
 * bitmap field, and then call postInvalidate so that onDraw copies the bitmap to the screen.
 * setBitmap must supply at least one shape before painting, because addShape picks from that list.
 * The static isEraserModeEnabled flag decides whether onDraw outlines the eraser position.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.magicbrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.MagicBrushActivity;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.ImageUtils;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {

    /**
     * Holds everything painted so far. plotPattern creates it at view size when it is null, and
     * clearAll replaces it with a blank one.
     */
    private Bitmap bitmap;

    /**
     * setBitmap replaces this list with the caller's list.
     */
    private ArrayList<Bitmap> shapeBitmaps = new ArrayList<>();
    /**
     * Divides the view width into shape size and spacing. With width 1000 and a value of 5, shapes
     * reach 200 px and the rings sit 100 and 200 px from the touch point. A value of zero makes
     * the integer division in plotPattern throw.
     */
    private int brushSize = 5;
    /**
     * Eraser size in dp, read from the activity seek bar on each erase touch-down. onDraw uses it
     * for the outline radius in integer math, so 25 gives 25 + 12 = 37.
     */
    private int brushStroke;
    private Canvas canvas = new Canvas();
    double maxShapeSize = 50.0;
    Paint shapePaint = new Paint();
    Paint erasePaint = new Paint();
    /**
     * Movement gate for PAINT mode: a new pattern is stamped only when x or y moves by at least
     * twice this value. plotPattern sets it.
     */
    int stepSize = 0;
    Random random = new Random();
    public static boolean isEraserModeEnabled = false;
    Paint eraserCirclePaint;
    public Mode drawMode = Mode.PAINT;
    /**
     * Last touch point, used as the centre of the eraser outline and as the reference for the
     * PAINT movement gate.
     */
    float lastX, lastY;
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        brushStroke = 25;
        this.shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.shapePaint.setColor(Color.WHITE);
        this.shapePaint.setAntiAlias(true);

        this.erasePaint.setAlpha(0);
        this.erasePaint.setColor(Color.TRANSPARENT);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // The CLEAR mode makes the pixels under the path fully transparent, whatever the paint
        // colour is.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), brushStroke));

        eraserCirclePaint = new Paint();
        eraserCirclePaint.setColor(Color.BLUE);
        eraserCirclePaint.setStyle(Paint.Style.STROKE);
        eraserCirclePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), 1));
    }

    Path path = new Path();

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is shown until a pattern has been stamped or clearAll has run.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, shapePaint);
            if (isEraserModeEnabled)
                canvas.drawCircle(lastX, lastY, (brushStroke + (brushStroke / 2)), eraserCirclePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {

            float moveX = event.getX();
            float moveY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Touch-down and touch-up toggle the activity's seek bar panel through its
                    // static method.
                    MagicBrushActivity.hideShowSeekBarLinear(true);
                    lastX = moveX;
                    lastY = moveY;

                    // The Mode.FALSE value also paints here, since this test only excludes ERASE.
                    if (drawMode != Mode.ERASE) {
                        plotPattern(moveX, moveY);
                    } else {
                        brushStroke = MagicBrushActivity.eraser_seek.getProgress();
                        erasePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), brushStroke));
                        path = new Path();
                        path.moveTo(moveX, moveY);
                        // A one-pixel segment makes a tap with no movement still erase a dot.
                        path.lineTo(moveX + 1, moveY + 1);
                        erase(path, erasePaint);
                        isEraserModeEnabled = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    float dx = Math.abs(moveX - lastX);
                    float dy = Math.abs(moveY - lastY);
                    if (drawMode == Mode.PAINT) {
                        // For example, with stepSize 100, a move of 150 px in x and 50 px in y
                        // stamps nothing, while a move of 200 px in x stamps a pattern.
                        if (dx >= stepSize * 2 || dy >= stepSize * 2) {
                            lastX = moveX;
                            lastY = moveY;
                            plotPattern(moveX, moveY);
                        }
                    } else if (drawMode == Mode.ERASE) {
                        lastX = moveX;
                        lastY = moveY;
                        isEraserModeEnabled = true;
                        // The path has grown since touch-down and is redrawn whole on each move.
                        // Clearing the same pixels again leaves them unchanged.
                        path.lineTo(moveX, moveY);
                        erase(path, erasePaint);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    MagicBrushActivity.hideShowSeekBarLinear(false);

                    float dx1 = Math.abs(moveX - lastX);
                    float dy1 = Math.abs(moveY - lastY);
                    if (drawMode == Mode.PAINT) {
                        if (dx1 >= stepSize * 2 || dy1 >= stepSize * 2) {
                            lastX = moveX;
                            lastY = moveY;
                            plotPattern(moveX, moveY);
                        }
                    } else if (drawMode == Mode.ERASE) {
                        lastX = moveX;
                        lastY = moveY;
                        isEraserModeEnabled = false;
                        path.lineTo(moveX, moveY);
                        // The path is reset before the last draw, so this call draws nothing new
                        // and only triggers a redraw.
                        path.reset();
                        erase(path, erasePaint);
                    }
                    break;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        // Returning true claims the gesture, so the move and up events keep arriving.
        return true;
    }

    public enum Mode {
        PAINT, ERASE, FALSE
    }

    private void erase(Path p, Paint paint) {
        canvas.drawPath(p, paint);
        postInvalidate();
    }

    /**
     * Plot pattern at the given position
     *
     * @param x horizontal centre of the pattern
     * @param y vertical centre of the pattern
     */
    public void plotPattern(float x, float y) {
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        // Shape size and spacing both follow the current width, so a brush size change takes
        // effect at the next stamp.
        maxShapeSize = stepSize = viewWidth / brushSize;

        if (bitmap == null)
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(bitmap);

        // Add the center shape
        int shapeWidth = (int) (maxShapeSize * random.nextFloat());
        int offset = shapeWidth / 2;
        addShape(shapeWidth, shapeWidth, (int) x - offset, (int) y - offset, canvas);

        // A random starting angle keeps successive patterns from lining up.
        int degrees = new Random().nextInt(360);

        // Add the three surrounding shapes
        for (int i = 0; i < 3; i++) {
            shapeWidth = (int) (maxShapeSize * random.nextFloat());
            // Inner ring of three shapes at radius stepSize / 2, spaced 120 degrees apart, each
            // offset by half its width so it is centred on its point.
            addShape(shapeWidth, shapeWidth, (int) (x + (stepSize / 2) * (float) Math.cos(Math.toRadians(degrees))) - (shapeWidth / 2),
                    (int) (y + (stepSize / 2) * (float) Math.sin(Math.toRadians(degrees))) - (shapeWidth / 2), canvas);
            degrees += 120; // 360/3 = 120
        }

        degrees = new Random().nextInt(360);

        // Add the six surrounding shapes
        for (int i = 0; i < 6; i++) {
            shapeWidth = (int) (maxShapeSize * random.nextFloat());
            // Outer ring of six shapes at radius stepSize, spaced 60 degrees apart.
            addShape(shapeWidth, shapeWidth, (int) (x + stepSize * (float) Math.cos(Math.toRadians(degrees))) - (shapeWidth / 2),
                    (int) (y + stepSize * (float) Math.sin(Math.toRadians(degrees))) - (shapeWidth / 2), canvas);
            degrees += 60; // 360/6 = 60
        }

        postInvalidate();
    }

    public void addShape(int height, int width, int x, int y, Canvas canvas) {
        Bitmap shapeBitmap;

        // If shape number is 1, choose the first shape.
        if (shapeBitmaps.size() == 1)
            shapeBitmap = shapeBitmaps.get(0);
        else
            shapeBitmap = shapeBitmaps.get(new Random().nextInt(shapeBitmaps.size()));

        Matrix matrix = new Matrix();
        matrix.reset();
        RectF src = new RectF(0, 0, shapeBitmap.getWidth(), shapeBitmap.getHeight());
        RectF dst = new RectF(0, 0, width, height);

        // CENTER keeps the shape's aspect ratio inside the square target.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.postTranslate(x, y);
        // Each shape is rotated by a random angle about the centre of its placed square.
        matrix.postRotate(new Random().nextInt(360), (width / 2) + x, (height / 2) + y);
        canvas.drawBitmap(shapeBitmap, matrix, shapePaint);
    }


    public void setBitmap(ArrayList<Bitmap> bitmapArrayList) {
        this.shapeBitmaps = bitmapArrayList;
    }


    public void setPenBrushSize(int magicBrushSize) {
        this.brushSize = magicBrushSize;
    }

    public void clearAll() {
        // Discards every stroke. It needs a laid-out view, because createBitmap rejects a zero
        // width or height.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        postInvalidate();
    }
}
