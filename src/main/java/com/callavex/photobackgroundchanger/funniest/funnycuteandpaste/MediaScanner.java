package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the system media scanner to index a saved file, so galleries show it.
 */
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scan(String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
