/*
 * Maps percentage coordinates to pixels within a content area that is fitted to a parent size and
 * an aspect ratio. Every getInstance call overwrites the static size and ratio and recomputes the
 * area, so the latest call applies to every holder of the single instance.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {
    private static  Utils utils;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int parentLayoutWidth;
    private static int parentLayoutHeight;
    private static int xRatio =1;
    private static int yRatio =1;


    public static Utils getInstance(Context context, int[] size, int[] ratio){
        if (utils == null){
            utils = new Utils();
        }

        parentLayoutWidth = size[0];
        parentLayoutHeight = size[1];
        xRatio = ratio[0];
        yRatio = ratio[1];

        init(context);

        return utils;
    }

    private static void init(Context context) {


        // Fits the ratio into the parent using integer division. A 1080×1920 parent with ratio 4:3
        // gives 1080×810, and ratio 9:16 gives 1080×1920. Equal ratios give a square of the parent
        // width.
        if(xRatio > yRatio){
            layoutWidth = parentLayoutWidth;
            layoutHeight = layoutWidth*yRatio/xRatio;
        }else if(xRatio < yRatio ){
            layoutHeight = parentLayoutHeight ;
            layoutWidth = layoutHeight*xRatio/yRatio;
        }else {
            layoutWidth = parentLayoutWidth; layoutHeight = parentLayoutWidth;
        }
    }

    static int dpToPx(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales 50 by physical xdpi over 160, so xdpi 320 gives 100.
        return Math.round(50 * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    int getLayoutWidth() {
        return layoutWidth;
    }

    int getLayoutHeight() {
        return layoutHeight;
    }




    float getPercentageRelativeToLayoutWidth(float sx) {
        // A percentage of the layout width: 25 with a width of 1080 gives 270.
        return sx * layoutWidth / 100;
    }

    float getPercentageRelativeToLayoutHeight(float sy) {
        return sy * layoutHeight / 100;
    }

    public String getColor(int color){
        // Keeps the low 24 bits and drops alpha, so 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
