/*
 * Gson model for one art effect entry, made of three string fields with getters and setters; JSON
 * keys map to fields through @SerializedName.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtEffect {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("artValue")
    @Expose
    private String artValue;
    /**
     * status arrives as a string, so any test of it is a string comparison, and it is null when
     * the key is absent.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtValue() {
        return artValue;
    }

    public void setArtValue(String artValue) {
        this.artValue = artValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
