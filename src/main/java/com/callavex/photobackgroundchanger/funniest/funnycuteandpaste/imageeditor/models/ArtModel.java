package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

/**
 * One form field (name and value) of a request sent through GetUrl.
 */
public class ArtModel {
    private String key;
    private String value;

    public ArtModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
