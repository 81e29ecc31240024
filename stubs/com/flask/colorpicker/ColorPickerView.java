// Stand-in for the QuadFlask colour picker library (not served here): a grid of swatches made from
// the initial colour (density hues at its saturation and value, plus a lighter and a darker row).
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    /**
     * Only FLOWER exists in this stub, while the library's wheel type also offers CIRCLE.
     */
    public enum WHEEL_TYPE {FLOWER}

    private final Integer[] colors;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        colors = new Integer[3 * density];
        selectedColor = initialColor;
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, size));
            for (int i = 0; i < density; i++) {
                float[] c = {(hsv[0] + 360f * i / density) % 360, row == 1 ? hsv[1] / 2 : hsv[1], row == 2 ? hsv[2] / 2 : hsv[2]};
                int color = row == 0 && i == 0 ? initialColor : Color.HSVToColor(Color.alpha(initialColor), c);
                colors[row * density + i] = color;
                View swatch = new View(context);
                swatch.setTag(color);
                swatch.setOnClickListener(v -> {
                    selectedColor = color;
                    mark();
                    if (listener != null) listener.onColorSelected(color);
                });
                line.addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        mark();
    }

    private void mark() {
        for (int row = 0; row < getChildCount(); row++) {
            LinearLayout line = (LinearLayout) getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                int color = (Integer) line.getChildAt(i).getTag();
                GradientDrawable swatch = new GradientDrawable();
                swatch.setColor(color);
                swatch.setStroke(color == selectedColor ? 6 : 1, Color.BLACK);
                line.getChildAt(i).setBackground(swatch);
            }
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
