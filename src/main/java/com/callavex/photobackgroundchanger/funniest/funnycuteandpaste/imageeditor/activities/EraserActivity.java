/*
 * Loads an image from a configured file path, fits it to the screen area, and lets the user erase,
 * restore or pan and zoom it through a DrawingView layered over a green-tinted copy. Saving writes
 * the result as a PNG on a background thread and closes the screen with RESULT_OK. Control runs
 * from onCreate through a delayed setBitmap runnable to importImageFromUri, which decodes on the
 * UI thread and resizes on a worker thread. The worker reports back only through showDialog and
 * the loading dialog's dismiss listener, which then calls setImageBitmap. State shared across
 * these steps lives in bmp, bitmap, curBgType and two static fields.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.DrawingView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.ImageUtils;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.MultiTouchListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.ShaderView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Editable layer, created in onCreate before initUI so the seekbar listeners find it non-null;
     * onClick ignores every tap while it is null.
     */
    private DrawingView dv;
    /**
     * width and height form the box the image and the tiled background are fitted to.
     */
    private int width;
    private int height;
    /**
     * Static and reassigned by setBitmap and changeBG, so it always matches the checker tile most
     * recently drawn into tbg_img.
     */
    public static Bitmap bgCircleBit;
    /**
     * Static shader set in getGreenLayerBitmap from a copy of the image resized to the
     * width/height box, repeating in both directions.
     */
    public static BitmapShader patternBMPshader;
    TextView headertext;
    RelativeLayout rl_bottom;
    ImageView iv_bg, iv_undo, iv_redo, iv_auto, iv_restore, iv_zoom;
    LinearLayout ll_auto, ll_restore, ll_zoom, ll_seekbar_auto;
    ImageButton save_image_btn;
    RelativeLayout main_rel, rl_seekbar, main_rel_parent;
    AppCompatSeekBar sb_auto,sb_seek_offset,sb_size, sb_threshold;
    TextView tv_undo_counter, tv_redo_counter, tv_auto, tv_restore, tv_zoom;
    ImageView tbg_img;
    
    /**
     * Final result from dv.getFinalBitmap, taken on save and read by the background save job;
     * recycled in onDestroy.
     */
    public Bitmap bitmap =null;
    Util util;
    /**
     * Selects the checker tile; changeBG cycles it through 1 to 5 and back to 1.
     */
    public int curBgType = 1;
    private ImageView greenLayer;
    
    /**
     * Decoded source image, replaced by its resized version, then recycled once both layers have
     * been built from it.
     */
    private Bitmap bmp = null;
    /**
     * Written by the resize worker thread and read by the dismiss listener to choose between
     * closing the screen and showing the image.
     */
    private boolean showDialog =false;
    
    /**
     * Holds the save subscription so onDestroy can clear it and no result reaches a finished
     * screen.
     */
    private CompositeDisposable disposableGen = new CompositeDisposable ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eraser);
        
        util = new Util(this);
        util.logFirebaseEvent("Auto Erase Activity");
        
        // Both views exist before any image is loaded; setImageBitmap later attaches them to
        // main_rel.
        dv = new DrawingView(this);
        greenLayer = new ImageView(this);
        
        initUI();
        
        // Leaves 150 dp of the screen height out of the fitting box; on a 1080x2340 display at
        // density 3 that is 450 px, giving a 1080x1890 box.
        height = getResources().getDisplayMetrics().heightPixels - ImageUtils.dpToPx(EraserActivity.this,150);
        width = getResources().getDisplayMetrics().widthPixels;
        curBgType =1;
        // Runs setBitmap on the main thread 100 ms later, after onCreate has returned.
        main_rel.postDelayed(new setBitmap(), 100L);
    }
    
    private void initUI() {
        headertext = findViewById(R.id.headertext);
        tv_undo_counter = findViewById(R.id.tv_undo_counter);
        tv_redo_counter = findViewById(R.id.tv_redo_counter);
        tv_auto = findViewById(R.id.tv_auto);
        tv_restore = findViewById(R.id.tv_restore);
        tv_zoom = findViewById(R.id.tv_zoom);

        rl_bottom = findViewById(R.id.rl_bottom);

        tbg_img = findViewById(R.id.tbg_img);
        iv_bg = findViewById(R.id.iv_bg);
        iv_undo = findViewById(R.id.iv_undo);
        iv_redo = findViewById(R.id.iv_redo);
        iv_auto = findViewById(R.id.iv_auto);
        iv_restore = findViewById(R.id.iv_restore);
        iv_zoom = findViewById(R.id.iv_zoom);
        save_image_btn = findViewById(R.id.save_image_btn);
        main_rel = findViewById(R.id.main_rel);
        main_rel_parent = findViewById(R.id.main_rel_parent);
        rl_seekbar = findViewById(R.id.rl_seekbar);
        ll_seekbar_auto = findViewById(R.id.ll_seekbar_auto);
        ll_auto = findViewById(R.id.ll_auto);
        ll_restore = findViewById(R.id.ll_restore);
        ll_zoom = findViewById(R.id.ll_zoom);
        
        iv_bg.setOnClickListener(this);
        save_image_btn.setOnClickListener(this);
        
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        ll_auto.setOnClickListener(this);
        ll_restore.setOnClickListener(this);
        ll_zoom.setOnClickListener(this);

        sb_seek_offset = findViewById(R.id.sb_seek_offset);
        sb_size = findViewById(R.id.sb_size);
        sb_auto = findViewById(R.id.sb_auto);
        sb_threshold = findViewById(R.id.sb_threshold);
        
        // A single listener serves both offset bars, so either one writes the same offset into dv.
        allOffset offsetListener = new allOffset ();
        sb_seek_offset.setOnSeekBarChangeListener(offsetListener);
        sb_auto.setOnSeekBarChangeListener(offsetListener);
        
        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dv != null) {
                    // Adds 2 so that progress 0 still gives a radius of 2.
                    dv.setRadius(progress + 2);
                    dv.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        sb_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The threshold is applied only when the thumb is released, once per drag; progress 0
            // maps to 10, progress 50 to 60.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (dv != null) {
                    dv.setThreshold(seekBar.getProgress() + 10);
                    dv.updateThreshold();
                }
            }
        });
    }
    
    /**
     * Resets all three tool icons and labels to white; each only* method calls this first and then
     * tints one tool, so exactly one stays highlighted.
     */
    public void setColor() {
        iv_auto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_restore.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_zoom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        
        tv_auto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tv_restore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        tv_zoom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    public void onlyAuto() {
        setColor();
        iv_auto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        tv_auto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }
    
    public void onlyRestore() {
        setColor();
        iv_restore.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        tv_restore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }
    
    public void onlyZoom() {
        setColor();
        iv_zoom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        tv_zoom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }
    
    /**
     * Maps progress to an offset centred on 100: progress 100 gives 0, 0 gives -100, 150 gives 50.
     * setSelected writes getOffset()+100 back so the bar shows the current offset.
     */
    class allOffset implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (dv != null) {
                dv.setOffset(progress-100);
                dv.invalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {}
    }
    
    @Override
    public void onClick(View v) {
        if (dv == null)
            return;
        
        switch (v.getId()){
            case R.id.iv_bg:
                changeBG();
                break;
            case R.id.iv_undo:
                // A worker thread runs the undo on the UI thread, since dv is a view, then waits
                // 500 ms before hiding the loading dialog, so the dialog stays up about half a
                // second.
                util.showLoading(getString(R.string.please_wait));
                new Thread(new Runnable () {
                    @Override
                    public void run() {
                        try{
                            runOnUiThread(new undoChange ());
                            Thread.sleep(500);
                        }catch (Exception e){}
                        util.hideLoading();
                    }
    
                    class undoChange implements Runnable {
                        @Override
                        public void run() {
                            dv.undoChange();
                        }
                    }
                }).start();
                break;
            case R.id.iv_redo:
                // Same sequence as undo, calling redoChange instead.
                util.showLoading(getString(R.string.please_wait));
                new Thread(new Runnable () {
                    @Override
                    public void run() {
                        try{
                            runOnUiThread(new redoChange ());
                            Thread.sleep(500);
                        }catch (Exception e){}
                        util.hideLoading();
                    }
    
                    class redoChange implements Runnable {
                        @Override
                        public void run() {
                            dv.redoChange();
                        }
                    }
                }).start();
                break;
            case R.id.save_image_btn:
                try{
                    // If getFinalBitmap throws or runs out of memory, bitmap keeps its earlier
                    // value, which is null on a first save; getObservableGen then writes nothing.
                    bitmap = dv.getFinalBitmap();
                } catch (Exception | OutOfMemoryError ignored) {}
    
                dv.clearDisposables();
                
                generateBitmapToByte();
                
                break;
            case R.id.ll_auto:
                setSelected(R.id.ll_auto);
                // Touches go to dv, and main_rel's touch listener is removed so dragging no longer
                // moves or scales the layers.
                dv.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                dv.setMODE(2);
                dv.invalidate();
                break;
            case R.id.ll_restore:
                setSelected(R.id.ll_restore);
                dv.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                dv.setMODE(4);
                dv.invalidate();
                break;
            case R.id.ll_zoom:
                // Touch clearing is turned off and a fresh MultiTouchListener on main_rel takes
                // the gestures instead.
                dv.enableTouchClear(false);
                MultiTouchListener multiTouchListener = new MultiTouchListener();
                main_rel.setOnTouchListener(multiTouchListener);
                setSelected(R.id.ll_zoom);
                dv.setMODE(0);
                dv.invalidate();
                break;
        }
    }
    
    /**
     * Failure while decoding toasts and closes the screen at once; failure while resizing is
     * deferred until the loading dialog is dismissed.
     */
    private void importImageFromUri() {
        showDialog = false;
        util.showLoading(getString(R.string.please_wait));
        // An empty path skips decoding and leaves bmp null; the worker then throws on
        // bmp.getWidth(), the catch sets showDialog, and the screen closes.
        String path =  new File(Configuration.AUTO_ERASE_IMAGE_PATH).getPath();
        if (!path.isEmpty ()){
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    util.toast (getString (R.string.something_went_wrong));
                    finish ();
                    return;
                }
                bmp = bitmap;
            } catch (OutOfMemoryError | Exception e) {
                util.toast (getString (R.string.something_went_wrong));
                finish ();
                return;
            }
        }
        
        new Thread (() -> {
            try {
                // Fit the image to the available area, scaling it down or up as needed
                if (bmp.getWidth() > width || bmp.getHeight() > height) {
                    bmp= ImageUtils.resizeBitmap(bmp, width, height);
                }else {
                    if (bmp.getWidth() < width && bmp.getHeight() < height) {
                        bmp=ImageUtils.resizeBitmap(bmp, width, height);
                    }
                }
                
                // A null result from resizeBitmap is treated as failure, the same as an exception.
                if (bmp == null) {
                    showDialog =true;
                }
                
                Thread.sleep (100);
            } catch (OutOfMemoryError | Exception ignored) {
                showDialog =true;
                util.hideLoading ();
            }
            // Runs on both paths, so after a failure the dialog is hidden a second time;
            // dismissing it fires the listener below.
            util.hideLoading ();
        }).start ();

        // Dialog dismiss listeners run on the main thread, so setImageBitmap can touch views here.
        util.dialog.setOnDismissListener (dialog -> {
            if (showDialog){
                Toast.makeText (this, getResources ().getString (R.string.something_went_wrong), Toast.LENGTH_SHORT).show ();
                finish ();
            }else {
                setImageBitmap ();
            }
        });
        
    }
    
    /**
     * Stacks the green-tinted copy (greenLayer) under the editable layer (dv) inside main_rel, and adds a
     * full-size ShaderView to main_rel_parent.
     */
    private void setImageBitmap() {
        dv.setImageBitmap(bmp);
        // Must run before bmp.recycle below; it also replaces patternBMPshader. greenLayer gets a
        // new tinted bitmap of its own.
        greenLayer.setImageBitmap(getGreenLayerBitmap(bmp));
        dv.enableTouchClear(false);
        dv.setMODE(0);
        dv.invalidate();
        // The parent's layout params are read here and set back unchanged further down, which
        // requests a new layout of the parent.
        RelativeLayout parent = findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        // A new full-size ShaderView is added to the parent on each call and handed to dv.
        ShaderView shaderView = new ShaderView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        parent.addView(shaderView);
        dv.setShaderView(shaderView);
        // Clears earlier children and any leftover zoom before adding the layers. greenLayer is added
        // first, so dv draws on top of it.
        main_rel.removeAllViews();
        main_rel.setScaleX(1.0f);
        main_rel.setScaleY(1.0f);
        main_rel.addView(greenLayer);
        main_rel.addView(dv);
        parent.setLayoutParams(layoutParams);
        dv.invalidate();
        greenLayer.setVisibility(View.VISIBLE);

        // Shows the _2 drawable and enables the button when the action is available, the _1
        // drawable and disables it otherwise, along with the count.
        dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
            @Override
            public void enableUndo(boolean undoDrawable, int undoCount) {
                if (undoDrawable){
                    setBGDrawable(tv_undo_counter, undoCount, iv_undo, R.drawable.ic_undo_2, undoDrawable);
                }else {
                    setBGDrawable(tv_undo_counter, undoCount, iv_undo, R.drawable.ic_undo_1, undoDrawable);
                }

            }
            @Override
            public void enableRedo(boolean redoDrawable, int redoCount) {
                if (redoDrawable){
                    setBGDrawable(tv_redo_counter, redoCount, iv_redo, R.drawable.ic_redo_2, redoDrawable);
                }else {
                    setBGDrawable(tv_redo_counter, redoCount, iv_redo, R.drawable.ic_redo_1, redoDrawable);
                }
            }
        });
        bmp.recycle();
        // Type 0 hides the seekbar panel and type 1 shows it; other types change nothing, and
        // completed actions are ignored.
        dv.setActionListener(new DrawingView.ActionListener() {
            public void onActionCompleted(int type) {
                runOnUiThread(() -> {
                });
            }

            public void onAction(int type) {
                runOnUiThread(() -> {
                    if (type==0)
                        rl_seekbar.setVisibility(View.GONE);
                    if (type==1)
                        rl_seekbar.setVisibility(View.VISIBLE);
                });
            }
        });
    }
    
    class setBitmap implements Runnable {
        @Override
        public void run() {
            try {
                // Draws the first checker background and its circle bitmap, then starts the
                // import. An exception or OutOfMemoryError here shows the error and closes the
                // screen.
                tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg1, width, height));
                bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this, R.drawable.tbg1);
                importImageFromUri();
            } catch (Exception | OutOfMemoryError e){
                util.toast (getString (R.string.something_went_wrong));
                finish ();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Releases both bitmaps, drops any pending save result and hides a loading dialog that may
        // still be showing.
        if (bmp!=null){
            bmp.recycle ();
            bmp =null;
        }
        if (bitmap!=null){
            bitmap.recycle ();
            bitmap =null;
        }
        disposableGen.clear ();
        util.hideLoading ();
        super.onDestroy();
    }

    /**
     * Returns RESULT_CANCELED with the extra isEraseApplied set to "no".
     */
    public void onBackPressed() {
        Intent erase = new Intent();
        erase.putExtra("isEraseApplied", "no");
        setResult(RESULT_CANCELED, erase);
        super.onBackPressed();
        finish();
    }
    
    /**
     * Shared by undo and redo; it posts to the UI thread, so the DrawingView listeners may call it
     * from any thread, and the enabled flag also turns the button on or off.
     */
    public void setBGDrawable(TextView textView,int undoCount,ImageView imageView,int backgroundDrawable,boolean undoDrawable) {
        runOnUiThread(() -> {
            imageView.setBackgroundResource(backgroundDrawable);
            imageView.setEnabled(undoDrawable);
            textView.setText(String.valueOf(undoCount));
        });
    }

    public Bitmap getGreenLayerBitmap(Bitmap original) {
        // A plain copy of the original, used only to build the repeating patternBMPshader from a
        // version resized to the fitting box.
        Bitmap greenLayerBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas canvas = new Canvas(greenLayerBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(original, 0.0f, 0.0f, null);
        
        patternBMPshader = new BitmapShader(ImageUtils.resizeBitmap(greenLayerBitmap, width, height), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        // The returned bitmap has the original's size and config, with green at alpha 80 of 255
        // (about 31%) painted over it; drawPaint covers every pixel, transparent ones included.
        Bitmap newBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas newCanvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);

        newCanvas.drawBitmap(original, 0.0f, 0.0f, null);
        newCanvas.drawPaint(paint);
        return newBitmap;
    }

    /**
     * Each step draws one tile into tbg_img and shows the next tile on the button. Type 1 draws
     * tbg1, which setBitmap has already drawn, so the first tap looks unchanged apart from the
     * button.
     */
    private void changeBG() {
        if (curBgType == 1) {
            curBgType = 2;
            tbg_img.setImageBitmap(null);
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg1, width, height));
            iv_bg.setBackgroundResource(R.drawable.tbg2);
            bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg1);
        } else if (curBgType == 2) {
            curBgType = 3;
            tbg_img.setImageBitmap(null);
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg2, width, height));
            iv_bg.setBackgroundResource(R.drawable.tbg3);
            bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg2);
        } else if (curBgType == 3) {
            curBgType = 4;
            tbg_img.setImageBitmap(null);
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg3, width, height));
            iv_bg.setBackgroundResource(R.drawable.tbg4);
            bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg3);
        } else if (curBgType == 4) {
            curBgType = 5;
            tbg_img.setImageBitmap(null);
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg4, width, height));
            iv_bg.setBackgroundResource(R.drawable.tbg);
            bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg4);
        } else if (curBgType == 5) {
            curBgType = 1;
            tbg_img.setImageBitmap(null);
            tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg, width, height));
            iv_bg.setBackgroundResource(R.drawable.tbg1);
            bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg);
        }
    }
    
    /**
     * Auto syncs sb_auto and shows its panel, restore syncs sb_seek_offset and hides the panel,
     * and zoom only hides it. The green layer is visible only in restore. Leaving for auto or
     * restore passes main_rel's current X scale to dv.
     */
    public void setSelected(int index) {
        if (index == R.id.ll_auto) {
            sb_auto.setProgress(dv.getOffset() + 100);
            ll_seekbar_auto.setVisibility(View.VISIBLE);
            headertext.setText(getResources().getString(R.string.auto));
            onlyAuto();

        }
        if (index == R.id.ll_restore) {
            sb_seek_offset.setProgress(dv.getOffset() + 100);
            ll_seekbar_auto.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.restore));
            onlyRestore();
        }
        if (index == R.id.ll_zoom) {
            ll_seekbar_auto.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.zoom));
            onlyZoom();
        }
        if (index == R.id.ll_restore) {
            greenLayer.setVisibility(View.VISIBLE);
        } else {
            greenLayer.setVisibility(View.GONE);
        }
        if (index != R.id.ll_zoom) {
            dv.updateOnScale(main_rel.getScaleX());
        }
    }

    /**
     * The PNG is written on the io scheduler and the result is delivered on the main thread; the
     * observer is kept in disposableGen so onDestroy can drop it.
     */
    private void generateBitmapToByte() {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<String> disposableObserver = getDisposableObserverGen();
        getObservableGen().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposableObserver);
        disposableGen.add(disposableObserver);
    }
    
    private DisposableObserver<String> getDisposableObserverGen() {
        return new DisposableObserver<String>() {
            @Override
            public void onError(Throwable e) {
                util.hideLoading ();
                util.toast (getString (R.string.something_went_wrong));
            }
            @Override
            public void onNext(String path) {
                util.hideLoading ();
                try {
                    if (path!=null && !path.equalsIgnoreCase("")){
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }catch (Exception e){
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
            @Override
            public void onComplete() {
            }
        };
    }
    
    private Observable<String> getObservableGen() {
        // Compresses to PNG, where the quality value 100 has no effect because PNG is lossless,
        // and writes to the APK folder, replacing any earlier file. If bitmap is unusable or
        // writing fails the lambda returns null, which RxJava 3 rejects from map, so onError runs
        // and the screen stays open.
        return Observable.just(true).map(value -> {
            String path = null;
            try {
                if (bitmap!=null && !bitmap.isRecycled ()){
                    String apkFolder = util.getApkFolder ();
                    File file =new File (apkFolder, Configuration.AUTO_ERASE+".png");
                    file.createNewFile ();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    byte[] bmpData = bytes.toByteArray();
                    
                    // try-with-resources closes the stream even if write fails; that failure is
                    // caught below and path stays null.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(bmpData);
                        outputStream.flush();
                    }
                    path = file.getPath ();
                }
            } catch (Exception | OutOfMemoryError ignored) {

            }
            return path;
        });
    }
}
