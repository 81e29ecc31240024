/*
 * Single-method callback that passes a Bitmap result to its implementer.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners;

import android.graphics.Bitmap;

public interface StickerListener {
    void onStickerClick(Bitmap bitmap);
}
