/*
 * Lists the images that util.getImageFromFolder returns for Configuration.FINAL_IMAGE_SAVE_PATH in
 * a two-column grid, once storage permission is held. onCreate either builds the grid at once or
 * starts a permission flow, and its outcome reaches setAdapter through onRequestPermissionsResult
 * or onActivityResult. A tap on a tile either returns its path to the caller, when the "from"
 * extra is "Post", or opens a zoom dialog with share and delete. The dialog writes the shown
 * bitmap to cache/images/share.png on an io thread through RxJava, and the subscription is held in
 * _disposables until onDestroy clears it. A banner ad is requested while the list has items and
 * isAdLoaded is still false.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.adapters.funnyAdapter;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.RecyclerItemClickListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class funnyfoldActivity extends AppCompatActivity {
    /**
     * Created in setAdapter only when the list has items; the delete handler can only run after a
     * tile tap, so the adapter exists by then.
     */
    funnyAdapter funnyImageAdapter;
    /**
     * File paths of the listed images; tile positions index into it. setAdapter replaces it, and
     * the same list object is handed to the adapter. Delete removes an entry here before it
     * notifies the adapter.
     */
    ArrayList<String> imageList = new ArrayList<>();
    RecyclerView rv_saved_images;
    Util util;
    RelativeLayout ll_nofav;
    private AdView mAdView;
    private LinearLayout banner_container;
    /**
     * The "from" intent extra; the value "Post", in any letter case, makes a tile tap return its
     * path instead of opening the zoom dialog.
     */
    String from;
    RewardedVideoAd videoAd;
    View view;
    private RelativeLayout relativeMain;
    LinearLayout msbll_terms;
    /**
     * Set true only in the banner listener's onAdLoaded, so setAdapter skips a new banner request
     * after one has loaded.
     */
    private boolean isAdLoaded = false;

    /**
     * Holds the observer of each share-file write so that onDestroy can dispose any write still
     * pending.
     */
    private CompositeDisposable _disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funnyfold);

        videoAd = MobileAds.getRewardedVideoAdInstance(funnyfoldActivity.this);
        rv_saved_images = findViewById(R.id.rv_saved_images);
        ll_nofav = findViewById(R.id.ll_nofav);
        relativeMain = findViewById(R.id.relativeMain);


        banner_container = findViewById(R.id.banner_container);
        // The banner is created and added empty here; its size and ad request are applied later in
        // loadBanner.
        mAdView = new AdView(funnyfoldActivity.this);
        mAdView.setAdUnitId(getString(R.string.banner));
        banner_container.addView(mAdView);

        util = new Util(this);
        util.logFirebaseEvent("Folder Activity");

        // The content root, used as the anchor for the snackbar when permission is refused for
        // good.
        view = findViewById(android.R.id.content);

        from = getIntent().getStringExtra("from");


        // The flag stored under the first permission's name is written true each time the
        // not-granted branch below runs, so it records that the app has asked before.
        SharedPreferences permissionStatus = getSharedPreferences(Configuration.STORAGE_PERMISSION_PREF, MODE_PRIVATE);
        if (!util.CheckStoragePermission()) {
            // Rationale true for both permissions means an earlier denial without "don't ask
            // again". Then, if the app has asked before, the user is sent to app settings;
            // otherwise the request is made directly. Any other case, such as a first launch,
            // shows an explanation dialog whose Grant button makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[0])
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {
                if (permissionStatus.getBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(funnyfoldActivity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The user's return from settings arrives in onActivityResult under
                        // REQUEST_PERMISSION_SETTING, which rechecks the permission there.
                        startActivityForResult(intent, Configuration.REQUEST_PERMISSION_SETTING);
                        util.toast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.cancel();
                        // Cancel finishes the activity, so the grid is never built.
                        finish();
                    });
                    builder.show();

                } else {
                    ActivityCompat.requestPermissions(funnyfoldActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(funnyfoldActivity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(funnyfoldActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
                builder.show();

            }
            // Written after whichever dialog or request ran above, so a later launch that reaches
            // the rationale branch takes the settings route.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], true);
            editor.apply();
        } else {
            // Permission already held: the list is built at once and no flag is written.
            setAdapter();
        }
    }
    /**
     * Shows the image at this index of imageList in a borderless dialog with share and delete
     * buttons. The file is decoded once, and the same bitmap is both displayed and written out as
     * the share file.
     */
    private void funnyZoomImage(final int position) {
        final Dialog zoomDialog = new Dialog(funnyfoldActivity.this);
        zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(zoomDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        zoomDialog.setContentView(R.layout.funnyimagezoom);

        ImageView imageView = zoomDialog.findViewById(R.id.imageView1);

        final Bitmap bitmap = BitmapFactory.decodeFile(imageList.get(position));

        imageView.setImageBitmap(bitmap);
        if (!zoomDialog.isShowing()) {
            zoomDialog.show();
        }

        ImageView img_share = zoomDialog.findViewById(R.id.img_share);
        img_share.setOnClickListener(v -> {
            // Both paths must match the location _getObservable writes to. The authority string
            // passed to FileProvider must match the app's provider setup, and any exception from
            // building the URI or starting the chooser ends in the no-app toast.
            File imagePath = new File(getCacheDir(), "images");
            File shareImage = new File(imagePath, "share.png");
            Uri contentUri = Uri.fromFile(shareImage);
            if (contentUri != null) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor", shareImage));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
                } catch (Exception e) {
                    util.toast(getString(R.string.no_app_found));
                }
            } else {
                util.toast(getString(R.string.something_went_wrong));
            }
        });
        ImageView img_delete = zoomDialog.findViewById(R.id.img_delete);
        // After confirmation the file is deleted and the return value of delete is ignored. The
        // entry is removed and the adapter is told about the removal and the shifted range.
        // Example: with three items, deleting position 1 moves the last item to index 1 and calls
        // notifyItemRangeChanged(1, 2).
        img_delete.setOnClickListener(v -> new AlertDialog.Builder(funnyfoldActivity.this).setMessage(R.string.delete_like).setTitle(R.string.delete).setCancelable(true).setPositiveButton(R.string.ok, (dialog, which) -> {
            try {
                File fdelete = new File(imageList.get(position));
                fdelete.delete();
                try {
                    if (imageList != null) {
                        if (imageList.size() > 0) {
                            imageList.remove(position);
                            funnyImageAdapter.notifyItemRemoved(position);
                            funnyImageAdapter.notifyItemRangeChanged(position, funnyImageAdapter.getItemCount());
                            // The last image is gone, so the screen takes the same empty state as
                            // setAdapter's empty branch: the grid is hidden, the no-items layout
                            // is shown and the unified ad in relativeMain is refreshed.
                            if (imageList.size() <= 0) {
                                loadBanner(false);
                                util.refreshUnifiedAd(this, relativeMain,"folder");
                                rv_saved_images.setVisibility(View.GONE);
                                ll_nofav.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached only if imageList.get and the File steps did not throw; otherwise the
                // outer catch swallows the error and the zoom dialog stays open.
                zoomDialog.dismiss();

            } catch (Exception e) {
            }

        }).setNegativeButton(R.string.cancel, (dialog, which) -> zoomDialog.dismiss()).show());
        // The share button sends cache/images/share.png, and only this call writes that file. The
        // write runs on a background thread, so the file may still hold an older image until the
        // write finishes.
        saveImageToBitmapRX(bitmap);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private Observable<Boolean> _getObservable(Bitmap bitmap) {
        // The write happens inside map, so it runs on whichever scheduler the subscriber picks.
        // A write failure is printed and passed on to onError.
        return Observable
                .just(true)
                .map(value -> {
                    try {
                        File imagePath = new File(getCacheDir(), "images");
                        // The return value of mkdirs is ignored, so a directory that cannot be
                        // made shows up as an exception from FileOutputStream.
                        imagePath.mkdirs();
                        // Overwrites the previous share.png on every call, and try-with-resources
                        // closes the stream even when compress throws. PNG is lossless, so the
                        // quality value 100 has no effect.
                        try (FileOutputStream stream = new FileOutputStream(imagePath + "/share.png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                    return value;
                });
    }

    /**
     * Only failures get a response: onError shows a toast, which runs on the main thread because
     * of observeOn in saveImageToBitmapRX.
     */
    private DisposableObserver<Boolean> _getDisposableObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Does nothing when decodeFile returned null, for example for an unreadable file, so no share
     * file is written for that image.
     */
    private void saveImageToBitmapRX(Bitmap bitmap) {
        if (bitmap != null) {
            DisposableObserver<Boolean> dis = _getDisposableObserver();

            _getObservable(bitmap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dis);
            // Once added here, the observer is disposed by _disposables.clear in onDestroy, which
            // stops a write that has not yet run from reporting back.
            _disposables.add(dis);
        }
    }

    /**
     * Called from onCreate, after a permission grant, and after a return from settings. If
     * getImageFromFolder throws, imageList keeps its earlier value, which starts as an empty list
     * and so leads to the empty state.
     */
    public void setAdapter() {
        try {
            imageList = util.getImageFromFolder(Configuration.FINAL_IMAGE_SAVE_PATH);
        } catch (Exception e) {
        }
        if (!Util.isListNullOrEmpty(imageList)) {
            if (!isAdLoaded) {
                loadBanner(true);
            }
        } else {
            loadBanner(false);
            util.refreshUnifiedAd(this, relativeMain,"folder");
            rv_saved_images.setVisibility(View.GONE);
            ll_nofav.setVisibility(View.VISIBLE);
            return;
        }

        if (Util.isListNullOrEmpty(imageList)) {
            return;
        }
        funnyImageAdapter = new funnyAdapter(funnyfoldActivity.this, imageList);
        rv_saved_images.setVisibility(View.VISIBLE);
        rv_saved_images.setAdapter(funnyImageAdapter);
        // Tiles are laid out two per row.
        rv_saved_images.setLayoutManager(new GridLayoutManager(funnyfoldActivity.this, 2));

        rv_saved_images.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_saved_images, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                try {
                    // With from equal to "Post", the tapped path goes back to the caller as the
                    // "filePath" extra with RESULT_OK.
                    if (from != null && !from.equalsIgnoreCase("") && from.equalsIgnoreCase("Post")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("filePath", imageList.get(position));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        funnyZoomImage(position);
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled; any other request code falls through with
        // nothing done.
        switch (requestCode) {
            case Configuration.STORAGE_PERMISSION_CONSTANT: {
                // allgranted ends true only when every result is granted. Example: for [GRANTED,
                // DENIED] it becomes true, then false, and the loop breaks; an empty grantResults
                // leaves it false.
                boolean allgranted = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }
                if (allgranted) {
                    setAdapter();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(funnyfoldActivity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(funnyfoldActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    });
                    builder.show();

                } else {
                    if (view != null) {
                        util.snackBar(view, getString(R.string.unable_to_get_permission));
                    } else {
                        util.toast(getString(R.string.unable_to_get_permission));
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed with the activity.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner, disposes pending share-file writes and calls util.hideLoading, in
        // that order; any exception in these steps is swallowed.
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
            _disposables.clear();
            util.hideLoading();
            super.onDestroy();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After a return from app settings only the first permission is checked; if it is granted
        // the list is built, otherwise the screen stays as it was.
        if (requestCode == Configuration.REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) == PackageManager.PERMISSION_GRANTED) {
                setAdapter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With false this does nothing. With true it sizes the banner from Util.getAdSize, loads it,
     * shows it and then attaches the listener that sets isAdLoaded. A NullPointerException in
     * these steps is swallowed and leaves the banner unloaded.
     */
    private void loadBanner(boolean shouldLoad) {
        if (shouldLoad) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = Util.getAdSize(this);
                mAdView.setAdSize(adSize);
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isAdLoaded = true;
                        super.onAdLoaded();
                    }
                });
            } catch (NullPointerException e) {
            }
        }
    }
}
