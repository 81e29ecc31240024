/*
 * Shows an image, passed by path in the "filePath" extra, inside an EraseZoomView that can be
 * moved, erased and faded over a separate background ImageView, then saves the composed screen as
 * a PNG. Two five-button rows feed SetOnClickAction, which hides every option panel and then runs
 * the chosen tool. Work that leaves the screen comes back through onActivityResult: the crop
 * screen (for a new foreground or a new background), EraserActivity under request code 200, and
 * the app settings page after a permanent permission denial. The fields addImage, bitmap,
 * bitmapErased and CLIKCED_SUIT_POSITION carry state between these callbacks. File writes run on
 * RxJava's io scheduler, and the two CompositeDisposables are cleared in onDestroy.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnyFirstBottomAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnyFirstTopAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnySuitBackgroundAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.RecyclerItemClickListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ButtonModel;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.EraseZoomView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editing screen. It owns the single EraseZoomView inside rl_main and rebuilds it whenever a
 * new source bitmap arrives from onCreate, the crop result, the eraser result or Reset.
 */
public class funnyFirst_activity extends AppCompatActivity {
    List<ButtonModel> topButtonModels = new ArrayList<>();
    List<ButtonModel> bottomButtonModels = new ArrayList<>();
    /**
     * Background thumbnail paths for the rv_back strip. Index 0 is always the "Gallery"
     * placeholder added in SetBackground, so a real thumbnail at position p matches
     * backgroundLargeList entry p - 1.
     */
    ArrayList<String> backgroundSmallList = new ArrayList<>();
    /**
     * Tells onActivityResult what a crop result is for: 1 replaces the foreground image (set in
     * addImage), 2 replaces the background (set by the Gallery tile), and 0 means no crop is
     * pending. It is set back to 0 once a cropped bitmap has been decoded.
     */
    int addImage = 0;
    /**
     * Index of a background waiting on a rewarded video, or -1 when none is waiting. The
     * rewarded-ad callbacks and the background click handler read it and set it back to -1 after
     * use.
     */
    int CLIKCED_SUIT_POSITION = -1;
    /**
     * Full-size background paths, loaded on first use by SetBackgroundOnScreen from the LARGE
     * folder.
     */
    ArrayList<String> backgroundLargeList = new ArrayList<>();
    Util util;
    View view;
    /**
     * bitmap is the foreground the screen opened with, or the last one added through Add image.
     * bitmapErased holds the EraserActivity result while it is on screen, and Reset uses its being
     * non-null to decide whether to rebuild the view from bitmap.
     */
    Bitmap bitmap, bitmapErased;
    private SharedPreferences storage_permission;
    RecyclerView rv_header, rv_bottom, rv_back;
    LinearLayout ll_opacity_contrast, ll_erase;
    private SharedPreferences autoErasePref;
    RewardedVideoAd videoAd;
    funnySuitBackgroundAdapter funnySuitBackgroundAdapter;
    RelativeLayout rl_main, rl_all;
    funnyFirstTopAdapter topAdapter;
    funnyFirstBottomAdapter bottomAdapter;
    ImageView iv_background;
    AppCompatSeekBar sb_distance, sb_erase, sb_opacity, sb_contrast;
    EraseZoomView eraseZoomView;
    public InterstitialAd mInterstitialAd;
    /**
     * Kept as two containers so the save chain and the auto-erase chain can each be cleared in
     * onDestroy, which stops their observers from touching the UI after the activity has gone.
     */
    private CompositeDisposable disposableSave = new CompositeDisposable();
    private CompositeDisposable disposableGen = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lets the BitmapFactory.decodeFile calls here and in onActivityResult run on
        // the main thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_funny_first_activity);
        requestNewInterstitial();

        util = new Util(this);
        util.logFirebaseEvent("First Activity");


        // The ad object is created before the second requestNewInterstitial call, whose null check
        // lets the load go ahead only from this point on.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();

        videoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Both preference files are read and written again later by the background-suit and
        // auto-erase reward flows.
        storage_permission = getSharedPreferences(Configuration.STORAGE_PERMISSION_PREF, MODE_PRIVATE);
        autoErasePref = getSharedPreferences(Configuration.AUTO_ERASE_PREF, MODE_PRIVATE);

        view = findViewById(android.R.id.content);

        Intent intent = getIntent();
        String filePath = intent.getStringExtra("filePath");
        File file = null;
        if (filePath != null) {
            file = new File(filePath);
        }

        // a missing path is treated like an empty one and reported as an invalid image
        String picturePath = file != null ? file.getPath() : "";

        rv_header = findViewById(R.id.rv_header);
        rv_bottom = findViewById(R.id.rv_bottom);
        rv_back = findViewById(R.id.rv_back);
        rl_main = findViewById(R.id.rl_main);
        rl_all = findViewById(R.id.rl_all);
        iv_background = findViewById(R.id.iv_background);
        sb_distance = findViewById(R.id.sb_distance);
        sb_erase = findViewById(R.id.sb_erase);
        sb_opacity = findViewById(R.id.sb_opacity);
        sb_contrast = findViewById(R.id.sb_contrast);
        ll_opacity_contrast = findViewById(R.id.ll_opacity_contrast);
        ll_erase = findViewById(R.id.ll_erase);

