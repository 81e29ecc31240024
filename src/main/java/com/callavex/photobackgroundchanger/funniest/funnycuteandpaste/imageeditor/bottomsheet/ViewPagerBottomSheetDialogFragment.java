package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Dialog fragment shown as a bottom sheet whose scrolling can follow a ViewPager's current page.
 */
public class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(requireContext(), getTheme());
    }
}
