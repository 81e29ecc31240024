/*
 * Builds bitmaps from a drawable tiled by a repeating BitmapShader, converts dp to px, and scales
 * a bitmap to fit a box with its aspect ratio kept.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The shader repeats the decoded tile in both directions from the canvas origin, so any shape
     * drawn with this paint is filled with the pattern.
     */
    private static Paint tilePaint(Context context, int drawable) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawable);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        return paint;
    }

    /** The drawable repeated over a width x height bitmap. */
    public static Bitmap getTiledBitmap(Context context, int drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPaint(tilePaint(context, drawable));
        return bitmap;
    }

    /** The tiled drawable in a circle: the magnifier's background (ShaderView). */
    public static Bitmap getBgCircleBit(Context context, int drawable) {
        // The size follows ShaderView.SIZE_DP, so the circle matches the magnifier's disc.
        int size = dpToPx(context, ShaderView.SIZE_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, tilePaint(context, drawable));
        return bitmap;
    }

    /** Scales the bitmap up or down to the largest size that fits in maxWidth x maxHeight. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps the aspect ratio. For example, 400x200 into 100x100 gives 0.25,
        // so the result is 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Never below 1 px, because createScaledBitmap rejects zero sizes.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
