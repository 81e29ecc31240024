/*
 * Loads the picture at Configuration.EDITED_IMAGE_PATH and blurs a copy with a three-pass box blur
 * whose radius follows the slider. It then draws the sharp source back inside a circle centred on
 * the last touch. setBlur recomputes blurBitmap and then calls drawFocus, while touches only move
 * the focus and call drawFocus, so the costly blur runs only when the slider changes. drawFocus
 * paints into one resultBitmap that is reused for every redraw. Save and Back both write a bitmap
 * to the EDITED path on an IO thread and finish on the main thread, and only Save calls the
 * listener.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.gms.ads.AdView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.BlurImageSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Focus tool: a circle around the touched point stays sharp, the rest of the picture is blurred
 * with the slider's strength. Saving writes EDITED.png and passes it to the static listener.
 */
public class BlurActivity extends AppCompatActivity {
    /**
     * Public and static, so writeAndFinish calls whatever listener was stored last, by
     * setOnBlurSavedListener on any instance or by direct assignment.
     */
    public static BlurImageSavedListener blurImageSavedListener;
    private Util util;
    private ImageView imageViewMain;
    private Bitmap srcBitmap, blurBitmap, resultBitmap;
    /**
     * Focus centre in source-bitmap pixels, not view pixels; it starts at the middle of the
     * picture.
     */
    private float focusX, focusY;
    private CompositeDisposable disposable = new CompositeDisposable();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        util = new Util(this);
        util.logFirebaseEvent("Blur Activity");
        imageViewMain = findViewById(R.id.imageViewMain);
        // decodeFile returns null when the file is missing or cannot be decoded; the return below
        // matters because everything after it dereferences srcBitmap.
        srcBitmap = BitmapFactory.decodeFile(new File(Configuration.EDITED_IMAGE_PATH).getPath());
        if (srcBitmap == null) {
            util.toast(getString(R.string.image_invalid));
            finish();
            return;
        }
        focusX = srcBitmap.getWidth() / 2f;
        focusY = srcBitmap.getHeight() / 2f;
        AppCompatSeekBar seekBarBlur = findViewById(R.id.seekBarBlur);
        // The first render uses the slider's initial progress; it also fills blurBitmap, which
        // drawFocus needs before any touch can call it.
        setBlur(seekBarBlur.getProgress());
        seekBarBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        imageViewMain.setOnTouchListener((v, event) -> {
            // The inverse of the fitCenter matrix takes the touch from view to picture pixels.
            Matrix inverse = new Matrix();
            imageViewMain.getImageMatrix().invert(inverse);
            // Padding is subtracted first because the image matrix maps the drawable into the
            // content area inside the padding. A touch outside the picture gives coordinates
            // outside the bitmap, so the sharp circle is then drawn partly or wholly off the
            // image.
            float[] point = {event.getX() - imageViewMain.getPaddingLeft(), event.getY() - imageViewMain.getPaddingTop()};
            inverse.mapPoints(point);
            focusX = point[0];
            focusY = point[1];
            drawFocus();
            // Consuming every event, moves included, keeps the gesture coming here, so the focus
            // follows the finger.
            return true;
        });
        // Save writes resultBitmap, the composed picture with the sharp circle, not the plain
        // blur.
        findViewById(R.id.linearSave).setOnClickListener(v -> writeAndFinish(resultBitmap, true));

