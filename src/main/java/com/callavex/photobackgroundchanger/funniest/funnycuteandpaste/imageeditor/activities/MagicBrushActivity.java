/*
 * Hosts a brush-painting screen over a saved image: it decodes the file at
 * Configuration.EDITED_IMAGE_PATH, lets the user paint with pattern brushes picked from a
 * horizontal list or erase on a DrawView, and on Done captures the relativeMain view, crops it to
 * its non-transparent pixels, scales it to the source size and writes it as a PNG. Brush choice
 * flows through the adapter's selected index: when the selected row is rebound, setBrush hands
 * that row's pattern bitmap to the DrawView. Locked brushes are unlocked through a rewarded video
 * whose callbacks record the clicked position and then select it. The static seek-bar containers
 * are shared with the static hideShowSeekBarLinear and are cleared in onDestroy.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.MagicBrushSavedListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.magicbrush.DrawView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MagicBrushActivity extends AppCompatActivity implements  View.OnClickListener{

    private ImageView imageViewMain;
    private ImageView imageViewEraser;
    private RelativeLayout relativeMain;
    private  DrawView drawView;
    /**
     * Public and static, so code outside this class can read it. onCreate sets it to max 100 with
     * progress 25, and onDestroy sets it back to null.
     */
    public static AppCompatSeekBar eraser_seek;
    private RewardedVideoAd videoAd;
    /**
     * These set the pen-size mapping, size = (valueX + valueY) - valueZ * progress, with progress
     * running from 0 to (valueX - valueY) / valueZ. With 10, 4 and 1 the progress runs from 0 to 6
     * and the size from 14 down to 8.
     */
    private int valueX=10;private int valueY=4;private int valueZ=1;
    /**
     * srcBitmap's width and height fix the size of the saved output. brushIds holds thumbnail ids
     * in list order, so an index into it is also an adapter position and the position passed to
     * the unlock checks.
     */
    private Bitmap srcBitmap; private ArrayList<Bitmap> bitmaps = new ArrayList<>();; private boolean isEraseEnabled=false; private ArrayList<Integer> brushIds = new ArrayList<>();
    /**
     * Static so the static hideShowSeekBarLinear can reach them. They are valid only between
     * onCreate and onDestroy.
     */
    private static LinearLayout linearSeekBrush,linearEraser;
    /**
     * Static, so the listener set most recently on any instance gets the saved bitmap.
     */
    public static MagicBrushSavedListener magicBrushSavedListener;
    /**
     * CLICKED_POSITION holds the row whose rewarded video is in progress and is -1 otherwise.
     * clickedBrush is the last selected brush, which is highlighted again when erase mode is left.
     */
    private int CLICKED_POSITION = -1; private int clickedBrush=-1;
    private BrushAdapter brushAdapter; private RecyclerView recyclerView;private Util util;
    /**
     * Hiding hides both containers. Showing makes visible only the container that matches
     * DrawView.isEraserModeEnabled and leaves the other as it is.
     */
    public static void hideShowSeekBarLinear(boolean isHide){if(isHide){linearSeekBrush.setVisibility(View.GONE);linearEraser.setVisibility(View.GONE);}else if(DrawView.isEraserModeEnabled){linearEraser.setVisibility(View.VISIBLE);}else{linearSeekBrush.setVisibility(View.VISIBLE);}}
    @Override protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        util = new Util(this);
        util.logFirebaseEvent("Magic Brush Activity");
        setContentView(R.layout.activity_magic_brush);
        // The ad instance must exist before loadBrushAd, which calls isLoaded on it.
        videoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadBrushAd();
        imageViewMain = findViewById(R.id.imageViewMain);
        ImageView imageViewDone = findViewById(R.id.imageViewDone);
        ImageView imageViewReset = findViewById(R.id.imageViewReset);
        ImageView imageViewBack = findViewById(R.id.imageViewBack);
        relativeMain=findViewById(R.id.relativeMain);
        recyclerView=findViewById(R.id.recyclerView);
        // The adapter is attached here, but rows are bound at layout time after onCreate returns.
        // By then the views that setBrush touches (drawView, the seek containers, the eraser icon)
        // are assigned.
        addBrushToList();
        drawView = findViewById(R.id.drawView);
        linearSeekBrush = findViewById(R.id.linearSeekBrush);
        linearEraser=findViewById(R.id.linearEraser);
        AppCompatSeekBar seek_pen=findViewById(R.id.pen_seek);
        AppCompatSeekBar opec_seek=findViewById(R.id.seek_pen);
        eraser_seek=findViewById(R.id.eraser_seek);
        imageViewEraser = findViewById(R.id.imageViewEraser);
        String path=Configuration.EDITED_IMAGE_PATH;
        // An empty path or a file that does not decode shows a toast and finishes. Otherwise
        // srcBitmap is a filtered copy at the same width and height as the decoded image.
        String imagePath = new File(path).getPath(); if(!imagePath.isEmpty()){Bitmap b=BitmapFactory.decodeFile(imagePath);if(b!=null){srcBitmap = Bitmap.createScaledBitmap(b, b.getWidth(),b.getHeight(), true);
                imageViewMain.setImageBitmap(b);
                // Replaces the decoded bitmap just shown with srcBitmap and also stores it as
                // srcBitmap.
                setImageBitmap(srcBitmap);
            }else{util.toast(getString(R.string.image_invalid));
                finish();}}else {util.toast(getString(R.string.image_invalid));
            finish();}
        // With the defaults the max is 6, and the starting size of 14 matches progress 0.
        seek_pen.setMax((valueX-valueY)/valueZ);
        drawView.setPenBrushSize((valueX+valueY));
        eraser_seek.setMax(100);
        eraser_seek.setProgress(25);
        seek_pen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size shrinks as progress grows. For example, progress 3 gives 14 - 3 = 11.
                if(progress!=valueX){drawView.setPenBrushSize((valueX+valueY)-(valueZ*progress));}}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        opec_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { drawView.setAlpha( (float)progress/255);          } @Override
            public void onStartTrackingTouch(SeekBar seekBar) {          }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {          }
        });
        imageViewDone.setOnClickListener(view -> {
            util.showLoading(getString(R.string.please_wait));
            // The save runs one second later on the main thread, after the loading indicator has
            // been requested. The capture and the pixel scan block that thread while they run.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {runOnUiThread(() -> {
                try{
                    linearEraser.setVisibility(View.GONE);
                    linearSeekBrush.setVisibility(View.GONE);
                    SaveImageToLocal();
                }catch (Exception e){
                    util.hideLoading();
                    util.toast(getString(R.string.something_went_wrong));
                }
            });
            },1000);
        });
        imageViewEraser.setOnClickListener(this);
        imageViewReset.setOnClickListener(view -> reset());
        imageViewBack.setOnClickListener(view -> onBackPressedClicked());}

    /**
     * An instance method that writes the shared static listener.
     */
    public void SetOnMagicBrushListener(MagicBrushSavedListener OnImageSave){
        magicBrushSavedListener = OnImageSave;
    }
    private void SaveImageToLocal() {
        // The capture is cropped and then stretched back to the source dimensions. For example, a
        // 1080x900 view cropped to 800x600 with a 1600x1200 source gives a 1600x1200 output.
        Bitmap bitmap = Bitmap.createScaledBitmap(getbitmap(relativeMain), srcBitmap.getWidth(), srcBitmap.getHeight(), true);
        if(bitmap!=null){
            try {
                String folder = util.getApkFolder();
                // The same file name is written by onBackPressedClicked, so Done and Back both
                // overwrite this one file.
                File file = new File(folder,  Configuration.EDITED +".png");
                String savePath = file.getPath();
                file.createNewFile(); ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapData = bos.toByteArray();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitmapData); fos.flush();
                }
                util.hideLoading();
                if (!savePath.equalsIgnoreCase("")) {
                    if (magicBrushSavedListener != null)
                        magicBrushSavedListener.onMagicImageSaved(bitmap);
                    finish();
                }
            } catch (IOException e) {
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }

        }
    }
    public void onBackPressed() {onBackPressedClicked();
        super.onBackPressed();}
    private void setImageBitmap(Bitmap bitmap) {imageViewMain.setImageBitmap(bitmap); this.srcBitmap = bitmap; }
    /**
     * Toggles between erase and paint. Entering erase sets the adapter index to -1, so no row is
     * highlighted and setBrush is not called. Leaving erase restores clickedBrush, and the rebind
     * of that row applies the brush again. If no brush was ever selected, clickedBrush is still -1
     * and nothing is highlighted.
     */
    @Override public void onClick(View v){if(v.getId()==R.id.imageViewEraser){if(!isEraseEnabled){isEraseEnabled=true;imageViewEraser.setImageResource(R.drawable.ic_paint);
            linearEraser.setVisibility(View.VISIBLE);linearSeekBrush.setVisibility(View.GONE);drawView.drawMode = DrawView.Mode.ERASE;
            if(brushAdapter!=null){brushAdapter.index=-1;brushAdapter.notifyDataSetChanged(); }
        }else{if(brushAdapter!=null){brushAdapter.index=clickedBrush;brushAdapter.notifyDataSetChanged(); }isEraseEnabled=false;imageViewEraser.setImageResource(R.drawable.ic_erase);
            linearSeekBrush.setVisibility(View.VISIBLE);
            linearEraser.setVisibility(View.GONE);
            drawView.drawMode = DrawView.Mode.PAINT;
        }
    }
    }
    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap. The view must have a
     * nonzero width and height, or createBitmap throws.
     */
    private Bitmap getbitmap(View v){Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),   Bitmap.Config.ARGB_8888);  Canvas canvas = new Canvas(returnedBitmap);   v.draw(canvas); return cropToContent(returnedBitmap); }
    // Crops the bitmap to the bounding box of its non-transparent pixels; null if there are none.
    Bitmap cropToContent(Bitmap bmp) {      int imgHeight = bmp.getHeight(); int imgWidth  = bmp.getWidth();        int smallX=imgWidth,smallY=imgHeight,largeX=-1,largeY=-1;
        for(int i=0; i<imgHeight; i++){
            for(int j=0; j<imgWidth; j++){
                // Shifting the ARGB int right by 24 and masking with 0xFF gives the alpha byte, so
                // any pixel that is not fully transparent counts as content.
                if( ((bmp.getPixel(j, i)>>24) & 0xFF) > 0)
                {
                    if(j<smallX) smallX=j;
                    if(j>largeX) largeX=j;
                    if(i<smallY) smallY=i;
                    if(i>largeY) largeY=i;}}}
        // The bounds are inclusive. For example, opaque pixels at (3,5) and (7,9) give a crop from
        // (3,5) of width 7-3+1 = 5 and height 9-5+1 = 5.
        if(largeX >= smallX && largeY >= smallY) return Bitmap.createBitmap(bmp, smallX, smallY,largeX-smallX+1, largeY-smallY+1);
        else return null;}
    @Override protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so they do not keep this activity's views after it is
        // destroyed.
        eraser_seek=null;
        linearEraser=null;
        linearSeekBrush=null;
    }
    /**
     * Asks for confirmation before wiping the drawing. The negative button only closes the dialog.
     */
    private void reset(){final AlertDialog.Builder alertDialog;if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {alertDialog = new AlertDialog.Builder(this);
    }else {alertDialog = new AlertDialog.Builder(this);}alertDialog.setTitle(R.string.reset);
        alertDialog.setMessage(R.string.alert_dialog_reset);
        alertDialog.setPositiveButton(R.string.yes_button, (dialog, which) -> {            if(drawView!=null){
            // Clears the DrawView's drawing. The base image in imageViewMain is left as it is.
            drawView.clearAll();
        }
            if(dialog!=null){
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(R.string.no_button, (dialog, which) -> dialog.cancel());
        alertDialog.create().show();
    }
    /**
     * Before leaving, writes funnyfinal_Activity.beforeFilterBitmap, if it is set, over the same
     * edited PNG that Done writes. A write failure only hides the loading indicator, and the
     * activity finishes in every case.
     */
    private void onBackPressedClicked(){util.showLoading(getString(R.string.please_wait));
        if(funnyfinal_Activity.beforeFilterBitmap!=null){            try {
            String folder = util.getApkFolder();
            File file =new File(folder, Configuration.EDITED +".png");
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG ignores the quality value, so 0 still stores every pixel exactly.
            funnyfinal_Activity.beforeFilterBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapData = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bitmapData); fos.flush();
            }
        } catch (IOException e) {
            util.hideLoading();
        }
        }
        util.hideLoading();
        finish();
    }

    private void addBrushToList(){
        brushIds=new ArrayList<>();

        // Looks up drawables named brush_image_1 through brush_image_16 by name. Their order here
        // is the order of the list rows.
        for(int i=1;i<17;i++){
            try {
                brushIds.add(getResources().getIdentifier("brush_image_" + i, "drawable" , getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        if(brushIds!=null&&brushIds.size()>0){
            // The starting index of 0 selects the first row, so the first brush is applied when
            // that row is first bound.
            brushAdapter = new BrushAdapter(0);
            recyclerView.setAdapter(brushAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Starts a load only when no ad is ready. The listener is set again on each call, including
     * the reload after an ad closes.
     */
    private void loadBrushAd() {
        if (!videoAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            videoAd.loadAd(getString(R.string.reward_ad_id), adRequest);
        }
        videoAd.setRewardedVideoAdListener( new RewardedVideoAdListener() {
            @Override public void onRewarded(RewardItem rewardItem) {
                // Records the unlock for the row saved in CLICKED_POSITION before the video was
                // shown.
                util.setBrushOpened(CLICKED_POSITION);
            }

            @Override public void onRewardedVideoAdLoaded() {
            }

            @Override public void onRewardedVideoAdOpened() {

            }

            @Override public void onRewardedVideoStarted() {

            }

            @Override public void onRewardedVideoAdClosed() {
                if (brushAdapter != null) {
                    // When the video closes, the row it was shown for becomes the selected brush.
                    // The rebind of that row calls setBrush.
                    clickedBrush = CLICKED_POSITION;
                    brushAdapter.index = CLICKED_POSITION;
                    brushAdapter.notifyDataSetChanged();
                }
                CLICKED_POSITION = -1;
                // Resets the pending position and starts loading the next ad, so a later unlock
                // has one ready.
                loadBrushAd();
            }

            @Override public void onRewardedVideoAdLeftApplication() {
                // Leaving the app or failing to load clears the pending position.
                CLICKED_POSITION = -1;
            }

            @Override public void onRewardedVideoAdFailedToLoad(int i) {
                CLICKED_POSITION = -1;
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    /**
     * Switches back to paint mode and gives the DrawView the pattern bitmap that matches the
     * thumbnail at pos. The list is cleared first, so the DrawView gets at most one bitmap, or an
     * empty list if no id matches.
     */
    private void setBrush(int pos){
        isEraseEnabled=false;imageViewEraser.setImageResource(R.drawable.ic_erase);
        linearSeekBrush.setVisibility(View.VISIBLE);
        linearEraser.setVisibility(View.GONE);
        drawView.drawMode = DrawView.Mode.PAINT;
        bitmaps.clear();
        // The match compares the thumbnail resource id stored at pos with each brush_image id.
        // Each match decodes a new bitmap from resources.
        if (brushIds.get(pos)==R.drawable.brush_image_1) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.d));
        } else if (brushIds.get(pos)==R.drawable.brush_image_2) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.e));
        } else if (brushIds.get(pos)==R.drawable.brush_image_3) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.f));
        } else if (brushIds.get(pos)==R.drawable.brush_image_4) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.g));
        } else if (brushIds.get(pos)==R.drawable.brush_image_5) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.h));
        } else if (brushIds.get(pos)==R.drawable.brush_image_6) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.i));
        } else if (brushIds.get(pos)==R.drawable.brush_image_7) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.j));
        } else if (brushIds.get(pos)==R.drawable.brush_image_8) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.k));
        } else if (brushIds.get(pos)==R.drawable.brush_image_9) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.l));
        } else if (brushIds.get(pos)==R.drawable.brush_image_10) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.m));
        } else if (brushIds.get(pos)==R.drawable.brush_image_11) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.n));
        } else if (brushIds.get(pos)==R.drawable.brush_image_12) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.o));
        } else if (brushIds.get(pos)==R.drawable.brush_image_13) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.p));
        } else if (brushIds.get(pos)==R.drawable.brush_image_14) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.t));
        } else if (brushIds.get(pos)==R.drawable.brush_image_15) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.u));
        } else if (brushIds.get(pos)==R.drawable.brush_image_16) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.v));
        } else if (brushIds.get(pos)==R.drawable.brush_image_17) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.w));
        }
        drawView.setBitmap(bitmaps);
    }

    /**
     * Shows each brush thumbnail with a border when selected and a lock overlay when not unlocked.
     * Tapping a row either selects it or offers a video to unlock it.
     */
    private class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.ViewHolder> {
        /**
         * The selected position, or -1 when none is selected, as in erase mode.
         */
        int index;
        BrushAdapter(int index) {
            this.index=index;
        }
        public BrushAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush, parent, false);
            return new ViewHolder(view);
        }

        public void onBindViewHolder(BrushAdapter.ViewHolder holder, int position) {
            if (index == position) {
                // setBrush runs each time the selected row is bound, including rebinds after
                // notifyDataSetChanged, so the pattern is decoded again each time.
                setBrush(position);
                holder.relativeMain.setBackground(ContextCompat.getDrawable(MagicBrushActivity.this, R.drawable.square_border));
            } else {
                holder.relativeMain.setBackgroundColor(ContextCompat.getColor(MagicBrushActivity.this, R.color.colorPrimary));
            }
            // Lock state is read from Util at bind time, so an unlock shows up only after the row
            // is rebound.
            if(util.checkBrushUnlocked(position)){
                holder.relativeLocked.setVisibility(View.GONE);
            }else{
                holder.relativeLocked.setVisibility(View.VISIBLE);
            }
            try {
                holder.imageView.setImageResource(brushIds.get(position));
                holder.imageView.setOnClickListener(v -> {
                    if (!util.checkBrushUnlocked(position)) {
                        Dialog dialog = new Dialog(MagicBrushActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        ImageView iv_cancelDialog = dialog.findViewById(R.id.iv_cancel);
                        ImageView iv_featureDialog = dialog.findViewById(R.id.iv_feature);
                        TextView tv_title = dialog.findViewById(R.id.tv_title);
                        TextView tv_message = dialog.findViewById(R.id.tv_message);
                        LinearLayout ll_watch = dialog.findViewById(R.id.ll_watch);

                        try {
                            iv_featureDialog.setImageResource(brushIds.get(position));
                        } catch (Exception | OutOfMemoryError ignored) {
                        }

                        String message = getString(R.string.watch_a_video) + " " + getString(R.string.magic_brush);
                        String title = getString(R.string.unlock) + " " + getString(R.string.magic_brush);
                        tv_message.setText(message);
                        tv_title.setText(title);

                        iv_cancelDialog.setOnClickListener(v1 -> {
                            if (dialog.isShowing())
                                dialog.cancel();
                        });

                        ll_watch.setOnClickListener(v1 -> {
                            if (dialog.isShowing())
                                dialog.cancel();
                            // Needs a connection and a loaded ad. Otherwise it starts a load and
                            // shows a toast, and CLICKED_POSITION stays unchanged.
                            if (util.isConnectingToInternet()) {
                                if (videoAd != null && videoAd.isLoaded()) {
                                    // The position is stored before show() so the reward and close
                                    // callbacks know which row to unlock and select.
                                    CLICKED_POSITION = position;
                                    videoAd.show();
                                } else {
                                    loadBrushAd();
                                    util.toast(getString(R.string.no_video_available));
                                }
                            } else {
                                util.toast(getString(R.string.no_internet));
                            }
                        });
                        dialog.show();
                    } else {
                        // An unlocked brush is selected at once, and the full rebind applies it
                        // through setBrush.
                        clickedBrush = position;
                        index = position;
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return brushIds.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout relativeLocked;
            RelativeLayout relativeMain;
             /**
              * Looks up the thumbnail, the lock overlay and the border container in the inflated
              * item_brush layout.
              */
             ViewHolder(View itemView) {
                super(itemView);
                imageView=itemView.findViewById(R.id.imageView);
                 relativeLocked=itemView.findViewById(R.id.relativeLocked);
                 relativeMain=itemView.findViewById(R.id.relativeMain);
            }
        }
    }
}
