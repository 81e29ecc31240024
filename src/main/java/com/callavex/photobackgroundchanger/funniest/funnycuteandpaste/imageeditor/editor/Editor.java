/*
 * Keeps track of the overlays placed on an EditorView and handles the touches that move and scale
 * them. A Builder supplies the context, the EditorView and whether pinch scaling is on. addEmoji
 * inflates an emoji view, wires its close icon and a MoveListener, adds it centred and records it
 * in addedViews and emojiList. addViewToParentNew only attaches a view the caller prepared. Adds
 * and removes report the current addedViews size to the optional OnEditorListener. clearAllViews
 * removes every child except the source image and empties both lists.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places overlays on an EditorView. addedViews lists the overlays on the picture; emojis added
 * here are also kept in the emoji list.
 */
public class Editor {
    private final Context context;
    private final EditorView parentView;
    private final boolean isTextPinchZoomable;
    /**
     * Public and mutable: callers of addViewToParentNew add to it themselves, and every listener
     * count is read from its size.
     */
    public List<View> addedViews = new ArrayList<>();
    private final ArrayList<View> emojiList = new ArrayList<>();
    private OnEditorListener onEditorListener;

    private Editor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        isTextPinchZoomable = builder.isTextPinchZoomable;
    }

    public void setOnPhotoEditorListener(OnEditorListener onEditorListener) {
        this.onEditorListener = onEditorListener;
    }

    /**
     * Adds a prepared overlay with the layout params it already has. The caller records it in
     * addedViews.
     */
    public void addViewToParentNew(View view, ViewType viewType) {
        parentView.addView(view);
        if (onEditorListener != null) {
            // The count is read at call time, so it leaves out this view unless the caller added
            // it to addedViews beforehand.
            onEditorListener.onAddViewListener(viewType, addedViews.size());
        }
    }

    /**
     * Adds a movable emoji in the middle of the picture, with a border and a close icon.
     */
    public void addEmoji(String emoji) {
        final View emojiView = LayoutInflater.from(context).inflate(R.layout.view_editor_emoji, parentView, false);
        TextView tvEmoji = emojiView.findViewById(R.id.tv_emoji);
        final FrameLayout border = emojiView.findViewById(R.id.fl_border);
        final ImageView close = emojiView.findViewById(R.id.iv_close);
        tvEmoji.setText(emoji);
        // Close takes the emoji off the picture and out of both lists, then reports the count
        // after removal.
        close.setOnClickListener(v -> {
            parentView.removeView(emojiView);
            addedViews.remove(emojiView);
            emojiList.remove(emojiView);
            if (onEditorListener != null) {
                onEditorListener.onRemoveViewListener(addedViews.size());
            }
        });
        // Only a tap, not a drag, shows the border and close icon again.
        emojiView.setOnTouchListener(new MoveListener(emojiView, () -> {
            border.setBackgroundResource(R.drawable.square_border);
            close.setVisibility(View.VISIBLE);
        }));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The layout position stays centred; dragging later changes only the translation, so the
        // view's offset from the centre is its translation.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(emojiView, params);
        addedViews.add(emojiView);
        emojiList.add(emojiView);
        if (onEditorListener != null) {
            onEditorListener.onAddViewListener(ViewType.EMOJI, addedViews.size());
        }
    }

    /**
     * Removes every overlay from the picture, leaving only the source image.
     */
    public void clearAllViews() {
        // Walking backwards keeps removeViewAt from shifting the indices still to visit; the
        // identity check keeps the source image.
        for (int i = parentView.getChildCount() - 1; i >= 0; i--) {
            if (parentView.getChildAt(i) != parentView.getSource()) {
                parentView.removeViewAt(i);
            }
        }
        addedViews.clear();
        emojiList.clear();
    }

    /**
     * Returns the live list, so changes the caller makes also change Editor's list.
     */
    public ArrayList<View> getEmojiList() {
        return emojiList;
    }

    /**
     * Drags the view with one finger and, when pinch scaling is on, scales it with two. A tap
     * shows its controls again.
     */
    private class MoveListener implements View.OnTouchListener {
        private final Runnable onTap;
        private final ScaleGestureDetector scaleDetector;
        private float startX, startY, downX, downY;
        private boolean moved;

        MoveListener(final View target, Runnable onTap) {
            this.onTap = onTap;
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning false makes the detector ignore the pinch, so onScale never runs,
                    // while dragging still works.
                    return isTextPinchZoomable;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The scale is clamped to 0.5–10 and set the same on both axes from scaleX. At
                    // scale 4, a factor of 3 gives 12, which is cut to 10.
                    float scale = Math.max(0.5f, Math.min(10f, target.getScaleX() * detector.getScaleFactor()));
                    target.setScaleX(scale);
                    target.setScaleY(scale);
                    return true;
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = view.getTranslationX();
                    startY = view.getTranslationY();
                    // Raw screen coordinates are used because event coordinates are relative to
                    // the view, which moves and scales during the drag.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    // Raises the touched overlay above the source and the other overlays in the
                    // parent.
                    view.bringToFront();
                    if (onEditorListener != null) {
                        onEditorListener.onStartViewChangeListener(ViewType.EMOJI);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging pauses during a pinch or while more than one finger is down.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // Stays true once set for the gesture. A drift of 5 and 4 pixels sums to
                        // 9, more than 8, so it counts as a move and the release is not a tap.
                        moved |= Math.abs(dx) + Math.abs(dy) > 8;
                        view.setTranslationX(startX + dx);
                        view.setTranslationY(startY + dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        onTap.run();
                    }
                    if (onEditorListener != null) {
                        onEditorListener.onStopViewChangeListener(ViewType.EMOJI);
                    }
                    break;
            }
            // Every event is consumed, so the parent never sees it and the rest of the gesture
            // keeps coming here.
            return true;
        }
    }

    public static class Builder {
        private final Context context;
        private final EditorView parentView;
        /**
         * Pinch scaling is on unless setPinchTextScalable turns it off.
         */
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, EditorView parentView) {
            this.context = context;
            this.parentView = parentView;
        }

        public Builder setPinchTextScalable(boolean textPinchZoomable) {
            isTextPinchZoomable = textPinchZoomable;
            return this;
        }

        public Editor build() {
            return new Editor(this);
        }
    }
}
