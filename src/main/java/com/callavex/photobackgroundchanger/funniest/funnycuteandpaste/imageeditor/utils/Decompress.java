/*
 * Reads the zip entry by entry with a ZipInputStream and writes each file under the zip's own
 * folder, creating folders as needed. It returns true once every entry is written. On the first
 * IOException it returns false, and files already written stay in place.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzips a pack next to the zip file; each pack zip holds one top-level folder named like the pack. */
public class Decompress {
    private final File zipFile;

    public Decompress(Context context, File zipFile) {
        this.zipFile = zipFile;
    }

    public boolean unzip() {
        // Entry names are resolved against this folder, so the pack's top-level folder ends up
        // beside the zip.
        File target = zipFile.getParentFile();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed because an entry's folder may come later in the zip, or may not appear as
                // an entry at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // this loop copies exactly one entry.
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("Decompress", "unzip " + zipFile, e);
            return false;
        }
    }
}
