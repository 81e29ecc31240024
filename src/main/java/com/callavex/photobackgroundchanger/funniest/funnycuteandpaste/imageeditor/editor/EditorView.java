package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The editing surface: the picture in a source ImageView, with the overlays added on top of it.
 */
public class EditorView extends RelativeLayout {
    private ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }
}
