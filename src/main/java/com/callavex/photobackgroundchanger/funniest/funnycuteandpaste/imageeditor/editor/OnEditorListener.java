package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor;

import android.view.View;

/**
 * Callbacks of Editor about the overlays it adds, moves and removes.
 */
public interface OnEditorListener {
    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
