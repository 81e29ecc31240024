package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.EraserActivity;

/** Magnifier: shows the area of the picture under the DrawingView cursor, twice as large, in a corner. */
public class ShaderView extends View {

    static final int SIZE_DP = 120;
    private static final float ZOOM = 2f;
    private Bitmap bitmap;
    private float x, y, radius;
    private final Matrix matrix = new Matrix();
    private final Path circle = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShaderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ImageUtils.dpToPx(context, 2));
        paint.setColor(Color.WHITE);
    }

    /** Shows bitmap around (x, y) with a cursor of the given radius; a null bitmap hides the magnifier. */
    public void update(Bitmap bitmap, float x, float y, float radius) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        float size = ImageUtils.dpToPx(getContext(), SIZE_DP), margin = size / 12;
        // top left, or top right while the cursor is near the top left
        float left = (x < size + 2 * margin && y < size + 2 * margin) ? getWidth() - size - margin : margin;
        float cx = left + size / 2, cy = margin + size / 2;
        canvas.save();
        circle.rewind();
        circle.addCircle(cx, cy, size / 2, Path.Direction.CW);
        canvas.clipPath(circle);
        if (EraserActivity.bgCircleBit != null)
            canvas.drawBitmap(EraserActivity.bgCircleBit, null, new RectF(left, margin, left + size, margin + size), null);
        matrix.setScale(ZOOM, ZOOM);
        matrix.postTranslate(cx - x * ZOOM, cy - y * ZOOM);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
        canvas.drawCircle(cx, cy, size / 2, paint);
        canvas.drawCircle(cx, cy, Math.max(radius * ZOOM, margin / 2), paint);
    }
}
