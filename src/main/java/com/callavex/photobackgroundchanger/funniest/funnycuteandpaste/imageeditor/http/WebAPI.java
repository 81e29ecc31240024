/*
 * Retrofit interface describing three HTTP calls to the same server, each sending its first
 * argument as the Authorization header. Each method returns an unexecuted Call, which the caller
 * must execute or enqueue, and the configured converter parses the response into the typed model.
 * The leading slash on each path makes it absolute, so Retrofit keeps only the base URL's host and
 * drops any base path.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.http;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.AdData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ArtEffectsData;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.GetAppAdData;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WebAPI {


    /**
     * POST whose body is the string map, serialized by the converter; it differs from GetAdData
     * below only in letter case and is a separate endpoint with its own response type.
     */
    @POST("/Suit_App/SocialSuit/apiTest/getAdData.php")
    Call<GetAppAdData> getAdData(@Header("Authorization") String Authorization, @Body HashMap<String,String> modal);

    /**
     * Plain GET that sends only the header and parses the reply as AdData.
     */
    @GET("/Suit_App/SocialSuit/apiTest/get_ad_data.php")
    Call<AdData> GetAdData(@Header("Authorization") String Authorization);

    @GET("/Suit_App/SocialSuit/apiTest/getArtEffects.php")
    Call<ArtEffectsData> GetArtEffects(@Header("Authorization") String Authorization);
}
