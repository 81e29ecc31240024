/*
 * Gathers the editor's helpers around one Activity: a Retrofit client built once and shared by
 * every instance, storage and image work, progress dialogs and messages, ad setup, and one-day
 * reward unlocks kept in SharedPreferences. Constructing it creates the app folder on external
 * storage and records that path in Configuration. UI helpers go through onUi, so they can be
 * called from any thread. Unlock records hold the reward time in milliseconds; fresh() accepts a
 * record for 24 hours, and checkPrefs deletes the stale ones.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.Application;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.http.WebAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import dbmodel.AppAdData;
import dbmodel.SavedAdData;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Util {

    public static String appToken = "";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the lifetime of an unlock record.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String ART_PREF = "art_unlock";
    private static final String BRUSH_PREF = "brush_unlock";
    /**
     * Shared by all instances; set once by getApi and reused afterwards.
     */
    private static WebAPI api;

    private final Activity activity;
    /**
     * The dialog most recently made by showLoading; hideLoading dismisses it.
     */
    public Dialog dialog;
    public WebAPI http;

    /**
     * Besides storing the activity, this builds or reuses the API client and creates the app
     * folder, so it touches storage on every construction.
     */
    public Util(Activity activity) {
        this.activity = activity;
        http = getApi(activity);
        getApkFolder();
    }

    /**
     * Synchronized so two threads cannot both build a client; the base URL is read from the first
     * context passed in, and later contexts do not change it.
     */
    private static synchronized WebAPI getApi(Context context) {
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(context.getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(WebAPI.class);
        }
        return api;
    }

    /** The app's folder on external storage, created if missing, ending with "/". */
    public String getApkFolder() {
        // Spaces are removed from the app name, so a name "Photo Changer" gives "<external
        // storage>/PhotoChanger/".
        String folder = Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.app_name).replace(" ", "") + "/";
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        Configuration.setApkFolder(folder);
        return folder;
    }

    /** Sorted absolute paths of the image files in the folder; empty when there are none. */
    public ArrayList<String> getImageFromFolder(String folderPath) {
        ArrayList<String> list = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; that case falls
        // through to an empty list.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File f : files) {
                // Lowercasing lets "IMG.JPG" match the ".jpg" test.
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".webp") || n.endsWith(".gif") || n.endsWith(".bmp"))) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        // The sort compares whole path strings, so "img10.png" comes before "img2.png".
        Collections.sort(list);
        return list;
    }

    private void onUi(Runnable r) {
        // On the main thread the work runs at once, so its effects are visible when the caller
        // returns; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            activity.runOnUiThread(r);
        }
    }

    /** Shows a new progress dialog; an earlier one still showing is closed without its listener. */
    public void showLoading(String message) {
        onUi(() -> {
            Dialog old = dialog;
            if (old != null && old.isShowing()) {
                // Clearing the listener first keeps the old dialog's dismiss callback from firing
                // when it is replaced.
                old.setOnDismissListener(null);
                try {
                    old.dismiss();
                } catch (Exception ignored) {
                }
            }
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(message);
            progress.setCancelable(false);
            // The field takes the new dialog even when it is not shown because the activity is
            // finishing; hideLoading then finds it not showing and does nothing.
            dialog = progress;
            if (!activity.isFinishing()) {
                progress.show();
            }
        });
    }

    public void hideLoading() {
        // The dialog is captured before posting, so the one dismissed is the one current at this
        // call, not one created by a showLoading that runs later.
        final Dialog d = dialog;
        if (d == null) {
            return;
        }
        onUi(() -> {
            try {
                if (d.isShowing()) {
                    d.dismiss();
                }
            } catch (Exception ignored) {
            }
        });
    }

    public void toast(String message) {
        onUi(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public void snackBar(View view, String message) {
        onUi(() -> Snackbar.make(view, message, Snackbar.LENGTH_LONG).show());
    }

    public boolean CheckStoragePermission() {
        // Returns false at the first permission not granted, so every permission in the list must
        // be granted; an empty list gives true.
        for (String permission : Configuration.STORAGE_PERMISSION_REQUIRED) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Base64 of the SHA digest of the package's first signing certificate, "" when there is none. */
    public String printKeyHash() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // "SHA" is the standard name for SHA-1, so the 20-byte digest becomes 28 Base64
            // characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Only the first certificate is hashed; a missing or empty signatures array throws and
            // is caught below.
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("KeyHash", "no signing certificate", e);
            return "";
        }
    }

    /**
     * True only when the string has content, the opposite of isEmpty: null and "" both give false.
     */
    public static boolean checkEmptyStrings(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns the first stored row as SugarRecord gives it, and null when the query throws.
     */
    public SavedAdData getAdsData() {
        try {
            return SavedAdData.first(SavedAdData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public AppAdData getAppAdsData() {
        try {
            return AppAdData.first(AppAdData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void logFirebaseEvent(String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen", name);
            // Characters other than letters, digits and underscore become "_", so "home-screen" is
            // logged as "home_screen" while the "screen" parameter keeps the raw name.
            FirebaseAnalytics.getInstance(activity).logEvent(name.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
        } catch (Exception e) {
            Log.w("Analytics", name, e);
        }
    }

    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is converted to dp, e.g. 1080 px at density 2.625 gives 411 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density));
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Requests a native ad; when one arrives it is shown in the container. */
    public void refreshUnifiedAd(Activity context, ViewGroup container, String tag) {
        new AdLoader.Builder(context, context.getString(R.string.ad_unit_id))
                .forUnifiedNativeAd(ad -> {
                    // An ad arriving after the activity started finishing is destroyed and never
                    // shown.
                    if (context.isFinishing()) {
                        ad.destroy();
                        return;
                    }
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) context.getLayoutInflater().inflate(R.layout.ad_unified_start_screen, null);
                    populateUnifiedNativeAdView(ad, adView);
                    // Removing old children first leaves exactly one ad in the container after
                    // each refresh.
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load is only logged; the container keeps its current views and
                        // visibility.
                        Log.d("NativeAd", tag + " failed: " + errorCode);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getMediaContent() != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout, while a missing icon uses GONE and
            // frees its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the ad is bound to the
        // finished layout.
        adView.setNativeAd(nativeAd);
    }

    /** File path of the file:// Uri that the cropper returns. */
    public static String getPath(Context context, Uri uri) {
        return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
    }

    /** Writes a copy of the image, at most 1280 px on its longer side, to the cache as fileName.png. */
    public String compressImage(String filePath, String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // The first decode reads only the dimensions; an unreadable or non-image file gives 0
            // and returns "".
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return "";
            }
            int max = 1280, sample = 1;
            // The sample doubles while the halved longer side stays at least 1280, e.g. 4000 px:
            // 4000/2 = 2000 continues, 4000/4 = 1000 stops, so sample is 2.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return "";
            }
            // Continuing the example, a 2000 px decode gives scale 1280/2000 = 0.64 and a 1280 px
            // result; an image already at or under 1280 px keeps scale 1 and is not resized.
            float scale = Math.min(1f, max / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            // The same fileName overwrites the earlier PNG in the cache directory.
            File out = new File(activity.getCacheDir(), fileName + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            return out.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            Log.e("compressImage", filePath, e);
            return "";
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        // Uses the view's current size, so a view not yet laid out (width or height 0) makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap createBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // Stretches the drawing to fill the requested size, e.g. a 500x250 view into 1000x1000
            // scales by 2 and 4; an unmeasured view is drawn at 1:1.
            canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        }
        view.draw(canvas);
        return bitmap;
    }

    public static String getConfigValue(String key) {
        return Application.mFirebaseRemoteConfig.getString(key);
    }

    // ---- reward unlocks: a record holds the time of its reward and lasts one day (checkPrefs)

    public long getTimeFromLocal() {
        // Wall-clock time, so moving the device clock changes which records count as fresh.
        return System.currentTimeMillis();
    }

    private boolean fresh(String time) {
        try {
            // Unparsable input, including "", ends in the catch and counts as not fresh.
            long age = getTimeFromLocal() - Long.parseLong(time.trim());
            // A stored time t stays fresh from t up to t + DAY - 1 ms; a time in the future gives
            // a negative age and is rejected.
            return age >= 0 && age < DAY;
        } catch (Exception e) {
            return false;
        }
    }

    /** The SUIT_PREF record is "<pos>#<pos>...,<time>" (written by funnyFirst_activity on a reward). */
    public boolean checkSuitUnlocked(int position) {
        String record = activity.getSharedPreferences(Configuration.SUIT_PREF, Context.MODE_PRIVATE).getString(Configuration.SUIT_PREF, "");
        // The time is the text after the last comma, so "3#7,5000" gives positions 3 and 7 with
        // time 5000; a record with no comma is locked.
        int comma = record.lastIndexOf(',');
        if (comma < 0 || !fresh(record.substring(comma + 1))) {
            return false;
        }
        for (String p : record.substring(0, comma).split("#")) {
            // Compares trimmed text, so " 7" matches position 7 but "07" does not.
            if (p.trim().equals(String.valueOf(position))) {
                return true;
            }
        }
        return false;
    }

    public void setArtOpened(String id) {
        // Writing again replaces the time, restarting the one-day period for that id.
        activity.getSharedPreferences(ART_PREF, Context.MODE_PRIVATE).edit().putString(id, String.valueOf(getTimeFromLocal())).apply();
    }

    public boolean getArtOpenedByCode(String id) {
        return fresh(activity.getSharedPreferences(ART_PREF, Context.MODE_PRIVATE).getString(id, ""));
    }

    public boolean checkArtUnlocked(String id) {
        return getArtOpenedByCode(id);
    }

    public void setBrushOpened(int position) {
        activity.getSharedPreferences(BRUSH_PREF, Context.MODE_PRIVATE).edit().putString(String.valueOf(position), String.valueOf(getTimeFromLocal())).apply();
    }

    public boolean checkBrushUnlocked(int position) {
        return fresh(activity.getSharedPreferences(BRUSH_PREF, Context.MODE_PRIVATE).getString(String.valueOf(position), ""));
    }

    /** Drops reward records older than a day. */
    public void checkPrefs() {
        // Entries in the art and brush files are checked one by one; values that are not strings
        // are turned to text and fail the parse, so they are removed too.
        for (String name : new String[]{ART_PREF, BRUSH_PREF}) {
            SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                if (!fresh(String.valueOf(e.getValue()))) {
                    editor.remove(e.getKey());
                }
            }
            // One apply per file commits all of that file's removals together.
            editor.apply();
        }
        for (String name : new String[]{Configuration.SUIT_PREF, Configuration.AUTO_ERASE_PREF}) {
            SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
            String record = prefs.getString(name, "");
            int comma = record.lastIndexOf(',');
            // These files hold one record under a key equal to the file name; it is removed only
            // when it has a comma and a stale time, so a record without a comma stays.
            if (comma >= 0 && !fresh(record.substring(comma + 1))) {
                prefs.edit().remove(name).apply();
            }
        }
    }
}
