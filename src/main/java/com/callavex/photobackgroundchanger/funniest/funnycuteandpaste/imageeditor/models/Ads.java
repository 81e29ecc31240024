/*
 * Gson model for one response object whose nine fields are all strings and are exposed through
 * plain getters and setters. @SerializedName maps each JSON key to its field, and @Expose keeps
 * the field included when Gson is built to exclude unannotated fields.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ads {
    @SerializedName("artUrl")
    @Expose
    private String artUrl;
    @SerializedName("ad")
    @Expose
    private String ad;
    /**
     * The JSON key "reward_ad" fills rewardAd; the other snake_case keys below map the same way.
     */
    @SerializedName("reward_ad")
    @Expose
    private String rewardAd;
    @SerializedName("recycle_ad")
    @Expose
    private String recycleAd;
    @SerializedName("privacy_and_terms")
    @Expose
    private String privacyAndTerms;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * A key absent from the JSON leaves its field null, so callers must check before use.
     */
    @SerializedName("uploadParam")
    @Expose
    private String uploadParam;
    @SerializedName("file_link")
    @Expose
    private String fileLink;
    @SerializedName("output")
    @Expose
    private String output;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecycleAd() {
        return recycleAd;
    }

    public void setRecycleAd(String recycleAd) {
        this.recycleAd = recycleAd;
    }

    public String getRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(String rewardAd) {
        this.rewardAd = rewardAd;
    }

    public String getPrivacyAndTerms() {
        return privacyAndTerms;
    }

    public void setPrivacyAndTerms(String privacyAndTerms) {
        this.privacyAndTerms = privacyAndTerms;
    }

    public String getAd() { return ad;   }

    public void setAd(String ad) {   this.ad = ad;  }

    public String getArtUrl() {   return artUrl;  }

    public void setArtUrl(String artUrl) {        this.artUrl = artUrl;   }

    public String getUploadParam() {
        return uploadParam;
    }

    public void setUploadParam(String uploadParam) {
        this.uploadParam = uploadParam;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

}
