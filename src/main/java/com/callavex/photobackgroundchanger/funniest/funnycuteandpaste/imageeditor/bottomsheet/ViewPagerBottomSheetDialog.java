/*
 * Builds the dialog's view tree by hand. setContentView wraps the given view in a FrameLayout
 * sheet that carries a hideable ViewPagerBottomSheetBehavior with an automatic peek height. It
 * places the sheet over a full-size view that cancels the dialog on click, inside a
 * CoordinatorLayout that becomes the real content. onCreate stretches the window so this layout
 * covers the whole screen.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Dialog that shows its content in a bottom sheet carrying a ViewPagerBottomSheetBehavior; a tap
 * above the sheet cancels it.
 */
public class ViewPagerBottomSheetDialog extends AppCompatDialog {

    public ViewPagerBottomSheetDialog(Context context, int theme) {
        // Theme 0 falls back to Material's light bottom-sheet dialog theme.
        super(context, theme != 0 ? theme : com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
        // Window features must be requested before content is set, so this is done in the
        // constructor.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(v -> cancel());
        // Added first, so it lies beneath the sheet in drawing order and takes taps on the area
        // the sheet does not cover.
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout sheet = new FrameLayout(getContext());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ViewPagerBottomSheetBehavior<FrameLayout> behavior = new ViewPagerBottomSheetBehavior<>();
        // Hideable lets the sheet be dragged fully down out of sight; PEEK_HEIGHT_AUTO leaves the
        // collapsed height to the base behaviour.
        behavior.setHideable(true);
        behavior.setPeekHeight(ViewPagerBottomSheetBehavior.PEEK_HEIGHT_AUTO);
        params.setBehavior(behavior);
        sheet.addView(view);
        coordinator.addView(sheet, params);
        super.setContentView(coordinator);
    }
}
