/*
 * A Gson body holding a response code and the getAdData list of GetAdDatum entries. Unlike AdData,
 * it has no message field.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAppAdData {
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("getAdData")
    @Expose
    private List<GetAdDatum> getAdData;

    public String getResponseCode() {
        return responseCode;
    }

    public List<GetAdDatum> getGetAdData() {
        return getAdData;
    }
}