        // The adapters have to exist before the selection indexes below are applied and notified.
        // Their builders recreate the activity only when no buttons were added.
        try {
            SetTopViewAdapter();
            SetBottomViewAdapter();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        // The selection indexes are set through the adapter classes rather than through instances,
        // so they apply to whichever adapter is bound. -1 on top means no top button is
        // highlighted; 0 on the bottom highlights Move.
        funnyFirstTopAdapter.setTopRowIndex(-1);
        funnyFirstBottomAdapter.setBottomRowIndex(0);
        topAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();

        // Hides every option panel. eraseZoomView is still null here, so the Move branch does
        // nothing else yet.
        SetOnClickAction(0, Configuration.BOTTOM);

        if (!picturePath.isEmpty()) {

            try {
                // decodeFile returns null for a file that is missing or cannot be decoded, and
                // that null takes the invalid-image branch.
                bitmap = BitmapFactory.decodeFile(picturePath);
                if (bitmap != null) {
                    eraseZoomView = new EraseZoomView(this,bitmap);
                    // Starts in move/zoom mode. Its brush distance of 120 is the same value the
                    // distance slider gives at progress 60, because the slider sets distance =
                    // progress * 2.
                    rl_main.addView(eraseZoomView);
                    eraseZoomView.zoom();
                    eraseZoomView.distance = 120;
                    eraseZoomView.invalidate();

                } else {
                    if (view != null) {
                        util.snackBar(view, getString(R.string.image_invalid));
                    } else {
                        util.toast(getString(R.string.image_invalid));
                    }
                    // finish() only schedules the close, so InitAllSeekBars and
                    // SetBackgroundOnScreen below still run for an invalid image.
                    finish();
                }
            } catch (Exception | OutOfMemoryError e) {
                util.toast(getString(R.string.something_went_wrong));
                finish();
            }
        } else {
            if (view != null) {
                util.snackBar(view, getString(R.string.image_invalid));
            } else {
                util.toast(getString(R.string.image_invalid));
            }
            finish();
        }

        InitAllSeekBars();

        // Position 2 maps to large-list index 1 (position minus one for the Gallery placeholder),
        // which becomes the starting background.
        SetBackgroundOnScreen(2);
    }

