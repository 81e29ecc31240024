/*
 * Gson model holding four string values keyed font, background, emoji and suit, read and written
 * through plain getters and setters. Gson fills the fields through @SerializedName.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdatedRecords {
    /**
     * Every value is kept exactly as the server sent it, with no parsing into numbers or dates,
     * and a key missing from the JSON leaves its field null.
     */
    @SerializedName("font")
    @Expose
    private String font;
    @SerializedName("background")
    @Expose
    private String background;
    @SerializedName("emoji")
    @Expose
    private String emoji;
    @SerializedName("suit")
    @Expose
    private String suit;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getSuit() {
        return suit;
    }

    public void setSuit(String suit) {
        this.suit = suit;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }


}
