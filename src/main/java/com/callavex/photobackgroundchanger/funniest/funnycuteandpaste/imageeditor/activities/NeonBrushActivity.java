/*
 * Lets the user paint brush strokes over an image and hand the result back. onCreate builds the
 * views and a PhotoEditor over the PhotoEditorView, loads the image named by
 * Configuration.EDITED_IMAGE_PATH through util.compressImage, and turns on brush mode in red. The
 * undo, redo and color buttons act on the editor, and the two seek bars set brush size and
 * opacity. The seek bar row hides while the editor reports a view change. Save captures the view
 * as a bitmap, writes it as a PNG on an io thread, then on the main thread passes it to the static
 * filterImageSavedListener and finishes; onDestroy clears any pending save.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.FilterImageSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class NeonBrushActivity extends AppCompatActivity implements View.OnClickListener,
        OnPhotoEditorListener, SeekBar.OnSeekBarChangeListener{

    /**
     * Static, so it is shared across instances and stays set beyond any one activity; the save
     * observer reads it on the main thread and skips the callback when it is null.
     */
    public static FilterImageSavedListener filterImageSavedListener;
    /**
     * Built in initViews; the seek bar and color picker handlers check it for null before use.
     */
    private PhotoEditor mPhotoEditor;
    /**
     * Bitmap shown as the editor's source; it stays null when loading fails, and then no source is
     * set.
     */
    private Bitmap srcBitmap;
    private PhotoEditorView mPhotoEditorView;
    private LinearLayout linearSeekBrush;
    private Util util;
    /**
     * Starts as the brush color set in initViews, so the first picker opens on the current brush
     * color.
     */
    private int mColorCode=Color.RED;
    private AdView mAdView;
    /**
     * Holds the save subscription so onDestroy can clear it; clearing disposes the observer, so a
     * save still running when the activity is destroyed delivers no result and does not finish the
     * activity.
     */
    private CompositeDisposable disposableSave = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_brush);
        util = new Util(this);
        util.logFirebaseEvent("NeonBrushActivity");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposableSave.clear();
    }

    private void initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        LinearLayout linearUndo = findViewById(R.id.linearUndo);
        LinearLayout linearBrush = findViewById(R.id.linearBrush);
        LinearLayout linearRedo = findViewById(R.id.linearRedo);
        LinearLayout linearSave = findViewById(R.id.linearSave);
        AppCompatSeekBar seekBarOpacity=findViewById(R.id.seekBarOpacity);
        AppCompatSeekBar seekBarSize=findViewById(R.id.seekBarSize);
        seekBarSize.setOnSeekBarChangeListener(this);
        seekBarOpacity.setOnSeekBarChangeListener(this);

        //Set Click Listener
        linearUndo.setOnClickListener(this);
        linearRedo.setOnClickListener(this);
        linearSave.setOnClickListener(this);
        linearBrush.setOnClickListener(this);

        linearSeekBrush=findViewById(R.id.linearSeekBrush);

        // Must exist before loadImage, which starts by clearing the editor's views, and before the
        // brush calls below.
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView).build();
        //Set Photo Editor Listener
        mPhotoEditor.setOnPhotoEditorListener(this);
        loadImage();
        mPhotoEditor.setBrushColor(Color.RED);
        // Brush mode is on from the start, so touches on the image draw strokes without any tool
        // being picked first.
        mPhotoEditor.setBrushDrawingMode(true);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner));
        bannerContainer.addView(mAdView);
        loadBanner();
    }

    /**
     * The size comes from Util.getAdSize; a NullPointerException in any of these steps is
     * swallowed, so the banner may stay unloaded and setVisibility may not run.
     */
    private void loadBanner() {
        try{
            AdSize adSize = Util.getAdSize(this);
            mAdView.setAdSize(adSize);
            mAdView.loadAd(Util.getAdRequest());
            mAdView.setVisibility(View.VISIBLE);
        }catch (NullPointerException e){}
    }

    /**
     * Derives a base name from the configured path, compresses the file under that name and
     * decodes the result. Example: for "a/b/photo.jpg" the name becomes "photo"; for ".hidden" the
     * dot is at index 0, so the name is kept whole.
     */
    private void loadImage() {
        try {
            mPhotoEditor.clearAllViews();
            String fullPath=Configuration.EDITED_IMAGE_PATH;
            String selectedImagename = fullPath.substring(fullPath.lastIndexOf('/') + 1);
            int indexOfDot = selectedImagename.lastIndexOf(".");
            if (indexOfDot > 0) {
                selectedImagename = selectedImagename.substring(0, indexOfDot);
            }

            String compressedImagePath = util.compressImage(fullPath, selectedImagename);
            if (!Util.isEmpty(compressedImagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(compressedImagePath);
                if (bitmap != null) {
                    // Scaling to the decoded width and height keeps the image at its decoded size.
                    srcBitmap = Bitmap.createScaledBitmap(bitmap,
                            bitmap.getWidth(), bitmap.getHeight(), true);
                }else{
                    util.toast(getString(R.string.image_invalid));
                    // finish() does not return from the method; execution goes on, and the null
                    // check below keeps an unset srcBitmap from reaching the view.
                    finish();
                }
            } else {
                util.toast(getString(R.string.image_invalid));
                finish();
            }
            if (srcBitmap != null)
                mPhotoEditorView.getSource().setImageBitmap(srcBitmap);
        } catch (Exception | OutOfMemoryError e) {
            // An exception or running out of memory while loading is only logged; the activity
            // stays open with whatever source the view already had.
            e.printStackTrace();
        }
    }

    /**
     * Called with true when the editor reports a view change starting and with false when it
     * stops, so the size and opacity row is out of the way during the gesture.
     */
    public void hideShowSeekBarLinear(boolean isHide){
        if(isHide){
            linearSeekBrush.setVisibility(View.GONE);
        }else{
            linearSeekBrush.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearUndo:
                mPhotoEditor.undo();
                break;

            case R.id.linearRedo:
                mPhotoEditor.redo();
                break;

            case R.id.linearBrush:
                GetColorPicker();
                break;

            case R.id.linearSave:
                linearSeekBrush.setVisibility(View.GONE);
                saveImage();
                break;
        }
    }

    /**
     * Shows loading, makes sure the output file exists, captures the editor view and starts the
     * background write. Loading is hidden here only on a synchronous failure; otherwise the save
     * observer hides it.
     */
    private void saveImage() {
        util.showLoading(getString(R.string.please_wait));
        try {
            String apkFolderPath = util.getApkFolder();
            File imageFile = new File(apkFolderPath, Configuration.EDITED + ".png");
            imageFile.createNewFile();

            Bitmap bitmap = Util.getBitmapFromView(mPhotoEditorView);
            saveImageToLocal(bitmap);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            util.hideLoading();
            util.toast(getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        hideShowSeekBarLinear(true);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        hideShowSeekBarLinear(false);
    }

    /**
     * Progress goes straight through as the brush size or opacity, in the seek bar's own range;
     * for example, progress 40 on seekBarSize sets size 40. fromUser is not checked, so changes
     * made in code apply as well.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarSize:
                if (mPhotoEditor != null) {
                    mPhotoEditor.setBrushSize(progress);
                }
                break;

            case R.id.seekBarOpacity:
                if (mPhotoEditor != null)
                    mPhotoEditor.setOpacity(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Opens a flower-wheel picker starting on mColorCode, falling back to textLightIndigo only
     * when that is 0 (fully transparent black). OK sets the brush color and remembers it for the
     * next opening; Cancel and live selection do nothing, and any exception just leaves the picker
     * closed.
     */
    private void GetColorPicker() {
        //for color picker
        try {
            int initialColor = mColorCode != 0 ? mColorCode :
                    ContextCompat.getColor(this, R.color.textLightIndigo);

            ColorPickerDialogBuilder
                    .with(this)
                    .setTitle("Choose color")
                    .initialColor(initialColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {

                    })
                    .setPositiveButton(getString(R.string.ok), (dialog, selectedColor, allColors) -> {
                        if (mPhotoEditor != null)
                            mPhotoEditor.setBrushColor(selectedColor);
                        mColorCode = selectedColor;
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

                    })
                    .build()
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * An instance method that writes the static field, so a listener set through any instance
     * applies to every later save.
     */
    public void setOnFilterImageSavedListener(FilterImageSavedListener filterImageSavedListener) {
        NeonBrushActivity.filterImageSavedListener = filterImageSavedListener;
    }

    /**
     * The write runs on the io scheduler and its result is observed on the main thread, where the
     * observer may touch views and finish the activity. Adding the observer to disposableSave ties
     * it to onDestroy.
     */
    private void saveImageToLocal(Bitmap bitmap) {
        //save image in background thread
        DisposableObserver<Bitmap> disposableObserverSave = getDisposableObserverSave();
        getObservableSave(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverSave);
        disposableSave.add(disposableObserverSave);
    }

    /**
     * Main-thread end of the save: it hides loading in both outcomes, and on success passes the
     * bitmap on and closes the activity. onError only shows a toast, so the user stays in the
     * editor and can try again.
     */
    private DisposableObserver<Bitmap> getDisposableObserverSave() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(@NonNull Bitmap bitmap) {
                util.hideLoading();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (filterImageSavedListener != null) {
                        filterImageSavedListener.OnFilterImageSavedListener(bitmap);
                    }
                    finish();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Starts from a single dummy value so the file work runs inside map on the subscribing
     * scheduler, and any IOException thrown there reaches onError.
     */
    private Observable<Bitmap> getObservableSave(Bitmap bitmap) {
        return Observable.just(true)
                .map(bol -> {

                    if (bitmap != null) {
                        String apkFolder = util.getApkFolder();
                        File imageFile = new File(apkFolder, Configuration.EDITED + ".png");
                        imageFile.createNewFile();
                        // The whole PNG is encoded in memory first and then written in one call;
                        // try-with-resources closes the stream even if the write throws.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bytes);
                        byte[] bitmapdata = bytes.toByteArray();
                        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        }
                    }
                    // The bitmap is passed on once the write above succeeded; a failed write
                    // signals onError. A null here makes map signal onError too, since RxJava 3
                    // rejects null values.
                    return bitmap;
                });
    }
}
