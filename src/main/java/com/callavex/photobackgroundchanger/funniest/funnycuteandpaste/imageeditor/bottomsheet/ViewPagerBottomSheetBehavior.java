/*
 * Subclasses Material's BottomSheetBehavior, adding a way to fetch it from a view and a callback
 * type of its own. setBottomSheetCallback wraps that callback in a
 * BottomSheetBehavior.BottomSheetCallback that passes on both events with their arguments
 * unchanged.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior whose scrolling child is the one on the current page of a ViewPager in the
 * sheet (see BottomSheetUtils.setupViewPager). States are those of BottomSheetBehavior.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    /**
     * Replaces the callback told of state changes and slides.
     */
    @SuppressWarnings("deprecation")
    public void setBottomSheetCallback(final BottomSheetCallback callback) {
        // Each call replaces the previous callback rather than adding one, and null clears it. The
        // deprecation warning is suppressed because the base single-callback setter is used.
        setBottomSheetCallback(callback == null ? null : new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        });
    }
}
