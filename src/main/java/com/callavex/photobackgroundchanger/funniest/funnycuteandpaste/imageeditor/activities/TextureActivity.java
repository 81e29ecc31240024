/*
 * Lets the user lay a semi-transparent texture over the edited image and save the combined result.
 * onCreate loads the edited image from Configuration.EDITED_IMAGE_PATH and builds a horizontal
 * list whose first entry is "None", followed by image paths found in the texture folder. Tapping
 * an entry decodes that texture into the overlay view, and the seek bar sets its alpha. Saving
 * captures the on-screen layout and scales it to the source image's size on an io thread, writes
 * it as PNG, hands it to the static textureListener and finishes. Going back instead rewrites the
 * same file from funnyfinal_Activity.beforeFilterBitmap before finishing.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.TextureListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Keeps the overlay alpha in progressMain so that a texture picked later gets the alpha already
 * chosen on the seek bar.
 */
public class TextureActivity extends AppCompatActivity {
    ImageView imageViewTexture;
    /**
     * Only list entries whose path contains this text are decoded or shown as thumbnails; other
     * entries stay blank and do nothing when tapped.
     */
    private static String STORAGE = "storage";
    private AdView mAdView;
    private Util util;
    private Bitmap srcBitmap;

    private ArrayList<String> textureList = new ArrayList<>();
    /**
     * Overlay opacity as a percentage; the start value 25 matches the 0.25 alpha set on the
     * overlay in onCreate.
     */
    private int progressMain = 25;

    private RelativeLayout relativeMain;
    private RelativeLayout relativeSeekBar;

