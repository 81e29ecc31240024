/*
 * Gson fills the three fields from the keys ResponseCode, ResponseMsg and data, and leaves the
 * list null when data is absent.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of getArtEffects.php: a response code ("1" on success), a message and the effects.
 */
public class ArtEffectsData {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("data")
    @Expose
    private List<ArtEffect> artEffects;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public List<ArtEffect> getArtEffects() {
        return artEffects;
    }
}