    @Override
    protected void onDestroy() {
        try {
            // Clearing the disposables disposes any save or auto-erase chain still running, so its
            // onNext can no longer start activities or toast from a destroyed screen.
            super.onDestroy();
            util.hideLoading();
            disposableGen.clear();
            disposableSave.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the top row (Opacity, Undo, Redo, Reset, Next) in a five-column grid, so positions 0
     * to 4 line up with the TOP branches of SetOnClickAction. Any change to this order must be
     * matched there.
     */
    private void SetTopViewAdapter() {
        try {
            if (topButtonModels != null && topButtonModels.size() > 0) {
                topButtonModels.clear();
            }
            if (topButtonModels != null) {
                topButtonModels.add(new ButtonModel(getString(R.string.opacity), "", R.drawable.ic_opacity));
                topButtonModels.add(new ButtonModel(getString(R.string.undo), "", R.drawable.ic_undo));
                topButtonModels.add(new ButtonModel(getString(R.string.redo), "", R.drawable.ic_redo));
                topButtonModels.add(new ButtonModel(getString(R.string.reset), "", R.drawable.ic_refresh));
                topButtonModels.add(new ButtonModel(getString(R.string.next), "", R.drawable.ic_next));
            }
            if (topButtonModels != null && topButtonModels.size() > 0) {
                topAdapter = new funnyFirstTopAdapter(this, topButtonModels, "first");
                rv_header.setAdapter(topAdapter);
                RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 5);
                rv_header.setLayoutManager(recyclerViewLayoutManager);
                rv_header.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_header, new RecyclerItemClickListener.OnItemClickListener() {

                    // A top tap clears the bottom selection and the reverse happens for bottom
                    // taps, so only one button across both rows is highlighted.
                    @Override
                    public void onItemClick(View view, int position) {
                        funnyFirstTopAdapter.setTopRowIndex(position);
                        funnyFirstBottomAdapter.setBottomRowIndex(-1);
                        topAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        SetOnClickAction(position, Configuration.TOP);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));
                // Returning here skips recreate(), which is reached only when the list ended up
                // empty.
                return;
            }
        } catch (Exception ignored) {

            util.toast(getString(R.string.something_went_wrong));
            return;
        }
        try {
            recreate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the bottom row (Move, Auto, Erase, Add image, Background) whose positions 0 to 4
     * match the BOTTOM branches of SetOnClickAction.
     */
    private void SetBottomViewAdapter() {
        if (bottomButtonModels.size() > 0) {
            bottomButtonModels.clear();
        }
        try {
            bottomButtonModels.add(new ButtonModel(getString(R.string.move), "", R.drawable.zoom));
            bottomButtonModels.add(new ButtonModel(getString(R.string.auto), "", R.drawable.ic_auto_erase));
            bottomButtonModels.add(new ButtonModel(getString(R.string.erase), "", R.drawable.ic_erase));
            bottomButtonModels.add(new ButtonModel(getString(R.string.add_image), "", R.drawable.ic_add_image));
            bottomButtonModels.add(new ButtonModel(getString(R.string.background), "", R.drawable.bg_btn));
            if (bottomButtonModels != null && bottomButtonModels.size() > 0) {
                bottomAdapter = new funnyFirstBottomAdapter(this, bottomButtonModels);
                rv_bottom.setAdapter(bottomAdapter);
                RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 5);
                rv_bottom.setLayoutManager(recyclerViewLayoutManager);
                rv_bottom.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_bottom, new RecyclerItemClickListener.OnItemClickListener() {


                    @Override
                    public void onItemClick(View view, int position) {
                        funnyFirstTopAdapter.setTopRowIndex(-1);
                        funnyFirstBottomAdapter.setBottomRowIndex(position);
                        topAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        SetOnClickAction(position, Configuration.BOTTOM);


                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));
                return;
            }
        } catch (Exception ignored) {
            util.toast(getString(R.string.something_went_wrong));
            return;
        }
        try {
            recreate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the thumbnail list once, because size() <= 0 only holds on the first call. Later calls
     * reuse it and attach the adapter again.
     */
    private void SetBackground() {
        if (backgroundSmallList.size() <= 0) {
            backgroundSmallList.add("Gallery");
            try {
                // A missing or unreadable folder is swallowed, leaving only the Gallery
                // placeholder.
                backgroundSmallList.addAll(util.getImageFromFolder(util.getApkFolder() + Configuration.BACKGROUND_NAME + "/" + Configuration.SMALL));
            } catch (Exception ignored) {
            }
        }

        // The strip is shown only when at least one real thumbnail exists besides the placeholder.
        // With just "Gallery" the panel stays hidden by HideAllLayout.
        if (backgroundSmallList != null && backgroundSmallList.size() > 1) {
            rv_back.setVisibility(View.VISIBLE);
            funnySuitBackgroundAdapter = new funnySuitBackgroundAdapter(this, backgroundSmallList);
            rv_back.setAdapter(funnySuitBackgroundAdapter);
            RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            rv_back.setLayoutManager(recyclerViewLayoutManager);
            rv_back.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_back, new RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    funnyFirstBottomAdapter.setBottomRowIndex(-1);
                    bottomAdapter.notifyDataSetChanged();
                    // Position 0 is the Gallery placeholder: it starts the crop screen, and
                    // onActivityResult puts the result into iv_background because addImage is 2.
                    if (position == 0) {
                        // the picked and cropped image becomes the background
                        addImage = 2;
                        CropImage.activity()
                                .start(funnyFirst_activity.this);
                    } else {
                        // A pending suit position is written to SUIT_PREF and shown only if
                        // util.checkSuitUnlocked accepts it. Without a pending one, the tapped
                        // position goes straight to SetBackgroundOnScreen.
                        if (CLIKCED_SUIT_POSITION != -1) {
                            SharedPreferences suit_pref = getSharedPreferences(Configuration.SUIT_PREF, MODE_PRIVATE);
                            try {
                                String pref_suit_position = suit_pref.getString(Configuration.SUIT_PREF, "");
                                String[] split_suit_position;
                                if (!pref_suit_position.isEmpty()) {
                                    // The stored value has the form "ids,time". Only the part
                                    // before the first comma is kept and the new position is
                                    // joined with "#". Example: "3,t" with pending 5 becomes
                                    // "3#5".
                                    split_suit_position = pref_suit_position.split(",");
                                } else {
                                    // An empty array makes split_suit_position[0] below throw, and
                                    // the catch then stores only the pending position, e.g. "5".
                                    split_suit_position = new String[0];
                                }

                                SharedPreferences.Editor edit_suit = suit_pref.edit();
                                edit_suit.putString(Configuration.SUIT_PREF, split_suit_position[0] + "#" + CLIKCED_SUIT_POSITION);
                                edit_suit.apply();
                            } catch (Exception ignored) {
                                SharedPreferences.Editor edit_suit = suit_pref.edit();
                                edit_suit.putString(Configuration.SUIT_PREF, String.valueOf(CLIKCED_SUIT_POSITION));
                                edit_suit.apply();
                            }
                            funnySuitBackgroundAdapter.notifyDataSetChanged();
                            if (util.checkSuitUnlocked(CLIKCED_SUIT_POSITION)) {
                                // SetBackgroundOnScreen hides this loading indicator again once it
                                // has tried to decode the image.
                                util.showLoading(getString(R.string.please_wait));
                                SetBackgroundOnScreen(CLIKCED_SUIT_POSITION);
                            }
                            // Cleared whatever the unlock check says, so the next tap is treated
                            // as an ordinary background choice.
                            CLIKCED_SUIT_POSITION = -1;
                        } else {
                            SetBackgroundOnScreen(position);
                        }
                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        }
    }

    /**
     * Dispatches a button press. Every call first hides all option panels, so only the panel of
     * the chosen tool is visible afterwards. Exceptions are printed and swallowed, leaving the
     * screen as it was.
     */
    private void SetOnClickAction(int position, String location) {
        try {
            HideAllLayout();
            if (location.equalsIgnoreCase(Configuration.TOP)) {
                if (position == 0) {
                    // Opacity turns off both touch modes and then, through DisableZoomErase, fades
                    // all three brushes, so sliding the opacity bar cannot move or erase the
                    // image.
                    EnableOpacity();
                    DisableZoomErase();
                } else if (position == 1) {
                    EraseUndo();
                } else if (position == 2) {
                    EraseRedo();
                } else if (position == 3) {
                    Reset();
                } else if (position == 4) {
                    DisableZoomErase();
                    // Next ends touch editing before the permission check. The composed image is
                    // saved only when every requested permission is granted.
                    getPermission(1);
                }
            } else if (location.equalsIgnoreCase(Configuration.BOTTOM)) {
                if (position == 0) {
                    EnableZoom();
                } else if (position == 1) {
                    // Auto erase works on the view's current bitmapCreate, not on the original
                    // file. If the view or that bitmap is missing, the user gets an error toast.
                    Bitmap bitmap = null;
                    try {
                         bitmap = eraseZoomView.bitmapCreate;
                    } catch (Exception e){

                    }
                    if (bitmap != null) {
                        generateBitmapToByte(bitmap);
                    } else {
                        util.toast(getString(R.string.something_went_wrong));
                    }
                    // Clears both highlights while the PNG is written and EraserActivity is
                    // opened.
                    ResetAdapters();
                } else if (position == 2) {
                    EnableErase();
                } else if (position == 3) {
                    DisableZoomErase();
                    // Add image asks for confirmation. Yes starts the crop screen with addImage =
                    // 1; No resets the button rows.
                    addImage();
                } else if (position == 4) {
                    DisableZoomErase();
                    SetBackground();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Checks storage and camera permissions through Dexter. All granted with type 1 starts the
     * save. Otherwise the dialog asks again, or sends the user to the app settings if any
     * permission is permanently denied. Both dialog checks run independently, so at most one of
     * them fires for a report.
     */
    private void getPermission(final int type) {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (type == 1) {
                                saveImageToLocal();
                            }
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(false, type);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(true, type);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear without
                        // an extra rationale screen.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * permanentlyDenied true sends the user to this app's settings page and waits for the
     * REQUEST_PERMISSION_SETTING result. false simply asks for the permissions again.
     */
    private void promptDialog(final boolean permanentlyDenied, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), (dialog, id) -> {
            dialog.dismiss();
            if (permanentlyDenied) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, Configuration.REQUEST_PERMISSION_SETTING);
                util.toast(getString(R.string.go_to_setting_grant_location_permission));
                dialog.dismiss();
            } else {
                getPermission(type);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Shows a loading indicator and runs the save chain: the file write on io, the result on the
     * main thread. onNext or onError hides the indicator.
     */
    private void saveImageToLocal() {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<String> disposableObserverSave = getDisposableObserverSave();
        getObservableSave()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverSave);
        // Registered so onDestroy can dispose a save that is still running.
        disposableSave.add(disposableObserverSave);
    }

    private DisposableObserver<String> getDisposableObserverSave() {
        return new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String editedFileNew) {
                util.hideLoading();
                // The button rows are rebuilt with nothing highlighted before moving on to the
                // result screen.
                ResetAdapters();
                util.hideLoading();
                // Util.isEmpty guards against an empty path. A null path never gets here, because
                // RxJava turns a null map result into onError.
                if (!Util.isEmpty(editedFileNew)) {
                    // When an interstitial is ready, the result screen opens only after the ad is
                    // closed. The listener set here replaces the one from requestNewInterstitial,
                    // and its onAdClosed loads the next ad.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestNewInterstitial();
                                Intent restartIntent = new Intent(funnyFirst_activity.this, funnyfinal_Activity.class);
                                restartIntent.putExtra("editedFile", editedFileNew);
                                startActivity(restartIntent);
                            }
                        });
                    } else {
                        // With no loaded ad, the result screen opens at once with the saved file
                        // path.
                        Intent restartIntent = new Intent(funnyFirst_activity.this, funnyfinal_Activity.class);
                        restartIntent.putExtra("editedFile", editedFileNew);
                        startActivity(restartIntent);
                    }
                }
            }


            @Override
            public void onError(@NonNull Throwable e) {
                // Reached when generating or writing the bitmap failed and the mapper returned
                // null, as well as on any other stream error.
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * The bitmap is drawn here on the UI thread; the write runs on the io scheduler. It always
     * writes to the same file name in the app folder, replacing the previous save. When no bitmap
     * could be generated or written the mapper returns null, which RxJava reports through onError
     * rather than onNext.
     */
    private Observable<String> getObservableSave() {
        Bitmap generated = null;
        try {
            generated = generateBitmap();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        final Bitmap b = generated;
        return Observable
                .just(true)
                .map(__ -> {
                    File file;
                    String path = null;
                    // path is set only once the file is written.
                    if (b != null) {
                        try {
                            String folderName = util.getApkFolder();
                            file = new File(folderName, Configuration.EDITED + ".png");
                            file.createNewFile();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // PNG is lossless, so Bitmap.compress ignores the quality value of
                            // 100.
                            b.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] bitmapdata = bos.toByteArray();

                            // try-with-resources closes the stream even when the write fails, and
                            // the outer catch then leaves path null.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(bitmapdata);
                                fos.flush();
                            }
                            path = file.getPath();
                        } catch (Exception | OutOfMemoryError ignored) {
                        }
                    }
                    return path;
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // App settings always return RESULT_CANCELED, so their result is let through as well.
        if (resultCode == RESULT_OK || requestCode == Configuration.REQUEST_PERMISSION_SETTING) {
            // 203: result of the crop screen
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Loading is shown while the crop result is resolved to a file path and decoded,
                // and hidden again at the end of this branch whatever the outcome.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                util.showLoading(getString(R.string.please_wait));
                String picturePath = null;
                try {
                    // A failure to resolve the Uri leaves picturePath null, which is reported as
                    // an invalid image.
                    picturePath = Util.getPath(this, result.getUri());
                } catch (Exception ignored) {
                }
                if (picturePath != null) {

                    File file = new File(picturePath);
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                    } catch (Exception | OutOfMemoryError ignored) {
                    }

                    if (bitmap != null) {
                        // addImage decides where the cropped bitmap goes: 2 goes to the background
                        // ImageView, 1 replaces the foreground. With 0 the bitmap is decoded but
                        // not used.
                        if (addImage == 2) {
                            iv_background.setImageBitmap(bitmap);
                        } else if (addImage == 1) {
                            // The new image also becomes the base that Reset rebuilds from, and
                            // the Move button is highlighted again.
                            this.bitmap = bitmap;
                            funnyFirstTopAdapter.setTopRowIndex(-1);
                            funnyFirstBottomAdapter.setBottomRowIndex(0);
                            topAdapter.notifyDataSetChanged();
                            bottomAdapter.notifyDataSetChanged();

                            // Removing the old view first keeps exactly one EraseZoomView in
                            // rl_main, which generateBitmap and the tool methods rely on.
                            rl_main.removeAllViews();
                            eraseZoomView = new EraseZoomView(this,bitmap);
                            rl_main.addView(eraseZoomView);
                            eraseZoomView.zoom();
                            eraseZoomView.distance = 120;
                            eraseZoomView.invalidate();

                        }
                        // Cleared only when decoding succeeded. A failed decode keeps the pending
                        // target for the next crop result.
                        addImage = 0;
                    }
                } else {
                    if (view != null) {
                        util.snackBar(view, getString(R.string.image_invalid));
                    } else {
                        util.toast(getString(R.string.image_invalid));
                    }
                }
                util.hideLoading();

            } else if (requestCode == Configuration.REQUEST_PERMISSION_SETTING) {
                // Back from the app settings page, the permissions are checked again. If they are
                // granted now, the save starts.
                getPermission(1);
            } else if (requestCode == 200) {
                try {
                    util.showLoading(getString(R.string.please_wait));
                    // EraserActivity's result is read from the fixed AUTO_ERASE_IMAGE_PATH, not
                    // from the returned Intent.
                    String picturePath = new File(Configuration.AUTO_ERASE_IMAGE_PATH).getPath();
                    if (!picturePath.isEmpty()) {
                        try {
                             // Storing the erased bitmap here is what makes Reset rebuild the view
                             // from the original bitmap later on.
                             bitmapErased = BitmapFactory.decodeFile(picturePath);
                            if (bitmapErased != null) {
                                rl_main.removeAllViews();
                                eraseZoomView = new EraseZoomView(this,bitmapErased);
                                rl_main.addView(eraseZoomView);
                                eraseZoomView.zoom();
                                eraseZoomView.distance = 120;
                                eraseZoomView.invalidate();
                            } else {
                                util.hideLoading();
                                util.toast(getString(R.string.something_went_wrong));
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            util.hideLoading();
                            util.toast(getString(R.string.something_went_wrong));
                        }
                    } else {
                        util.hideLoading();
                        util.toast(getString(R.string.something_went_wrong));
                    }
                    util.hideLoading();
                } catch (Exception ignored) {
                    util.hideLoading();
                }
                // Whatever the eraser returned, the screen goes back to Move with the bottom row's
                // first button highlighted.
                SelectDefault(Configuration.BOTTOM);
                SetOnClickAction(0, Configuration.BOTTOM);
            }
        } else {
            // Any other result, such as backing out of the crop screen, also goes back to Move.
            SelectDefault(Configuration.BOTTOM);
            SetOnClickAction(0, Configuration.BOTTOM);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts a full-size background into iv_background. Position -1 picks the first entry; any other
     * position p picks entry p - 1, skipping the Gallery placeholder. Example: thumbnail position
     * 3 loads large index 2.
     */
    final void SetBackgroundOnScreen(int position_clicked) {

        if (backgroundLargeList.size() <= 0) {
            // Loaded once. A null result from util.getImageFromFolder is caught by the null check
            // below and reported with a snackbar or toast.
            backgroundLargeList = util.getImageFromFolder(util.getApkFolder() + Configuration.BACKGROUND_NAME + "/" + Configuration.LARGE);
        }
        if (backgroundLargeList != null && backgroundLargeList.size() > 0) {
            // The decode runs only when the first path contains "storage". Otherwise neither
            // branch runs and the background stays as it was.
            if (backgroundLargeList.get(0).contains("storage")) {
                File file = null;
                Bitmap bitmap = null;
                try {
                    if (position_clicked == -1) {
                        file = new File(backgroundLargeList.get(0));
                    } else {
                        // Position 0 would ask for index -1 and a position past the list end would
                        // overflow. Both throw, are caught, and leave file null.
                        file = new File(backgroundLargeList.get(position_clicked - 1));
                    }
                } catch (Exception ignored) {
                    util.hideLoading();
                }

                try {
                    if (file != null) {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                    }
                    // With a null file or a failed decode, bitmap stays null and
                    // setImageBitmap(null) clears the background.
                    iv_background.setImageBitmap(bitmap);
                    util.hideLoading();
                } catch (Exception | OutOfMemoryError e) {
                    util.hideLoading();
                }

            }
        } else {
            if (view != null) {
                util.snackBar(view, getString(R.string.something_went_wrong));
            } else {
                util.toast(getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * After the view's redo, matrixInvert is recomputed as the inverse of matrixLocal when the
     * view is toggled and has a bitmapCreate. Matrix.invert writes the inverse into its argument.
     */
    private void EraseRedo() {
        if (eraseZoomView != null) {
            eraseZoomView.redo();
            if (eraseZoomView.isToggle() && eraseZoomView.bitmapCreate != null) {
                eraseZoomView.matrixLocal.invert(eraseZoomView.matrixInvert);
            }
        }
    }

    /**
     * Same as redo: the view undoes its last step, then matrixInvert is brought back in line with
     * matrixLocal.
     */
    private void EraseUndo() {
        if (eraseZoomView != null) {
            eraseZoomView.undo();
            if (eraseZoomView.isToggle() && eraseZoomView.bitmapCreate != null) {
                eraseZoomView.matrixLocal.invert(eraseZoomView.matrixInvert);
            }
        }
    }

    /**
     * Reset asks for confirmation first. If an auto-erase result is on screen, the view is rebuilt
     * from the field bitmap. That field holds the image the screen opened with, or the one added
     * since with Add image.
     */
    private void Reset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset);
        builder.setPositiveButton(R.string.yes_button, (dialog, which) -> {
            if (eraseZoomView != null) {
                // The view's own reset runs first. Rebuilding from bitmap happens only when an
                // auto-erase result is showing, and the view built from it starts in zoom mode at
                // distance 120.
                eraseZoomView.reset();
            }
            if (bitmapErased != null){
                // Cleared before rebuilding, so a second Reset no longer replaces the view.
                bitmapErased = null;
                try {
                    rl_main.removeAllViews();
                    eraseZoomView = new EraseZoomView(this,bitmap);
                    rl_main.addView(eraseZoomView);
                    eraseZoomView.zoom();
                    eraseZoomView.distance = 120;
                    eraseZoomView.invalidate();
                } catch (Exception e){}

            }
            if (dialog != null) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.no_button, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * THIS METHOD TOGGLE THE DELETE ANY UNNECESSARY PARTS FROM THE IMAGE
     */
    private void EnableErase() {
        // Turns erase mode on, refreshes the inverse matrix the same way undo and redo do, and
        // shows the brush-size and distance panel. With no view, the panel stays hidden.
        if (eraseZoomView != null) {
            eraseZoomView.isEraseEnabled = true;
            eraseZoomView.eraser();
            if (eraseZoomView.isToggle() && eraseZoomView.bitmapCreate != null) {
                eraseZoomView.matrixLocal.invert(eraseZoomView.matrixInvert);
            }

            ll_erase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * THIS METHOD IS USED TO SHOW THE OPACITY AND CONTRAST
     */
    private void EnableOpacity() {
        // Both touch modes are turned off, but the panel is shown even when no view exists. The
        // sliders then do nothing because their listeners check for the view or catch the error.
        if (eraseZoomView != null) {
            eraseZoomView.isEraseEnabled = false;
            eraseZoomView.isZoomEnabled = false;
        }
        ll_opacity_contrast.setVisibility(View.VISIBLE);
    }

    /**
     * THIS METHOD IS USED TO ENABLE THE MOVEMENT OF THE IMAGE
     */
    private void EnableZoom() {
        // Erase mode is turned off before zoom() so only moving and scaling remain active. Any
        // exception from the matrix refresh is swallowed.
        if (eraseZoomView != null) {
            eraseZoomView.isEraseEnabled = false;
            eraseZoomView.zoom();
            try {
                if (eraseZoomView.isToggle() && eraseZoomView.bitmapCreate != null) {
                    eraseZoomView.matrixLocal.invert(eraseZoomView.matrixInvert);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * HIDE ALL OPTIONS LAYOUT ON EVERY BUTTON CLICK
     */
    private void HideAllLayout() {
        // Called at the start of every SetOnClickAction, so a tool's panel stays visible only
        // while that tool is the last one chosen.
        ll_erase.setVisibility(View.GONE);
        ll_opacity_contrast.setVisibility(View.GONE);
        rv_back.setVisibility(View.GONE);
    }


    /**
     * INIT ALL SEEKBARS
     */
    private void InitAllSeekBars() {

        // Binds the four sliders. Each listener checks the current eraseZoomView when it fires, so
        // the sliders keep working after the view is replaced.
        sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (eraseZoomView != null) {
                    try {
                        // invalidate() only schedules a redraw, so the distance set just after it
                        // is already in place when the view draws. Example: progress 30 gives
                        // distance 60.
                        eraseZoomView.invalidate();
                        eraseZoomView.distance = i * 2;
                        
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        sb_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (eraseZoomView != null) {
                    try {
                        // The raw progress is passed through unchanged to the view's set_contrast.
                        eraseZoomView.set_contrast(i);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_erase.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (eraseZoomView != null) {
                    try {
                        // Progress of 25 or less is ignored and the current brush is kept.
                        // Example: progress 40 gives a stroke width of 40 and a brushSize of 20.
                        if (i > 25) {
                            eraseZoomView.largeBrush.setStrokeWidth(i);
                            eraseZoomView.brushSize = i * 1f / 2.0f;
                        }
                        eraseZoomView.invalidate();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // Progress becomes a 0 to 1 View alpha for the whole image view, e.g. 50 gives
                    // 0.5. With no view, the exception is swallowed.
                    eraseZoomView.setAlpha((i/100f));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    /**
     * THIS METHOD IS USED TO GENERATE THE BITMAP FROM THE RELATIVELAYOUT TO SAVE IT AS AN IMAGE
     */
    private Bitmap generateBitmap() {
        Bitmap bitmap;
        try {
            // Snapshots rl_all at its current size. A layout that has not been measured has zero
            // width or height, so createBitmap throws, and the method returns null.
            Bitmap emptyBitmap = Bitmap.createBitmap(rl_all.getWidth(), rl_all.getHeight(), Bitmap.Config.ARGB_8888);
            // The two brush paints are made fully transparent before drawing, so brush markers do
            // not show up in the saved image.
            eraseZoomView.smallBrush.setAlpha(0);
            eraseZoomView.newBrush.setAlpha(0);
            Canvas canvas = new Canvas(emptyBitmap);
            // View.draw renders rl_all and all its children into the off-screen bitmap.
            rl_all.draw(canvas);
            bitmap = emptyBitmap;
        } catch (Exception ignored) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * THIS METHOD DISABLES THE ERASE AND ZOOM OPTIONS
     */
    private void DisableZoomErase() {
        // Turns off both touch modes and makes all three brush paints fully transparent, then
        // redraws so no brush marker stays on screen.
        if (eraseZoomView != null) {
            eraseZoomView.isZoomEnabled = false;
            eraseZoomView.isEraseEnabled = false;
            eraseZoomView.smallBrush.setAlpha(0);
            eraseZoomView.newBrush.setAlpha(0);
            eraseZoomView.largeBrush.setAlpha(0);
            eraseZoomView.invalidate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, a rewarded video is loaded if none is ready, and the
        // reward listener is set again.
        loadFilterAd();
    }


    /**
     * Loads the next interstitial when the ad object exists. The listener set here only passes
     * each event on to AdListener and replaces any listener an onNext handler attached earlier.
     */
    private void requestNewInterstitial() {
        try {
            if (mInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears both highlights, then builds both button rows again from scratch with new adapters.
     */
    private void ResetAdapters() {
        funnyFirstTopAdapter.setTopRowIndex(-1);
        funnyFirstBottomAdapter.setBottomRowIndex(-1);
        SetTopViewAdapter();
        SetBottomViewAdapter();
    }

    /**
     * TOP highlights the first top button (Opacity). Any other value highlights the first bottom
     * button (Move). Adapters that do not exist yet are not notified.
     */
    private void SelectDefault(String type_on_btn_clicked) {
        if (type_on_btn_clicked.equalsIgnoreCase(Configuration.TOP)) {
            funnyFirstTopAdapter.setTopRowIndex(0);
            funnyFirstBottomAdapter.setBottomRowIndex(-1);
        } else {
            funnyFirstTopAdapter.setTopRowIndex(-1);
            funnyFirstBottomAdapter.setBottomRowIndex(0);
        }

        if (topAdapter != null) {
            topAdapter.notifyDataSetChanged();
        }
        if (bottomAdapter != null) {
            bottomAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Starts a load only when no rewarded video is loaded yet. The listener is replaced on every
     * call, which is safe because it keeps no state of its own and works through the activity's
     * fields.
     */
    final void loadFilterAd() {
        if (!videoAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder()
                    .build();
            videoAd.loadAd(getString(R.string.reward_ad_id), request);
        }

        videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing the ad with a suit pending drops it. Otherwise auto erase runs, as if
                // the Auto button were pressed, but only when the saved auto-erase value contains
                // "true".
                if (CLIKCED_SUIT_POSITION != -1) {
                    CLIKCED_SUIT_POSITION = -1;
                } else {
                    String auto_erase_pref_time = autoErasePref.getString(Configuration.AUTO_ERASE_PREF, "");
                    if (!auto_erase_pref_time.equalsIgnoreCase("") && auto_erase_pref_time.contains("true")) {
                        SetOnClickAction(1, Configuration.BOTTOM);
                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A reward with a pending suit stores the unlocked ids plus the local time.
                // Example: empty pref and pending 3 give "3,t"; "3,t" and pending 5 give "3#5,t".
                if (CLIKCED_SUIT_POSITION != -1) {
                    SharedPreferences suit_pref = null;
                    try {
                        // If getting the preferences fails, suit_pref stays null and the next
                        // block throws, which is caught and printed.
                        suit_pref = getSharedPreferences(Configuration.SUIT_PREF, MODE_PRIVATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String pref_suit_position = suit_pref.getString(Configuration.SUIT_PREF, "");
                        String set_suit_position = (pref_suit_position.isEmpty()) ? String.valueOf(CLIKCED_SUIT_POSITION) : pref_suit_position.split(",")[0] + "#" + CLIKCED_SUIT_POSITION;
                        SharedPreferences.Editor edit_suit = suit_pref.edit();
                        edit_suit.putString(Configuration.SUIT_PREF, set_suit_position + "," + util.getTimeFromLocal());
                        edit_suit.apply();

                        if (funnySuitBackgroundAdapter != null) {
                            funnySuitBackgroundAdapter.notifyDataSetChanged();
                        }

                        // The reward is recorded first, so util.checkSuitUnlocked can see the new
                        // entry before the background is shown.
                        if (util.checkSuitUnlocked(CLIKCED_SUIT_POSITION)) {
                            util.showLoading(getString(R.string.please_wait));
                            SetBackgroundOnScreen(CLIKCED_SUIT_POSITION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        SharedPreferences.Editor edit_suit = autoErasePref.edit();
                        // A reward with no suit pending turns on auto erase by storing
                        // "true,<time>". onRewardedVideoAdClosed then checks for the "true" part.
                        edit_suit.putString(Configuration.AUTO_ERASE_PREF, "true" + "," + util.getTimeFromLocal());
                        edit_suit.apply();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app, or failing to load an ad, drops any pending suit so a later
                // background tap is not treated as a reward unlock.
                if (CLIKCED_SUIT_POSITION != -1) {
                    CLIKCED_SUIT_POSITION = -1;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (CLIKCED_SUIT_POSITION != -1) {
                    CLIKCED_SUIT_POSITION = -1;
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                autoErasePref.getString(Configuration.AUTO_ERASE_PREF, "");
            }
        });
    }

    /**
     * Asks before replacing the foreground. Yes sets addImage to 1 so the crop result replaces
     * bitmap and the view; No clears the button highlights.
     */
    private void addImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_new_image);
        builder.setPositiveButton(R.string.yes_button, (dialog, which) -> {
            addImage = 1;
            CropImage.activity()
                    .start(funnyFirst_activity.this);

            if (dialog != null) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.no_button, (dialog, which) -> {
            dialog.cancel();
            ResetAdapters();
        });
        builder.create().show();
    }

    /**
     * Writes the given bitmap to AUTO_ERASE.png on the io scheduler and hands the path to
     * EraserActivity on the main thread. The chain is kept in disposableGen so onDestroy can stop
     * it.
     */
    private void generateBitmapToByte(Bitmap bitmap) {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<String> disposableObserverGen = getDisposableObserverGen();
        getObservableGen(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverGen);
        disposableGen.add(disposableObserverGen);
    }

    private DisposableObserver<String> getDisposableObserverGen() {
        return new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String eraseImage) {
                // The loading indicator is hidden before any ad or navigation, so it does not stay
                // up while an interstitial is showing.
                util.hideLoading();
                try {
                    if (!Util.isEmpty(eraseImage)) {
                        // With a loaded interstitial, EraserActivity starts only after the ad
                        // closes. Either way it is started for result code 200, which
                        // onActivityResult handles by loading AUTO_ERASE_IMAGE_PATH.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    requestNewInterstitial();
                                    Intent openEraser = new Intent(funnyFirst_activity.this, EraserActivity.class);
                                    openEraser.putExtra("eraseImage", eraseImage);
                                    startActivityForResult(openEraser, 200);
                                }
                            });
                        } else {
                            Intent openEraser = new Intent(funnyFirst_activity.this, EraserActivity.class);
                            openEraser.putExtra("eraseImage", eraseImage);
                            startActivityForResult(openEraser, 200);
                        }
                    } else {
                        // An empty path or any failure while starting the eraser closes this
                        // screen.
                        util.toast(getString(R.string.something_went_wrong));
                        finish();
                    }
                } catch (Exception ignored) {
                    util.toast(getString(R.string.something_went_wrong));
                    finish();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failed write returns null from the mapper, which RxJava reports here. The user
                // gets a toast and the screen stays open.
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Compresses the bitmap to PNG and writes it over the same AUTO_ERASE.png file in the app
     * folder each time. It returns the file path, or null when any step fails.
     */
    private Observable<String> getObservableGen(Bitmap bitmap) {
        return Observable
                .just(true)
                .map(__ -> {
                    File file;
                    String path = null;
                    try {
                        String folderName = util.getApkFolder();
                        file = new File(folderName, Configuration.AUTO_ERASE + ".png");
                        file.createNewFile();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        }
                        // path is set only after the write has finished, so a partial write still
                        // returns null.
                        path = file.getPath();
                    } catch (Exception | OutOfMemoryError ignored) {
                    }
                    return path;
                });

    }
}