        LinearLayout adContainer = findViewById(R.id.banner_container);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(mAdView);
        try {
            // A NullPointerException while sizing or loading the banner is dropped, so the tool
            // still opens without the ad.
            mAdView.setAdSize(Util.getAdSize(this));
            mAdView.loadAd(Util.getAdRequest());
        } catch (NullPointerException ignore) {
        }
    }

    public void setOnBlurSavedListener(BlurImageSavedListener listener) {
        blurImageSavedListener = listener;
    }

    /** Strength is the slider value, scaled so that it looks alike on small and large pictures. */
    private void setBlur(int progress) {
        // The radius is progress times max(1, longer side / 400) in integer division. For a
        // 2000x1500 picture the factor is 5, so progress 10 gives a radius of 50. For a 300x200
        // picture 300/400 is 0, the factor becomes 1, and the radius equals the progress. Progress
        // 0 gives radius 0, and boxBlur then returns an unblurred copy.
        blurBitmap = boxBlur(srcBitmap, progress * Math.max(1, Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / 400));
        drawFocus();
    }

    private void drawFocus() {
        // The bitmap is created once with the source size; srcBitmap is not replaced afterwards,
        // so the size stays valid for later redraws.
        if (resultBitmap == null)
            resultBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(blurBitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader samples srcBitmap at the same coordinates as the canvas, so the circle
        // shows the exact source pixels over the blurred background drawn just before.
        paint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is a quarter of the shorter side, so a 1200x800 picture gets a sharp circle
        // of radius 200 wherever the focus lies.
        canvas.drawCircle(focusX, focusY, Math.min(srcBitmap.getWidth(), srcBitmap.getHeight()) / 4f, paint);
        imageViewMain.setImageBitmap(resultBitmap);
    }

    /** Three passes of a horizontal and a vertical box blur of the given radius (close to a Gaussian). */
    private static Bitmap boxBlur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        src.getPixels(a, 0, w, 0, 0, w, h);
        // A radius of 0 skips every pass. In each pass the first call blurs h rows of w pixels
        // from a into b, and the second blurs w columns of h pixels, with step w, from b back into
        // a, so the result always ends in a.
        for (int pass = 0; radius > 0 && pass < 3; pass++) {
            boxLines(a, b, w, h, 1, w, radius);
            boxLines(b, a, h, w, w, 1, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel of `lines` lines of `len` pixels over a window of 2r+1, edges repeated. */
    private static void boxLines(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        // A running sum slides along each line, subtracting the pixel that leaves and adding the
        // one that enters, with indices clamped to the line. For r=1 and the row 10,20,30 the
        // first window is 10+10+20=40, giving 13. Next it is 40-10+30=60, giving 20, then
        // 60-10+30=80, giving 26. Integer division truncates, and a radius longer than the line
        // still reads only valid indices.
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) add(sum, in[base + Math.max(0, Math.min(len - 1, i)) * step], 1);
            for (int i = 0; i < len; i++) {
                // Channels are packed back in ARGB order; sum[0] is alpha because add reads bits
                // 24 to 31 into it.
                out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, in[base + Math.max(0, i - r) * step], -1);
                add(sum, in[base + Math.min(len - 1, i + r + 1) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        // For k from 0 to 3 this reads the alpha, red, green and blue bytes. The unsigned shift
        // keeps alpha from being sign-extended before the mask.
        for (int k = 0; k < 4; k++) sum[k] += sign * ((c >>> (24 - 8 * k)) & 0xFF);
    }

    @Override
    public void onBackPressed() {
        // Back writes funnyfinal_Activity.beforeFilterBitmap to the EDITED path instead of the
        // result and never calls the listener. When that bitmap is null, nothing is written and
        // the activity just finishes.
        writeAndFinish(funnyfinal_Activity.beforeFilterBitmap, false);
    }

    /**
     * Writes the bitmap (if any) to EDITED.png on an IO thread, then finishes; a save also hands it
     * to the listener. Back restores beforeFilterBitmap, as the sibling tools do.
     */
    private void writeAndFinish(Bitmap bitmap, boolean save) {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean value) {
                util.hideLoading();
                // The listener runs on the main thread, after the PNG has been written, and only
                // for Save.
                if (save && blurImageSavedListener != null)
                    blurImageSavedListener.OnBlurImageSavedListener(bitmap);
                finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                util.hideLoading();
                // An exception from opening or writing the file arrives here; the activity stays
                // open, so the user can try again.
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.just(true).map(b -> {
            if (bitmap != null) {
                try (FileOutputStream fos = new FileOutputStream(Configuration.EDITED_IMAGE_PATH)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            }
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Tracking the observer lets onDestroy clear it, so onNext and finish do not run after the
        // activity is destroyed.
        disposable.add(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        util.hideLoading();
        disposable.clear();
    }
}
