package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text at the largest size, from the minimum up to the size given with
 * setTextSize (in px), at which the whole text fits in the view.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private final SparseIntArray sizeCache = new SparseIntArray();
    private final TextPaint probe = new TextPaint();
    private boolean enableSizeCache = true;
    private float maxTextSize;
    private float minTextSize = 8;
    private boolean initialized;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        initialized = true;
    }

    /**
     * Sets the largest size the text may take, in px.
     */
    @Override
    public void setTextSize(float size) {
        maxTextSize = size;
        reAdjust();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        reAdjust();
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    /**
     * Fits the text again, after a change the view is not told of (typeface, style, box).
     */
    public void reAdjust() {
        sizeCache.clear();
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();
        }
    }

    private void adjustTextSize() {
        if (!initialized) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int key = getText().length();
        int size = enableSizeCache ? sizeCache.get(key, -1) : -1;
        if (size < 0) {
            size = largestFittingSize(width, height);
            if (enableSizeCache) {
                sizeCache.put(key, size);
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Binary search over whole px sizes.
     */
    private int largestFittingSize(int width, int height) {
        int low = (int) minTextSize, high = (int) maxTextSize;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (fits(mid, width, height)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private boolean fits(int size, int width, int height) {
        CharSequence text = getText();
        probe.set(getPaint());
        probe.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), probe, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        if (layout.getHeight() > height) {
            return false;
        }
        // A word broken over two lines does not fit either.
        for (int i = 1; i < layout.getLineCount(); i++) {
            if (!Character.isWhitespace(text.charAt(layout.getLineStart(i) - 1))) {
                return false;
            }
        }
        return true;
    }
}
