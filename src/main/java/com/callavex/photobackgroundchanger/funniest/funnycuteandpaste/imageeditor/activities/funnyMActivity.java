/*
 * Start screen of the editor. On creation it prepares an interstitial ad and a unified ad, then
 * checks which extracted asset folders (backgrounds, emoji, font, texture) are missing under the
 * app folder. It raises the public flags for the missing ones and, once storage permission is
 * held, copies each matching zip out of the assets and unzips it. The flags are shared state: they
 * are read by the permission paths in CheckStoragePermission, onRequestPermissionsResult and
 * onActivityResult to decide which extractions to run. When online it also fetches ad settings
 * from the server into the SavedAdData and AppAdData tables. The gallery icon leads through the
 * cropper to funnyFirst_activity, while the folder icon and the back key show a loaded
 * interstitial before moving on.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.AdData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.Ads;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.GetAdDatum;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.GetAppAdData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Decompress;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.theartofdev.edmodo.cropper.CropImage;

import dbmodel.AppAdData;
import dbmodel.SavedAdData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class funnyMActivity extends AppCompatActivity {

    /**
     * Request code that promptDialog passes when it sends the user to the app details settings
     * screen.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Root content view, used as the anchor for snackbars; each message falls back to a toast when
     * it is null.
     */
    View view;
    ImageView iv_banner;
    Util util;
    /**
     * A single interstitial is reused for the whole activity: each place that shows it swaps in
     * its own listener, and that listener reloads the ad through requestNewInterstitial once the
     * ad closes.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Preferences holding a flag keyed by the first required permission name;
     * CheckStoragePermission sets it after the first prompt so that a later prompt can send the
     * user to the settings screen instead.
     */
    private SharedPreferences storage_permission;
    /**
     * CheckLocalFiles sets these four flags to true when the matching asset folder is missing, and
     * this class never sets them back to false. Each permission-granted path extracts exactly the
     * flagged assets.
     */
    public boolean BACKGROUND = false;
    public boolean EMOJI = false;
    public boolean FONT = false;
    public boolean TEXTURE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_m);
        // Kept so that the later messages have a snackbar anchor.
        view = findViewById(android.R.id.content);


        RelativeLayout relativeLayout=findViewById(R.id.relativeMain);
        util = new Util(this);
        util.logFirebaseEvent("Start Activity");

        // The interstitial is created and its first load starts right away, so that it may already
        // be loaded when the user taps the folder icon or presses back.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        requestNewInterstitial();

        util.refreshUnifiedAd(this, relativeLayout, "start");

        util.checkPrefs();

        // The preferences must be loaded before CheckLocalFiles runs, because
        // CheckStoragePermission reads them. A null field would throw inside CheckLocalFiles, its
        // catch would swallow the error, and no asset would be extracted.
        storage_permission = getSharedPreferences(Configuration.STORAGE_PERMISSION_PREF, MODE_PRIVATE);
        CheckLocalFiles();

        // Both ad-setting requests are made only when a connection is reported; offline, the user
        // just sees the no_internet message.
        if (util.isConnectingToInternet()) {
            getAdData();
            getAppAdData();
        } else {
            if (view != null) {
                util.snackBar(view, getString(R.string.no_internet));
            } else {
                util.toast(getString(R.string.no_internet));
            }

        }

        util = new Util(this);

        // More apps
        iv_banner = findViewById(R.id.iv_banner);

        // The more-apps dialog: Yes opens the store link, and any exception from startActivity
        // (for example, no app handles the link) is swallowed, so the tap simply does nothing.
        iv_banner.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(funnyMActivity.this);
            builder.setMessage(getString(R.string.more_apps_dialog));
            builder.setPositiveButton(getString(R.string.yes), (dialog,which) -> {
                dialog.dismiss();
                Intent market = new Intent(Intent.ACTION_VIEW);
                market.setData(Uri.parse(getString(R.string.store_link)));
                try {
                    startActivity(market);
                } catch (Exception e) {
                }
            });
            builder.setNegativeButton(getString(R.string.no), (dialog,which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            builder.create().show();
        });

        // Opens the cropper. Its result comes back to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        findViewById(R.id.gallery_icon).setOnClickListener(v -> CropImage.activity().start(funnyMActivity.this));
        findViewById(R.id.folder_icon).setOnClickListener(v -> {

            // When an ad is ready, the folder screen opens only after the ad is closed, through
            // the listener set just after show. Otherwise the folder screen opens at once with no
            // ad.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // This listener replaces the one set in requestNewInterstitial; calling
                // requestNewInterstitial on close sets its plain listener back and starts the next
                // load.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        Intent intent = new Intent(funnyMActivity.this,funnyfoldActivity.class);
                        startActivity(intent);
                    }
                });

            } else {
                Intent intent = new Intent(funnyMActivity.this, funnyfoldActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203: result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // imagePath stays null when there is no crop result or when Util.getPath throws.
            // Either case falls through to the image_invalid message below.
            String imagePath = null;
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null) {
                try {
                    imagePath = Util.getPath(funnyMActivity.this, result.getUri());
                } catch (Exception ignored){

                }

            }

            if (imagePath != null) {
                Intent intent = new Intent(funnyMActivity.this, funnyFirst_activity.class);
                // The next screen reads the cropped image's path from the "filePath" extra.
                intent.putExtra("filePath", imagePath);
                startActivity(intent);

            } else {
                if (view != null) {
                    util.snackBar(view, getString(R.string.image_invalid));
                } else {
                    util.toast(getString(R.string.image_invalid));
                }

            }
        } else if (requestCode == Configuration.REQUEST_PERMISSION_SETTING) {

            // Return from the app settings screen opened by CheckStoragePermission. Only the first
            // required permission is checked here before the flagged assets are extracted.
            boolean allowed = ActivityCompat.checkSelfPermission(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) == PackageManager.PERMISSION_GRANTED;

            if (allowed) {
                if (BACKGROUND) {
                    DownloadBackground();
                }
                if (EMOJI) {
                    DownloadEmoji();
                }
                if (FONT) {
                    DownloadFont();
                }
                if (TEXTURE) {
                    DownloadTexture();
                }
            }

        }
        // The superclass is called last, for every request code, including ones this method does
        // not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void DownloadTexture() {
        downloadFile(Configuration.TEXTURE_NAME);
    }

    /**
     * The exit dialog always appears on back press. When an interstitial is loaded, the dialog
     * appears only after the ad is closed, because exitDialog is called from onAdClosed.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        exitDialog();
                    }
                });

            } else {
                exitDialog();
            }
        } else {
            exitDialog();
        }
    }

    /**
     * Builds a new title-less dialog on each call, with its own banner that loads a fresh request.
     * Yes dismisses the dialog and finishes the activity; No only dismisses it.
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(funnyMActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_exit);
        final AdView adViewExit = dialog.findViewById(R.id.adViewExit);
        AdRequest adRequestExit = new AdRequest.Builder().build();
        adViewExit.loadAd(adRequestExit);
        adViewExit.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for both storage permissions through Dexter. Once both are granted, type 1 opens the
     * cropper and any other type opens the folder screen, behind the interstitial when one is
     * loaded. Any denial leads to promptDialog with false, and a permanent denial also leads to
     * promptDialog with true. For example, one permission denied with "don't ask again" produces
     * both calls in turn, so two dialogs are shown.
     */
    private void getPermission(final int type) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {

                    if (type == 1) {
                        CropImage.activity().start(funnyMActivity.this);
                    } else {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    requestNewInterstitial();
                                    Intent intent = new Intent(funnyMActivity.this, funnyfoldActivity.class);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            Intent intent = new Intent(funnyMActivity.this, funnyfoldActivity.class);
                            startActivity(intent);
                        }
                    }

                } else {
                    promptDialog(false, type);
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    promptDialog(true, type);
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                // Proceeds straight to the system permission request without showing an
                // explanation of its own.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Does nothing unless active is true, meaning between onStart and onStop. Grant either opens
     * this app's settings screen (isForSetting) or asks again through getPermission with the same
     * type.
     */
    private void promptDialog(boolean isForSetting, final int type) {

        if (active) {

            AlertDialog.Builder builder = new AlertDialog.Builder(funnyMActivity.this);
            builder.setTitle(getString(R.string.need_storage_permission));
            builder.setMessage(getString(R.string.collage_need_storage_permission));
            builder.setPositiveButton(getString(R.string.grant), (dialog,which) -> {
                dialog.dismiss();
                if (isForSetting) {
                    //sent to setting
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_ID_MULTIPLE_PERMISSIONS);
                    util.toast(getString(R.string.go_to_setting_grant_location_permission));
                    dialog.dismiss();
                } else {
                    getPermission(type);
                }
            });
            builder.setOnDismissListener(dialog -> {

            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Runs only when util reports that storage permission is missing. If a rationale is due for
     * both permissions and the prefs flag is already set, a dialog sends the user to settings, and
     * the result arrives in onActivityResult under REQUEST_PERMISSION_SETTING. If a rationale is
     * due but the flag is not set, the permissions are requested directly. In all other cases an
     * explanation dialog comes first. Trace: on a first launch no rationale is due, so the
     * explanation dialog appears and the flag is set. After one denial, the next launch finds both
     * the rationale and the flag, and so shows the settings dialog.
     */
    private void CheckStoragePermission() {
        if (!util.CheckStoragePermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) && ActivityCompat.shouldShowRequestPermissionRationale(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {

                if (storage_permission.getBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], false)) {
                    // Ask to enable the permission from app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(funnyMActivity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialog,which) -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, Configuration.REQUEST_PERMISSION_SETTING);
                        util.toast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog,which) -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                        }
                    });
                    builder.show();

                } else {
                    ActivityCompat.requestPermissions(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                }
            } else {
                // Display alert with explanation

                AlertDialog.Builder builder = new AlertDialog.Builder(funnyMActivity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialog,which) -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog,which) -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                });
                builder.show();

            }

            // Written after whichever branch ran, so the flag records that the user has already
            // been asked at least once.
            SharedPreferences.Editor editor = storage_permission.edit();
            editor.putBoolean(Configuration.STORAGE_PERMISSION_REQUIRED[0], true);
            editor.apply();

        } else {
            // Permission is already held, so each flagged asset is extracted immediately, on the
            // calling thread.
            if (BACKGROUND) {
                DownloadBackground();
            }
            if (EMOJI) {
                DownloadEmoji();
            }
            if (FONT) {
                DownloadFont();
            }
            if (TEXTURE) {
                DownloadTexture();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result of the requestPermissions calls made in CheckStoragePermission and in the
        // dialog below.
        if (requestCode == Configuration.STORAGE_PERMISSION_CONSTANT) {

            // allgranted ends true only when every entry is granted. For example, {GRANTED,
            // DENIED} sets it to true and then to false and stops. An empty array, which Android
            // returns when the request is cancelled, leaves it false.
            boolean allgranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                if (BACKGROUND) {
                    DownloadBackground();
                }
                if (EMOJI) {
                    DownloadEmoji();
                }
                if (FONT) {
                    DownloadFont();
                }
                if (TEXTURE) {
                    DownloadTexture();
                }

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED[0]) || ActivityCompat.shouldShowRequestPermissionRationale(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED[1])) {

                AlertDialog.Builder builder = new AlertDialog.Builder(funnyMActivity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.photo_background_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialog,which) -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                    ActivityCompat.requestPermissions(funnyMActivity.this, Configuration.STORAGE_PERMISSION_REQUIRED, Configuration.STORAGE_PERMISSION_CONSTANT);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog,which) -> {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                });
                builder.show();

            } else {
                if (view != null) {
                    util.snackBar(view, getString(R.string.unable_to_get_permission));
                } else {
                    util.toast(getString(R.string.unable_to_get_permission));
                }
            }
        }
    }

    private void DownloadBackground() {
        downloadFile(Configuration.BACKGROUND_NAME);
    }

    private void DownloadEmoji() {
        downloadFile(Configuration.EMOJI_NAME);
    }


    /**
     * One name picks the asset (name.zip in assets), the copied zip in the apk folder, and, in
     * CheckLocalFiles, the folder whose absence triggered this call. An exception while opening
     * the asset is only printed, and the copy still runs with the null stream.
     */
    private void downloadFile(String filename) {
        InputStream myInput = null;
        try {
            myInput = getResources().getAssets().open(filename + ".zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String OUTPUT_FOLDER = util.getApkFolder();
        copyInputStreamToFile(myInput, new File(OUTPUT_FOLDER, filename + ".zip"));
    }

    /**
     * Copies in 1 KB chunks until read returns a value of 0 or less. For example, a 2500-byte
     * asset is written as 1024, 1024 and 452 bytes, and the next read returns -1, which ends the
     * loop. Any exception during the copy deletes the partial file.
     */
    private void copyInputStreamToFile(InputStream inputStream, File file) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This runs in the finally block, so unzipping starts only after both streams are
            // closed. A copy that failed was deleted above, so nothing is unzipped from it.
            Decompress decompress = new Decompress(this, file);
            decompress.unzip();
        }
    }

    /**
     * The background counts as present only when both its large and small subfolders exist. For
     * example, a large folder without a small one still sets BACKGROUND, and the whole background
     * zip is extracted again. The other three assets each need only their own folder.
     */
    private void CheckLocalFiles() {

        try {

            File largeDir;
            File smallDir;
            File emojiDir;
            File fontDir;
            File textureDir;

            // The folder paths are built by joining this string and the name with no separator
            // added.
            final String OUTPUT_FOLDER = util.getApkFolder();

            largeDir = new File(OUTPUT_FOLDER + Configuration.BACKGROUND_NAME + "/" + Configuration.LARGE);
            smallDir = new File(OUTPUT_FOLDER + Configuration.BACKGROUND_NAME + "/" + Configuration.SMALL);
            emojiDir = new File(OUTPUT_FOLDER + Configuration.EMOJI_NAME);
            fontDir = new File(OUTPUT_FOLDER + Configuration.FONT_NAME);
            textureDir = new File(OUTPUT_FOLDER + Configuration.TEXTURE_NAME);

            if (!(largeDir.exists() && smallDir.exists())) {
                BACKGROUND = true;
            }
            if (!emojiDir.exists()) {
                EMOJI = true;
            }
            if (!fontDir.exists()) {
                FONT = true;
            }
            if (!textureDir.exists()) {
                TEXTURE = true;
            }


            // The permission flow starts only when at least one asset is missing; its granted
            // paths then extract the flagged assets. Any exception on the way is swallowed, which
            // leaves the flags as far as they were set.
            if (BACKGROUND || EMOJI || FONT || TEXTURE) {
                CheckStoragePermission();
            }
        } catch (Exception ignored){

        }
    }

    private void DownloadFont() {
        downloadFile(Configuration.FONT_NAME);
    }

    /**
     * Starts a new load and sets a listener whose overrides only call the superclass. The show
     * paths replace that listener with one that navigates, then call this method again from
     * onAdClosed, which sets this listener back for the next round.
     */
    final void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
    /**
     * Runs the request only when Util.checkEmptyStrings accepts the current token. Otherwise it
     * stores util.printKeyHash() as the token for later calls and shows invalid_request.
     */
    public void getAdData() {
        if (Util.checkEmptyStrings(Util.appToken)) {
            util.http.GetAdData(Util.appToken).enqueue(new Callback<AdData>() {
                @Override
                public void onResponse(Call<AdData> call, Response<AdData> response) {
                    if (response.isSuccessful()) {
                        try {
                            // A response code of "1", compared without regard to case, is the only
                            // one treated as success; anything else leaves the stored ad data
                            // unchanged.
                            if (response.body() != null && response.body().getResponseCode().equalsIgnoreCase("1")) {
                                List<SavedAdData> list;
                                Ads dataReceived = response.body().getAds();
                                if (dataReceived != null) {
                                    // Each stored SavedAdData row is deleted before the new values
                                    // are written; a failure to delete one row is ignored, and the
                                    // loop moves on to the next.
                                    list = SavedAdData.listAll(SavedAdData.class);
                                    if (list != null) {
                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                try {
                                                    list.get(i).delete();
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }
                                    try {
                                        // A non-numeric recycle-ad value keeps the previous
                                        // NUMBER_OF_ADS.
                                        Configuration.NUMBER_OF_ADS = Integer.parseInt(dataReceived.getRecycleAd());

                                    } catch (NumberFormatException ignored) {}

                                    // When util.getAdsData returns something, the row with id 1 is
                                    // updated in place, and nothing is written if that row is not
                                    // found. Otherwise a new row is saved with the server's id.
                                    if (util.getAdsData() != null) {
                                        SavedAdData ad = SavedAdData.findById(SavedAdData.class, 1);
                                        if (ad != null) {
                                            ad.id = "1";
                                            ad.recycle_ad = dataReceived.getRecycleAd();
                                            ad.reward_ad = dataReceived.getRewardAd();
                                            ad.terms_and_condition = dataReceived.getPrivacyAndTerms();
                                            ad.artUrl = dataReceived.getArtUrl();
                                            ad.save();
                                        }
                                    } else {
                                        SavedAdData ad = new SavedAdData(dataReceived.getId(), dataReceived.getRecycleAd(), dataReceived.getRewardAd(), dataReceived.getPrivacyAndTerms(), dataReceived.getArtUrl());
                                        ad.save();
                                    }
                                }
                            }
                        } catch(Exception ignored) {
                            
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdData> call, Throwable t) {
                    // A network failure is only printed, and the stored data is left unchanged.
                    t.printStackTrace();
                }
            });
        } else {
            Util.appToken = util.printKeyHash();
            util.toast(getString(R.string.invalid_request));
        }
    }

    /**
     * Sends this app's name under APP_AD_NAME and keeps only the first returned entry. An empty
     * list, or an ad code that is not a number, throws inside the try, and the exception is
     * swallowed. Unlike getAdData, a rejected token here does nothing at all.
     */
    public void getAppAdData() {
        if (Util.checkEmptyStrings(Util.appToken)) {

            HashMap<String, String> map = new HashMap<>();
            map.put(Configuration.APP_AD_NAME, getString(R.string.app_name));

            util.http.getAdData(Util.appToken, map).enqueue(new Callback<GetAppAdData>() {
                @Override
                public void onResponse(Call<GetAppAdData> call, Response<GetAppAdData> response) {

                    try {
                        if (response.isSuccessful()) {

                            GetAdDatum dataReceived = null;
                            if (response.body() != null) {
                                dataReceived = response.body().getGetAdData().get(0);
                            }

                            if (dataReceived != null) {
                                // Updates the row with id 1 when util.getAppAdsData returns
                                // something, otherwise inserts a new row.
                                if (util.getAppAdsData() != null) {
                                    AppAdData ad = AppAdData.findById(AppAdData.class, 1);
                                    if (ad != null) {
                                        ad.appName = dataReceived.getApp();
                                        ad.code = Integer.parseInt(dataReceived.getAdCode());
                                        ad.save();
                                    }
                                } else {
                                    AppAdData ad = new AppAdData(dataReceived.getApp(), Integer.parseInt(dataReceived.getAdCode()));
                                    ad.save();
                                }
                            }
                        }
                    } catch(Exception ignored) {
                        
                    }
                }

                @Override
                public void onFailure(Call<GetAppAdData> call, Throwable t) {

                }
            });
        }
    }

    /**
     * True between onStart and onStop; promptDialog checks it so that it shows dialogs only then.
     */
    private boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

}
