/*
 * Describes sticker and text overlays as plain state holders, with two factories that place a new
 * overlay in a centred box given in percent. Each entity keeps numeric position, size and rotation
 * next to optional RelativeLayout params, so it can be laid out either from the numbers or from
 * params already made. The flip state changes only through a toggle, and the fields left unset
 * start at Java defaults, except alpha at 255 and the text shadow colour at "".
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * Saved state of the overlays. Positions and sizes are percentages of the editor layout; params,
 * once set, take their place.
 */
public class JSONResponse {

    /**
     * A new sticker entity: a box of 40% of the layout in its middle.
     */
    public static ClipArtEntity getDefaultClipArt(String name) {
        ClipArtEntity entity = new ClipArtEntity();
        // Equal margins centre the box: 30 + 40 + 30 = 100 on each axis.
        entity.x_position = entity.y_position = 30;
        entity.width = entity.height = 40;
        return entity;
    }

    /**
     * A new text entity in the given font ("" for none): a band of 80% by 20% across the middle.
     */
    public static TextArtEntity getDefaultTextArt(String font) {
        TextArtEntity entity = new TextArtEntity();
        entity.font = font;
        // Horizontally 10 + 80 + 10 = 100 and vertically 40 + 20 + 40 = 100, so the band sits in
        // the centre both ways.
        entity.x_position = 10;
        entity.y_position = 40;
        entity.width = 80;
        entity.height = 20;
        return entity;
    }

    /**
     * Sticker state; position and size have only getters, so in this class they get values only
     * from getDefaultClipArt.
     */
    public static class ClipArtEntity {
        private RelativeLayout.LayoutParams params;
        /**
         * Rotation starts at 0 until setRotation is called.
         */
        private float x_position, y_position, width, height, rotation;
        private Bitmap bitmap;
        /**
         * Alpha starts at 255 rather than the int default 0, so an entity never given setAlpha
         * keeps 255.
         */
        private int effectId, alpha = 255;
        private boolean editable, flip;
        private String color;

        public RelativeLayout.LayoutParams getParams() {
            return params;
        }

        public void setParams(RelativeLayout.LayoutParams params) {
            this.params = params;
        }

        public float getX_position() {
            return x_position;
        }

        public float getY_position() {
            return y_position;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        /**
         * Returns the bitmap last passed to setBitmap, or null before any call.
         */
        public Bitmap getBitmap(Context context) {
            return bitmap;
        }

        public void setBitmap(Context context, Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setEffectId(int effectId) {
            this.effectId = effectId;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public boolean getFlip() {
            return flip;
        }

        /**
         * Inverts the flag, so two calls restore the previous state; getFlip reads the current
         * one.
         */
        public void flip() {
            flip = !flip;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * Text overlay state, laid out like ClipArtEntity with font, colour, shadow, underline and
     * gravity added.
     */
    public static class TextArtEntity {
        private RelativeLayout.LayoutParams params;
        /**
         * Only shadow_color has the "" initializer; text, font and both gradient colours start as
         * null until set.
         */
        private String text, font, gradient_start_color, gradient_end_color, shadow_color = "";
        private float x_position, y_position, width, height, rotation;
        /**
         * The shadow values start at 0 and have only getters in this class.
         */
        private float shadow_radius, shadow_x_offset, shadow_y_offset;
        private boolean underline, flip;
        /**
         * Gravity starts at 0 until setGravity; alpha starts at 255 as in ClipArtEntity.
         */
        private int gravity, alpha = 255;

        public void setText(String text) {
            this.text = text;
        }

        public RelativeLayout.LayoutParams getParams() {
            return params;
        }

        public void setParams(RelativeLayout.LayoutParams params) {
            this.params = params;
        }

        public float getX_position() {
            return x_position;
        }

        public float getY_position() {
            return y_position;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public String getGradient_start_color() {
            return gradient_start_color;
        }

        public String getGradient_end_color() {
            return gradient_end_color;
        }

        public boolean getUnderline() {
            return underline;
        }

        public boolean getFlip() {
            return flip;
        }

        /**
         * Same toggle as the sticker's: each call inverts the flag.
         */
        public void flip() {
            flip = !flip;
        }

        public float getShadow_radius() {
            return shadow_radius;
        }

        public float getShadow_x_offset() {
            return shadow_x_offset;
        }

        public float getShadow_y_offset() {
            return shadow_y_offset;
        }

        public String getShadow_color() {
            return shadow_color;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }
}
