/*
 * Gson maps the response keys ResponseCode, ResponseMsg and ads onto these fields. Fields stay
 * null when their key is absent, and the class has no setters.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdData {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("ads")
    @Expose
    private Ads ads;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public Ads getAds() {
        return ads;
    }
}
