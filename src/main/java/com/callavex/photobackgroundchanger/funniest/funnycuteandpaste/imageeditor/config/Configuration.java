package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config;

import android.Manifest;

public class Configuration {

    // prefs files (and keys)
    public static final String STORAGE_PERMISSION_PREF = "storage_permission";
    public static final String AUTO_ERASE_PREF = "auto_erase";
    public static final String SUIT_PREF = "suit_unlock";

    public static final String[] STORAGE_PERMISSION_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final int STORAGE_PERMISSION_CONSTANT = 100;
    public static final int REQUEST_PERMISSION_SETTING = 101;

    // row tags and overlay types
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String STICKER = "sticker";
    public static final String EMOJI = "emoji";

    // content packs: assets/<NAME>.zip, unzipped to <apk folder><NAME>
    public static final String BACKGROUND_NAME = "Background";
    public static final String EMOJI_NAME = "Sticker";
    public static final String FONT_NAME = "Font";
    public static final String TEXTURE_NAME = "Texture";
    public static final String LARGE = "LARGE";
    public static final String SMALL = "SMALL";

    // working files in the apk folder, without ".png"
    public static final String EDITED = "EDITED";
    public static final String AUTO_ERASE = "AUTO_ERASE";

    // set by setApkFolder: the storage root can differ from one start to the next
    public static String EDITED_IMAGE_PATH;
    public static String AUTO_ERASE_IMAGE_PATH;
    public static String FINAL_IMAGE_SAVE_PATH;

    public static final String APP_AD_NAME = "app_name";
    public static int NUMBER_OF_ADS = 0;

    public static void setApkFolder(String apkFolder) {
        EDITED_IMAGE_PATH = apkFolder + EDITED + ".png";
        AUTO_ERASE_IMAGE_PATH = apkFolder + AUTO_ERASE + ".png";
        FINAL_IMAGE_SAVE_PATH = apkFolder + "Saved/";
    }
}
