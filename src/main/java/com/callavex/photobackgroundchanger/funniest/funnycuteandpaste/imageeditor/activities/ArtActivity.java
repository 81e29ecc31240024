/*
 * Lets the user apply a server-side art effect to an edited image, preview it, and then either
 * return it through a static listener or restore the earlier image on back. onCreate scales the
 * image to 960 pixels on its longer side, adds a 30-row band and keeps it as a Base64 JPEG, while
 * a Retrofit call fills the effect strip. An unlocked tap, or a rewarded video for a locked
 * effect, sends that JPEG on an IO thread, loads the returned file with Glide and crops the band
 * off. Save and back each write a PNG named by Configuration.EDITED in the app folder before
 * finishing.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.Application;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.CartoonFilterListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ArtEffect;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ArtEffectsData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ArtModel;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.GetUrl;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import dbmodel.SavedAdData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The three RxJava jobs run their map steps on the IO scheduler and only read fields there. Their
 * observers, like the Retrofit and Glide callbacks, update fields and views on the main thread.
 */
public class ArtActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single instance. It is set through setOnCartoonListener and
     * called only from the save observer, with finalBitmap, after the file write returned a path.
     */
    public static CartoonFilterListener cartoonFilterListener;
    /**
     * The effect list shown by ArtAdapter. It is replaced wholesale by the server response and
     * searched by id when a rewarded video closes. It starts empty, so getItemCount is 0 before
     * the fetch.
     */
    private List<ArtEffect> artType = new ArrayList<>();
    ArtAdapter artAdapter;
    private Bitmap srcBitmap;
    private RecyclerView recyclerView;
    private Util util;
    /**
     * Becomes true only once a processed image has been loaded into finalBitmap. Until then the
     * save button shows a toast instead of saving.
     */
    private boolean isFilterApplied = false;
    /**
     * The latest processed image with the band cropped off. It is written to disk on save and
     * passed to the listener.
     */
    private Bitmap finalBitmap;
    private RewardedVideoAd videoAd;
    /**
     * Id of the locked effect whose rewarded video is showing; "0" means none is pending. Because
     * the field is static, one value is shared by every instance of the activity.
     */
    private static String CLICKED_ID = "0";
    /**
     * Base64 JPEG of the padded 960-pixel image built in onCreate. It is never reassigned after
     * that, so every effect request uploads this same image and effects do not stack on each
     * other.
     */
    String encoded;
    /**
     * Each kind of background job has its own composite so onDestroy can clear all of them.
     * Clearing disposes the observers, so their callbacks no longer reach this activity.
     */
    private CompositeDisposable disposableSave = new CompositeDisposable();
    private CompositeDisposable disposableArt = new CompositeDisposable();
    private CompositeDisposable disposableOnBack = new CompositeDisposable();
    /**
     * Native ad kept for the next applying dialog. The loader callback sets it, and the dialog's
     * OK button sets it back to null.
     */
    private UnifiedNativeAd unifiedNativeAd;
    private ImageView imageViewArt;
    /**
     * Base endpoint read from Remote Config. Effect requests append the effect value and a config
     * key to it, and artUrlOutPut appends the output folder so that a returned file name can be
     * loaded directly.
     */
    private String artUrl;
    private String artUrlOutPut;
    /**
     * Views of the applying dialog. They stay null until a dialog with a native ad has been shown,
     * so the observer checks them before switching from the progress row to the OK row.
     */
    private LinearLayout linearProgress, linearOk;
    private TextView textViewMessage;
    private Dialog dialog;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);

        // Created first because later steps, from logging and loading dialogs to ad data, go
        // through it.
        util = new Util(ArtActivity.this);
        util.logFirebaseEvent("Art Activity");

        // The rewarded instance is fetched and a load started early, so a video may be ready by
        // the time a locked effect is tapped.
        videoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadArtAd();

        // initializing the image view art.
        imageViewArt = findViewById(R.id.imageViewArt);

        // initializing the apply and save button
        LinearLayout linearSave = findViewById(R.id.linearSave);

        // initializing the recycler view.
        recyclerView = findViewById(R.id.recyclerView);

        // Without stored ad data the effect feature is reported as down and the activity closes.
        SavedAdData savedAdData = util.getAdsData();

        // initializing the banner ad
        LinearLayout adContainerView = findViewById(R.id.banner_container);
        // The banner view is built in code and added to its container before loadBanner sets its
        // adaptive size and requests an ad.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner));
        adContainerView.addView(mAdView);
        loadBanner();

        if (savedAdData != null) {
            loadNativeAd();

            this.artUrl = Application.mFirebaseRemoteConfig.getString("art_url");
            this.artUrlOutPut = this.artUrl + Util.getConfigValue("art_output_file_link_key_folder");
            // An empty or missing art_url means there is no endpoint for effects, so the user is
            // told the feature is down and the activity closes.
            if (this.artUrl == null || this.artUrl.isEmpty()) {
                util.toast(getString(R.string.art_effect_down));
                finish();
            } else {
                // displaying progress dialog for type.
                util.showLoading(getString(R.string.please_wait));
                // adding filter type
                addArtToList();

                // file name of the edited image without its extension.
                String fileCreatedPath = Configuration.EDITED_IMAGE_PATH;
                // Derives the bare file name for the compressed copy. For /dir/photo.edited.png
                // the text after the last slash is photo.edited.png, and cutting at its last dot
                // gives photo.edited. The check pos > 0 leaves unchanged a name with no dot, or
                // one whose only dot is leading, such as .png.
                String fileCreatedPathTemp = fileCreatedPath;
                fileCreatedPathTemp = fileCreatedPathTemp.substring(fileCreatedPathTemp.lastIndexOf('/') + 1);
                int pos = fileCreatedPathTemp.lastIndexOf(".");
                if (pos > 0) {
                    fileCreatedPathTemp = fileCreatedPathTemp.substring(0, pos);
                }

                // saving image with different name and compressing it.
                String compressedPath = util.compressImage(fileCreatedPath, fileCreatedPathTemp);

                // check if the path is not empty
                if (!compressedPath.isEmpty()) {
                    // decoding image path into bitmap
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(compressedPath);
                    // check whether bitmap is null or not
                    if (decodedBitmap != null) {
                        // Scaling to the decoded bitmap's own size with filtering yields a
                        // separate bitmap; the real resize happens in the block below.
                        srcBitmap = Bitmap.createScaledBitmap(decodedBitmap, decodedBitmap.getWidth(), decodedBitmap.getHeight(), true);
                    } else {
                        // finish() only requests closing, so onCreate keeps running. srcBitmap
                        // stays null and the scaling block below is skipped.
                        util.toast(getString(R.string.image_invalid));
                        finish();
                    }
                } else {
                    util.toast(getString(R.string.image_invalid));
                    finish();
                }
                // onCreate already runs on the main thread, so runOnUiThread runs the lambda at
                // once. This try therefore catches failures from scaling and encoding, including
                // running out of memory.
                try {
                    runOnUiThread(() -> {
                        if (srcBitmap != null) {
                            // scaling the longer side to 960 pixels.
                            int sourceWidth = srcBitmap.getWidth(), sourceHeight = srcBitmap.getHeight();
                            // Keeps the aspect ratio with integer division: 1920x1080 becomes
                            // 960x540, and 1080x1920 becomes 540x960. A square image takes the
                            // else branch and becomes 960x960. Truncation can drop a fraction of a
                            // pixel, so 1000x2999 gives 320x960.
                            if (sourceWidth > sourceHeight) {
                                sourceHeight = sourceHeight * 960 / sourceWidth;
                                sourceWidth = 960;
                            } else {
                                sourceWidth = sourceWidth * 960 / sourceHeight;
                                sourceHeight = 960;
                            }
                            // A mutable copy with 30 extra rows, so 960x540 becomes 960x570. The
                            // image is stretched into it first, which fills the top band with
                            // picture content instead of leaving it blank.
                            Bitmap copy = Bitmap.createScaledBitmap(srcBitmap, sourceWidth, sourceHeight + 30, false).copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(copy);
                            // saving the bitmap.
                            srcBitmap = Bitmap.createScaledBitmap(copy, sourceWidth, sourceHeight, false);

                            // applying bitmap to image view.
                            imageViewArt.setImageBitmap(srcBitmap);
                            // Draws the plain image 30 rows down. Rows 30 to 569 of a 570-row copy
                            // then hold the undistorted picture, while rows 0 to 29 keep the
                            // stretched top. The server result is later cropped by the same 30
                            // rows.
                            canvas.drawBitmap(srcBitmap, 0, 30, null);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The padded copy, as a quality-100 JPEG encoded with Base64.DEFAULT
                            // (which inserts line breaks), is the string every effect request
                            // uploads.
                            copy.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] bytes = stream.toByteArray();
                            encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        }
                    });
                } catch (Exception | OutOfMemoryError e) {
                    util.toast(getString(R.string.something_went_wrong));
                    finish();
                }
            }
        } else {
            util.toast(getString(R.string.art_effect_down));
            finish();
        }

        // setting up on click listener for the save button.
        linearSave.setOnClickListener((v) -> {
            // Without an applied effect finalBitmap holds nothing to save, so the user is asked to
            // add art first.
            if (isFilterApplied) {
                try {
                    // saving and sending image to the main activity.
                    saveImageToLocal();
                } catch (Exception ignored) {

                }
            } else {
                util.toast(getString(R.string.please_add_art));
            }
        });
    }

    /**
     * Both tap paths lead here: a direct tap on an unlocked effect and the close of a rewarded
     * video. Each sends the shared encoded image with the chosen effect value.
     */
    private void applyFilter(String artValue) {
        try {
            getArtEffect(encoded, artValue);
        } catch (Exception ignore) {

        }
    }

    private void loadBanner() {
        try {
            // The adaptive size is computed from this activity. A NullPointerException while
            // sizing or loading is swallowed, so a banner failure does not stop the screen.
            AdSize adSize = Util.getAdSize(this);
            mAdView.setAdSize(adSize);
            // Start loading the ad in the background.
            mAdView.loadAd(Util.getAdRequest());
            mAdView.setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
        }
    }

    /* Fetching the art effects from the server and showing them in the list. */
    private void addArtToList() {
        // Reset first so the strip has no entries while the request is in flight.
        artType = new ArrayList<>();
        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callback on the main thread, so the adapter can be attached directly.
        Call<ArtEffectsData> GetArtEffectsTypes = util.http.GetArtEffects(Util.appToken);
        GetArtEffectsTypes.enqueue(new Callback<ArtEffectsData>() {
            @Override
            public void onResponse(Call<ArtEffectsData> call, Response<ArtEffectsData> response) {
                try {
                    if (response.body() != null) {
                        // A response code of "1" counts as success; any other code shows the
                        // server's own message.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            artType = new ArrayList<>();
                            artType = response.body().getArtEffects();
                            // The adapter and horizontal layout manager are attached only when the
                            // list has entries. An empty list leaves the strip bare but still
                            // hides the loading.
                            if (artType != null && artType.size() > 0) {
                                artAdapter = new ArtAdapter();
                                recyclerView.setAdapter(artAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(ArtActivity.this, LinearLayoutManager.HORIZONTAL, false));
                            }
                            // The loading shown in onCreate is hidden on every path here,
                            // including exceptions and network failures.
                            util.hideLoading();
                        } else {
                            util.hideLoading();
                            util.toast(response.body().getResponseMsg());
                        }
                    } else {
                        util.hideLoading();
                        util.toast(getString(R.string.something_went_wrong));
                    }
                } catch (Exception e) {
                    util.hideLoading();
                    util.toast(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ArtEffectsData> call, Throwable t) {
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }
        });
    }

    /* Method for the static interface instance of the listener.
     * @Param CartoonFilterListener cartoonFilterListener
     */
    public void setOnCartoonListener(CartoonFilterListener cartoonFilterListener) {
        // assigning the cartoon filter listener to the local instance of listener.
        ArtActivity.cartoonFilterListener = cartoonFilterListener;
    }

    private void loadArtAd() {
        // A load starts only when nothing is loaded yet, so repeated calls do not restart a
        // pending load. The listener is set on every call and replaces the previous one.
        if (!videoAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            videoAd.loadAd(getString(R.string.reward_ad_id), adRequest);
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
                // The effect is applied only when util reports the clicked id as opened, which
                // onRewarded records. Otherwise CLICKED_ID is not reset here and no new video is
                // requested.
                if (util.getArtOpenedByCode(CLICKED_ID)) {
                    if (artAdapter != null) {
                        // Rebinding re-reads the unlock state, which hides the lock overlay of the
                        // newly unlocked effect.
                        artAdapter.notifyDataSetChanged();
                    }
                    String artValue = null;
                    // Linear scan by id. If several entries share an id, the last one wins.
                    for (int i = 0; i < artType.size(); i++) {
                        if (CLICKED_ID.equalsIgnoreCase(artType.get(i).getId())) {
                            artValue = artType.get(i).getArtValue();
                        }
                    }
                    if (artValue != null && !artValue.isEmpty()) {
                        applyFilter(artValue);
                    }
                    // Clears the pending id and requests a new video so the next locked effect has
                    // one to show.
                    CLICKED_ID = "0";
                    loadArtAd();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Records the unlock so the close callback can see it.
                util.setArtOpened(CLICKED_ID);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Clears the pending id so a later close cannot apply an effect for it.
                CLICKED_ID = "0";
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load also clears the pending id.
                CLICKED_ID = "0";
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    // refreshing loading and managing unified native ad
    public void refreshUnifiedAd() {
        try {
            // Only the loaded ad is kept; nothing is displayed here. The ad waits in
            // unifiedNativeAd until showApplyFilter places it in a dialog.
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_unit_id));
            builder.forUnifiedNativeAd(unifiedNativeAd -> ArtActivity.this.unifiedNativeAd = unifiedNativeAd);

            // video options for the native ad.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);

            // Every override only forwards to the base class, and a failed load changes nothing.
            // unifiedNativeAd stays null in that case, and showApplyFilter falls back to the plain
            // loading dialog.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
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
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {

        }
    }

    // This method is called when an art effect is being applied.
    private void showApplyFilter() {
        // if unified native ad is not null.
        if (unifiedNativeAd != null) {
            // The dialog shows the native ad above a progress row, which the observer later swaps
            // for the OK row. It cannot be cancelled, so the OK button is the way out.
            try {
                dialog = new Dialog(ArtActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                dialog.setContentView(R.layout.dialog_art_applying);

                FrameLayout frameAd = dialog.findViewById(R.id.frameAd);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_start_screen, null);
                util.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Cleared first so only one ad view sits in the frame.
                frameAd.removeAllViews();
                frameAd.addView(adView);

                linearProgress = dialog.findViewById(R.id.linearProgress);
                linearOk = dialog.findViewById(R.id.linearOk);
                textViewMessage = dialog.findViewById(R.id.textViewMessage);

                Button buttonOk = dialog.findViewById(R.id.buttonOk);

                buttonOk.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        // Each ad is shown once: it is dropped and a fresh load is started, so the
                        // next effect shows a new ad.
                        this.unifiedNativeAd = null;
                        loadNativeAd();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no native ad ready, a plain loading dialog stands in. The observer hides it
            // through hideLoading on each outcome it handles.
            util.showLoading(getString(R.string.applying_art));
        }
    }

    private void loadNativeAd() {
        refreshUnifiedAd();
    }

    /****************************** After apply of the filter. **********************************/

    /**
     * Receives the output file name returned by the server, loads the processed image,
     * crops off the top padding and shows it in the image view.
     */
    private DisposableObserver<String> getDisposableObserverArt() {
        return new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String savedImagePath) {
                // The name is rejected when it is empty or equals the "error" marker produced by
                // getObservableArt.
                if (!Util.isEmpty(savedImagePath) && !savedImagePath.equalsIgnoreCase("error")) {
                    try {
                        // The image URL is artUrlOutPut followed by the returned file name.
                        Glide.with(ArtActivity.this)
                                .asBitmap()
                                .load(artUrlOutPut + savedImagePath)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        Bitmap bitmapResized = resource.copy(resource.getConfig(), true);
                                        // Removes the first 30 rows of the server result (the band
                                        // added before upload) and keeps the full width. A result
                                        // 570 rows high comes back 540 rows high.
                                        bitmapResized = Bitmap.createBitmap(bitmapResized, 0, 30, bitmapResized.getWidth(), bitmapResized.getHeight() - 30);
                                        // The preview and finalBitmap are set together, so save
                                        // writes exactly the image that was shown.
                                        imageViewArt.setImageBitmap(bitmapResized);
                                        finalBitmap = null;
                                        finalBitmap = bitmapResized;
                                        util.hideLoading();
                                        // Set only on this success path. Until then the save
                                        // button keeps showing its toast.
                                        isFilterApplied = true;
                                        // if progress bar is not null.
                                        if (linearProgress != null && linearOk != null) {
                                            linearProgress.setVisibility(View.GONE);
                                            linearOk.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    } catch (Exception e) {
                        // If starting the Glide load throws, the dialog moves to its OK row with
                        // the not-applied message instead of the success state.
                        util.hideLoading();
                        util.toast(getString(R.string.something_went_wrong));
                        if (linearProgress != null && linearOk != null) {
                            linearProgress.setVisibility(View.GONE);
                            linearOk.setVisibility(View.VISIBLE);
                            textViewMessage.setText(R.string.art_not_applied);
                        }
                    }
                } else {
                    util.hideLoading();
                    util.toast(getString(R.string.something_went_wrong));
                    if (linearProgress != null && linearOk != null) {
                        linearProgress.setVisibility(View.GONE);
                        linearOk.setVisibility(View.VISIBLE);
                        textViewMessage.setText(R.string.art_not_applied);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors from the stream only hide the loading and show a toast. The progress and
                // OK rows of a shown applying dialog are left as they are.
                util.hideLoading();
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Sends the encoded image to the server for the given art effect and returns the output file name,
     * or "error" when the request fails.
     */
    private Observable<String> getObservableArt(String image, String artType) {
        // Observable.just(true) supplies a single item, so the blocking HTTP call inside map runs
        // on whatever scheduler the caller subscribes on.
        return Observable.just(true).map(flag -> {
            ArrayList<ArtModel> arg = new ArrayList<>();
            // The request body is a single pair: the upload key from config and the Base64 image.
            arg.add(new ArtModel(Util.getConfigValue("art_file_to_upload_key"), image));
            try {
                // returning the output file path.
                return new GetUrl().getJSONRequest(this.artUrl + artType + Util.getConfigValue("art_url_key"), arg)
                        .optString(Util.getConfigValue("art_output_file_link_key"));
            } catch (Exception e) {

            }
            // Any exception inside the try, including a failed request, becomes the "error"
            // marker, which onNext treats as failure.
            return "error";
        });
    }

    /**
     * Runs getObservableArt on a background thread and delivers its result on the main thread.
     */
    private void getArtEffect(String image, String artType) {
        // The dialog or loading is shown before subscribing, so it stays visible for the whole
        // request.
        showApplyFilter();

        DisposableObserver<String> disposableObserverArt = getDisposableObserverArt();
        // The network call runs on the IO scheduler, and the result reaches the observer on the
        // main thread, where views are changed.
        getObservableArt(image, artType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverArt);
        // disposable will begin here.
        disposableArt.add(disposableObserverArt);
    }

    // when we destroy the activity i.e. the dialogs, progress bar, any other illegitimate task that is being performed in the background
    // had to be cancelled else leakage of memory will take place.
    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs first. Clearing the composites disposes pending save, back and
            // effect jobs, so their observers cannot call finish or change views afterwards. Any
            // exception here is ignored.
            super.onDestroy();
            isFilterApplied = false;
            util.hideLoading();
            disposableSave.clear();
            disposableOnBack.clear();
            disposableArt.clear();
        } catch (Exception ignored) {
        }
    }

    // method called when the user presses the back button.
    @Override
    public void onBackPressed() {
        // Back does not close directly. It first restores the earlier image file, and only the
        // observer calls finish.
        onBackPress();
    }

    // restores the image from before the filter and closes the activity.
    private void onBackPress() {
        util.showLoading(getString(R.string.please_wait));
        // then the process of creating the async task for it commences together with subscribing them on the different threads
        DisposableObserver<Boolean> disposableObserverOnBack = getDisposableObserverOnBack();
        getObservableOnBack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverOnBack);
        disposableOnBack.add(disposableObserverOnBack);
    }

    private Observable<Boolean> getObservableOnBack() {
        // writes the bitmap from before the filter back to the edited image file.
        return Observable.just(true).map(flag -> {
            // When the static beforeFilterBitmap of funnyfinal_Activity is null, nothing is
            // written but true is still emitted, so the activity closes anyway.
            if (funnyfinal_Activity.beforeFilterBitmap != null) {
                String path = util.getApkFolder();
                // This is the same file the save path writes, so going back overwrites any saved
                // effect result with the pre-filter image.
                File file = new File(path, Configuration.EDITED + ".png");
                file.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality argument of 0.
                funnyfinal_Activity.beforeFilterBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapdata = bytes.toByteArray();
                // try-with-resources closes the stream even if the write throws. Such an exception
                // reaches onError, which keeps the activity open.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }
            }
            return true;
        });
    }

    // disposable observer on its next method.
    private DisposableObserver<Boolean> getDisposableObserverOnBack() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean flag) {
                // Reached only after the write step finished without throwing.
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
     * The file write runs on the IO scheduler, and the listener call and finish run on the main
     * thread.
     */
    private void saveImageToLocal() {
        // displaying static progress dialog.
        util.showLoading(getString(R.string.please_wait));
        DisposableObserver<String> disposableObserverSave = getDisposableObserverSave();
        // instance of method call for saving image from the app into the specific folder
        getObservableSave()
                // new thread.
                .subscribeOn(Schedulers.io())
                // main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserverSave);
        // disposable will begin here.
        disposableSave.add(disposableObserverSave);
    }

    // disposable observer.
    private DisposableObserver<String> getDisposableObserverSave() {
        return new DisposableObserver<String>() {
            @Override
            public void onError(@NonNull Throwable e) {
                // hiding progress dialog
                util.hideLoading();
                // showing the error message.
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onNext(@NonNull String savedImagePath) {
                // hiding progress dialog
                util.hideLoading();
                // if the returned path is not empty.
                if (!savedImagePath.equalsIgnoreCase("")) {
                    // calling the saved listener and passing it our image.
                    if (cartoonFilterListener != null) {
                        // The listener receives the bitmap, not the path; the file written just
                        // before holds the same image.
                        cartoonFilterListener.onCartoonSavedListener(finalBitmap);
                    }
                    // finish
                    finish();
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    // method for saving image it returns the instance of the saved image path.
    private Observable<String> getObservableSave() {
        // Returns null when finalBitmap is null or the write throws an IOException. RxJava 3 does
        // not accept null from map, so that case arrives at onError as a NullPointerException and
        // shows the error toast.
        return Observable.just(true).map(flag -> {
            String path = null;
            // if the bitmap of the image is not null i.e. we have got the output image
            if (finalBitmap != null) {
                try {
                    // getting the app folder.
                    String dir = util.getApkFolder();
                    // creating a new file and generating the path.
                    File file = new File(dir, Configuration.EDITED + ".png");

                    // saving the file to dir
                    file.createNewFile();
                    // writes the bitmap to the file as png.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                    byte[] bitmapdata = bytes.toByteArray();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                    // the path is returned only once the file is written.
                    path = file.getPath();
                } catch (IOException ignored) {

                }
            }
            // returning the image path.
            return path;
        });
    }

    /*********************** Recycler View Adapter. ************************/
    private class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.ViewHolder> {
        @NonNull
        @Override
        public ArtAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_art, viewGroup, false);
            return new ArtAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ArtAdapter.ViewHolder holder, int position) {
            // The thumbnail is a drawable named by the art value with dashes turned into
            // underscores, so a value such as oil-paint looks up oil_paint. getIdentifier returns
            // 0 when no such drawable exists.
            int imageId = getResources().getIdentifier(artType.get(position).getArtValue().replace("-", "_"), "drawable", getPackageName());
            holder.imageView.setImageResource(imageId);

            // The lock overlay follows util's unlock record, re-read on every bind. This is why
            // notifyDataSetChanged after a reward hides it.
            if (util.checkArtUnlocked(artType.get(position).getId())) {
                holder.relativeLocked.setVisibility(View.GONE);
            } else {
                holder.relativeLocked.setVisibility(View.VISIBLE);
            }

            // The handler uses the position captured at bind time and re-checks the unlock on each
            // tap, so an effect unlocked since binding applies directly.
            holder.imageView.setOnClickListener(view -> {
                if (!util.checkArtUnlocked(artType.get(position).getId())) {
                    // A locked effect opens an unlock dialog that closes only through its cancel
                    // icon or the watch row.
                    Dialog dialog = new Dialog(ArtActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    dialog.setContentView(R.layout.layout_dialog);

                    ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                    ImageView iv_feature = dialog.findViewById(R.id.iv_feature);

                    TextView tv_title = dialog.findViewById(R.id.tv_title);
                    TextView tv_message = dialog.findViewById(R.id.tv_message);

                    LinearLayout llWatch = dialog.findViewById(R.id.ll_watch);

                    try {
                        // A missing or oversized feature image is ignored, and the dialog still
                        // shows.
                        int featureImageId = getResources().getIdentifier(artType.get(position).getArtValue().replace("-", "_"), "drawable", getPackageName());
                        iv_feature.setImageResource(featureImageId);
                    } catch (Exception | OutOfMemoryError ignore) {
                    }

                    String watchVideo = getString(R.string.watch_a_video) + " " + getString(R.string.art_effect);
                    String unlockFeature = getString(R.string.unlock) + " " + getString(R.string.art_effect);

                    tv_message.setText(watchVideo);
                    tv_title.setText(unlockFeature);

                    iv_cancel.setOnClickListener(view1 -> {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    });

                    llWatch.setOnClickListener(view1 -> {
                        // The dialog closes first, whatever happens next.
                        if (dialog.isShowing()) dialog.cancel();
                        // check whether if network is available or not.
                        if (util.isConnectingToInternet()) {
                            // CLICKED_ID is set just before the video shows, so the reward and
                            // close callbacks know which effect to unlock and apply.
                            if (videoAd != null && videoAd.isLoaded()) {
                                CLICKED_ID = artType.get(position).getId();
                                videoAd.show();
                            } else {
                                // When no video is ready, a load is started for the next attempt
                                // and the user is told none is available.
                                loadArtAd();
                                util.toast(getString(R.string.no_video_available));
                            }
                        } else {
                            util.toast(getString(R.string.no_internet));
                        }
                    });
                    dialog.show();
                } else {
                    applyFilter(artType.get(position).getArtValue());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so the count follows whatever list the response
            // stored.
            return artType.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout relativeLocked;

            /**
             * Both views are looked up once per holder and reused across binds.
             */
            ViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.imageView);
                this.relativeLocked = view.findViewById(R.id.relativeLocked);
            }
        }
    }
}
