/*
 * Single-method callback that passes one String to its implementer.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners;

public interface EmojiListener {
    void onEmojiClick(String emoji);
}