    /**
     * Static, so the receiver set through setOnTextureSave before this activity opens is still
     * seen here; it stays null if nothing was set.
     */
    public static TextureListener textureListener;
    /**
     * Each chain has its own container so onDestroy can clear pending save and back work and no
     * callback reaches a finished activity.
     */
    private CompositeDisposable disposableSave = new CompositeDisposable();
    private CompositeDisposable disposableOnBack = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture);
        util = new Util(this);
        util.logFirebaseEvent("Texture Activity");

        ImageView imageMain = findViewById(R.id.imageViewMain);
        relativeSeekBar = findViewById(R.id.relativeSeekBar);

        // The edited image must decode; otherwise a toast is shown and the activity finishes, and
        // the rest of onCreate still runs in the meantime.
        String instaImagePath = new File(Configuration.EDITED_IMAGE_PATH).getPath();
        if (!instaImagePath.isEmpty()) {
            Bitmap bitmapMain = BitmapFactory.decodeFile(instaImagePath);
            if (bitmapMain != null) {
                // srcBitmap is never displayed; its width and height are the target size for the
                // saved result in getObservableSave.
                srcBitmap = Bitmap.createScaledBitmap(bitmapMain, bitmapMain.getWidth(), bitmapMain.getHeight(), true);
                imageMain.setImageBitmap(bitmapMain);
            } else {
                util.toast(getString(R.string.image_invalid));
                finish();
            }
        } else {
            util.toast(getString(R.string.image_invalid));
            finish();
        }

        // A fixed "None" entry at index 0 lets the adapter treat position 0 as "remove texture",
        // so real textures start at index 1.
        textureList.add("None");
        ArrayList<String> textureArrayList = util.getImageFromFolder(util.getApkFolder() + Configuration.TEXTURE_NAME);
        textureList.addAll(textureArrayList);

        relativeMain = findViewById(R.id.relativeMain);
        LinearLayout linearSave = findViewById(R.id.linearSave);
        imageViewTexture = findViewById(R.id.imageViewTexture);
        imageViewTexture.setAlpha(0.25f);
        RecyclerView recyclerViewTexture = findViewById(R.id.recyclerView);
        AppCompatSeekBar seekBarTexture = findViewById(R.id.seekbarTexture);
        seekBarTexture.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps straight to alpha: a progress of 40 gives 0.4. It is stored so a
                // later texture pick reuses it.
                progressMain = progress;
                imageViewTexture.setAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The list always holds at least "None", so the adapter is attached whenever the list is
        // not null.
        if (textureList != null && textureList.size() > 0) {
            recyclerViewTexture.setAdapter(new TextureAdapter());
            recyclerViewTexture.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        linearSave.setOnClickListener(view -> {
            try {
                // The seek bar is hidden for the capture and shown again if it fails.
                relativeSeekBar.setVisibility(View.GONE);
                // Captures everything drawn inside relativeMain, the base image plus any visible
                // overlay, at the layout's current on-screen size.
                Bitmap bitmap = util.createBitmapFromView(relativeMain, relativeMain.getWidth(), relativeMain.getHeight());
               saveImageToLocal(bitmap);
            } catch (Exception | OutOfMemoryError e) {
                relativeSeekBar.setVisibility(View.VISIBLE);
                util.toast(getString(R.string.something_went_wrong));
            }
        });

        LinearLayout adContainer = findViewById(R.id.banner_container);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(mAdView);
        loadBanner();
    }

    /**
     * Ad sizing and loading are wrapped so a NullPointerException from the ad setup is swallowed
     * and the screen still works without a banner.
     */
    private void loadBanner() {
        try {
            AdSize adSize = Util.getAdSize(this);
            mAdView.setAdSize(adSize);
            AdRequest adRequest = Util.getAdRequest();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * Returns null when the path lacks STORAGE, the index is out of range or decoding fails,
     * including on OutOfMemoryError; callers must check for null.
     */
    public static Bitmap getBitmap(ArrayList<String> textureArrayList, int position) {
        try {
            if (textureArrayList.get(position).contains(STORAGE))
                return BitmapFactory.decodeFile(new File(textureArrayList.get(position)).getPath());
        } catch (Exception | OutOfMemoryError ignore) {
        }
        return null;
    }
    /**
     * Clearing both containers disposes any running save or back chain, so their observers never
     * call finish or the listener after destruction.
     */
    protected void onDestroy() {
        try {
            super.onDestroy();
            util.hideLoading();
            disposableOnBack.clear();
            disposableSave.clear();
        } catch (Exception ignore) {
        }
    }
    /**
     * The back key does not close the screen directly; finish happens in the observer only after
     * the file write succeeds. On error the loading dialog hides, a toast shows and the user stays
     * here.
     */
    private void onBackPress() {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<Boolean> disposableObserver = this.getDisposableObserverOnBack();
        this.getObservableOnBack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        disposableOnBack.add(disposableObserver);
    }
    /**
     * Rewrites Configuration.EDITED + ".png" in the app folder from
     * funnyfinal_Activity.beforeFilterBitmap, the same file the save path writes. It is skipped
     * when that bitmap is null, and still emits true.
     */
    private Observable<Boolean> getObservableOnBack() {
        return Observable
                .just(true)
                .map(aBoolean -> {
                    if (funnyfinal_Activity.beforeFilterBitmap != null) {
                        String strMyImagePathTemp = util.getApkFolder();
                        File myPath = new File(strMyImagePathTemp, Configuration.EDITED + ".png");
                        myPath.createNewFile();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 0 has no effect on the
                        // output.
                        funnyfinal_Activity.beforeFilterBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                        byte[] bitmapData = bytes.toByteArray();
                        try (FileOutputStream fos = new FileOutputStream(myPath)) {
                            fos.write(bitmapData);
                            fos.flush();
                        }
                    }
                    return true;
                });
    }
    private DisposableObserver<Boolean> getDisposableObserverOnBack() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean value) {
                // The Boolean value is ignored; any emission means the write either finished or
                // was skipped.
                util.hideLoading();
                finish();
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
     * Writes the static field, so the receiver is shared by every TextureActivity instance until
     * replaced.
     */
    public void setOnTextureSave(TextureListener textureListener) {
        TextureActivity.textureListener = textureListener;
    }

    /**
     * Binds the texture entries from textureList: position 0 shows the "none" drawable, and other
     * entries load their path through Glide with full disk caching.
     */
    private class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Both listener callbacks return false, so Glide still places the image or error into
            // the thumbnail view itself.
            if (position == 0)
                viewHolder.imageViewTexture.setImageResource(R.drawable.none);
            else if (textureList.get(position).contains(STORAGE))
                Glide.with(TextureActivity.this).load(textureList.get(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, @NonNull Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, @NonNull Object o, Target<Drawable> target, @NonNull DataSource dataSource, boolean b) {
                                return false;
                            }
                        })
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(viewHolder.imageViewTexture);
            // Tapping "None" hides the overlay. Tapping any other entry decodes the full image
            // from disk each time and shows it at the current progressMain alpha. An undecodable
            // entry leaves the previous overlay unchanged.
            viewHolder.imageViewTexture.setOnClickListener(v -> {
                if (position == 0)
                    imageViewTexture.setVisibility(View.GONE);
                else {
                    Bitmap bitmap = getBitmap(textureList, position);
                    if (bitmap != null) {
                        imageViewTexture.setVisibility(View.VISIBLE);
                        imageViewTexture.setImageBitmap(bitmap);
                        imageViewTexture.setAlpha(progressMain / 100f);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return textureList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageViewTexture;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageViewTexture = itemView.findViewById(R.id.imageViewTexture);
            }
        }
    }
    /**
     * The capture happens on the main thread in the click handler. Here the scaling and PNG write
     * run on an io thread, and the result is delivered back on the main thread.
     */
    private void saveImageToLocal(Bitmap bitmap) {
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<Bitmap> disposableObserver = this.getDisposableObserverSave();
        this.getObservableSave(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        disposableSave.add(disposableObserver);
    }
    private DisposableObserver<Bitmap> getDisposableObserverSave() {
        return new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(@NonNull Bitmap value) {
                util.hideLoading();
                // Only a usable bitmap is forwarded; the activity then finishes, leaving the
                // listener to apply the textured image.
                if (value != null && !value.isRecycled()) {
                    if (textureListener != null) {
                        textureListener.onTextureSave(value);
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
     * Scales the capture to srcBitmap's width and height, so for example a 1080x1350 view capture
     * of a 2000x2500 source is saved at 2000x2500. It then writes a quality-100 PNG to the app
     * folder.
     */
    private Observable<Bitmap> getObservableSave(Bitmap src) {
        return Observable
                .just(true)
                .map(aBoolean -> {
                    try {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, srcBitmap.getWidth(), srcBitmap.getHeight(), true);
                        if (scaledBitmap != null) {
                            String strMyImagePathTemp = util.getApkFolder();
                            File myPath = new File(strMyImagePathTemp, Configuration.EDITED + ".png");
                            myPath.createNewFile();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            byte[] bitmapData = bytes.toByteArray();
                            try (FileOutputStream fos = new FileOutputStream(myPath)) {
                                fos.write(bitmapData);
                                fos.flush();
                            }
                            return scaledBitmap;
                        }
                    } catch (Exception | OutOfMemoryError ignore) {
                    }
                    // Any failure in scaling or writing, including OutOfMemoryError, ends here.
                    // RxJava does not allow null from map, so it is reported to the observer's
                    // onError, which shows the error toast.
                    return null;
                });
    }
}
