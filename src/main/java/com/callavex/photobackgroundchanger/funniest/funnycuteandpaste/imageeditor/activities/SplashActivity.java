/*
 * Shows a splash screen for five seconds while loading an interstitial ad and, when online,
 * fetching ad settings from the server into local records. The two Retrofit calls run
 * asynchronously and update SavedAdData, AppAdData and Configuration.NUMBER_OF_ADS when they
 * answer; nothing waits for them. When the delay ends, the interstitial is shown if it has loaded
 * and funnyMActivity starts after the ad closes; otherwise funnyMActivity starts at once.
 * onDestroy removes the pending delay.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.AdData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.Ads;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.GetAdDatum;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.GetAppAdData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import dbmodel.AppAdData;
import dbmodel.SavedAdData;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created and loaded in onCreate; the delayed step checks isLoaded and replaces its listener.
     */
    public InterstitialAd mInterstitialAd;
    Util util;
    /**
     * Bound to the main looper so the delayed step runs on the UI thread and can be cancelled as a
     * whole in onDestroy.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // Loading starts before the network checks, so the ad has the full five seconds to arrive.
        requestNewInterstitial();


        util = new Util(this);
        if (util.isConnectingToInternet()) {
            getAdData();
            // Runs after getAdData, so its token check sees any value that getAdData just assigned
            // in its else branch.
            getAppAdData();

        }



        // After 5000 ms the splash moves on in both cases. It goes straight to funnyMActivity if
        // no ad is loaded, or waits until the shown ad is closed. onDestroy cancels it.
        splashHandler.postDelayed(() -> {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

                // Set right after show, replacing the listener from requestNewInterstitial, so
                // closing the ad is what moves the app on.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() { // Code to be executed when the interstitial ad is closed.
                        // A fresh load is requested before leaving; the splash then finishes so
                        // back does not return to it.
                        requestNewInterstitial();
                        startActivity(new Intent(SplashActivity.this, funnyMActivity.class));
                        finish();
                    }
                });
            }else{
                startActivity(new Intent(SplashActivity.this, funnyMActivity.class));
                finish();
            }
        }, 5000);



    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so the delayed step cannot
        // start funnyMActivity after the splash is gone.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Loads a new ad and attaches a listener whose overrides only call super, so ad events cause
     * no action until the splash sets its own listener.
     */
    final void requestNewInterstitial() {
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

    /**
     * Asks the server for ad settings using Util.appToken. When the body has response code "1"
     * (compared ignoring case) and non-null ads, it deletes every stored SavedAdData, updates
     * NUMBER_OF_ADS and stores the new values. Any exception in the handler is swallowed, so a bad
     * answer stops processing at the failing step.
     */
    public void getAdData() {
        if (Util.checkEmptyStrings(Util.appToken)) {
            Call<AdData> call = util.http.GetAdData(Util.appToken);
            call.enqueue(new Callback<AdData>() {
                @Override
                public void onResponse(@NonNull Call<AdData> call, @NonNull Response<AdData> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null && response.body().getResponseCode().equalsIgnoreCase("1")) {

                                //saved Ad Data
                                Ads ads = response.body().getAds();
                                if (ads != null) {
                                    //delete before save
                                    List<SavedAdData> listSavedAdData = SavedAdData.listAll(SavedAdData.class);
                                    if (listSavedAdData != null && listSavedAdData.size() > 0) {
                                        for (int i = 0; i < listSavedAdData.size(); i++) {
                                            try {
                                                // Each delete has its own try, so one failing record
                                                // does not stop the rest from being removed.
                                                listSavedAdData.get(i).delete();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    try {
                                        // Recycle ad text "3" sets NUMBER_OF_ADS to 3; non-numeric
                                        // or null text keeps the previous value, and the rest of
                                        // the save still runs.
                                        Configuration.NUMBER_OF_ADS = Integer.parseInt(ads.getRecycleAd());
                                    } catch (NumberFormatException ignored) {
                                    }

                                    SavedAdData mSavedAdData = null;
                                    // The path depends on util.getAdsData() after the deletes
                                    // above. If it is non-null, record id 1 is looked up and
                                    // updated in place only if found; otherwise a new record is
                                    // built from all five values, including the server id.
                                    if (util.getAdsData() != null) {
                                        mSavedAdData = SavedAdData.findById(SavedAdData.class, 1);
                                        if (mSavedAdData != null) {
                                            mSavedAdData.id = "1";
                                            mSavedAdData.recycle_ad = ads.getRecycleAd();
                                            mSavedAdData.reward_ad = ads.getRewardAd();
                                            mSavedAdData.terms_and_condition = ads.getPrivacyAndTerms();
                                            mSavedAdData.artUrl = ads.getArtUrl();
                                            mSavedAdData.save();
                                        }
                                    } else {
                                        mSavedAdData = new SavedAdData(ads.getId(), ads.getRecycleAd(),
                                                ads.getRewardAd(), ads.getPrivacyAndTerms(), ads.getArtUrl());
                                        mSavedAdData.save();
                                    }


                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AdData> call, @NonNull Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            // Without a token no request is made. The token is set from util.printKeyHash() so
            // later calls can use it, and the user sees an invalid-request toast.
            Util.appToken = util.printKeyHash();
            util.toast(getString(R.string.invalid_request));
        }
    }


    /**
     * Sends the app name under Configuration.APP_AD_NAME and stores the first entry of the answer
     * as an AppAdData record. An empty list or a non-numeric ad code throws, and the outer catch
     * drops the whole answer without saving anything.
     */
    public void getAppAdData() {
        if (Util.checkEmptyStrings(Util.appToken)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(Configuration.APP_AD_NAME, getString(R.string.app_name));
            Call<GetAppAdData> call = util.http.getAdData(Util.appToken, map);
            call.enqueue(new Callback<GetAppAdData>() {
                @Override
                public void onResponse(@NonNull Call<GetAppAdData> call, @NonNull Response<GetAppAdData> response) {
                    try {
                        if (response.isSuccessful()) {
                            GetAdDatum adDatum = null;
                            if (response.body() != null) {
                                adDatum = response.body().getGetAdData().get(0);
                            }
                            if (adDatum != null) {
                                AppAdData mAppAdData = null;
                                // Same choice as in getAdData: record id 1 is updated when
                                // util.getAppAdsData() is non-null and that record exists,
                                // otherwise a new record is created; no delete step runs here.
                                if (util.getAppAdsData() != null) {
                                    mAppAdData = AppAdData.findById(AppAdData.class, 1);
                                    if (mAppAdData != null) {
                                        mAppAdData.appName = adDatum.getApp();
                                        mAppAdData.code = Integer.parseInt(adDatum.getAdCode());
                                        mAppAdData.save();
                                    }
                                } else {
                                    mAppAdData = new AppAdData(adDatum.getApp(), Integer.parseInt(adDatum.getAdCode()));
                                    mAppAdData.save();
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }

                // Network failures are ignored, leaving stored data unchanged.
                @Override
                public void onFailure(@NonNull Call<GetAppAdData> call, @NonNull Throwable t) {

                }
            });
        }
    }
}
