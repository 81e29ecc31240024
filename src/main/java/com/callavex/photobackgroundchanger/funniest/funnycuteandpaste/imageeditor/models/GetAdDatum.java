/*
 * One entry of the getAdData list: an app value and its ad_code, both read as strings by Gson.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAdDatum {
    @SerializedName("app")
    @Expose
    private String app;
    @SerializedName("ad_code")
    @Expose
    private String adCode;

    public String getApp() {
        return app;
    }

    public String getAdCode() {
        return adCode;
    }
}
