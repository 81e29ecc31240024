/*
 * Shows a bottom-sheet dialog with two swipeable tabs, stickers and emojis, and reports the user's
 * pick to listeners set by the caller. setupDialog inflates the sheet, hooks the sheet behavior
 * callback and then builds the pager, whose adapter creates a grid per tab: sticker image files
 * read from a folder, or emoji strings built from a resource array. Tapping an item hands a Bitmap
 * or emoji string to the matching listener and dismisses the dialog, while cancelling or swiping
 * the sheet hidden calls the close listener. The three listeners are static, so every instance
 * shares them and the last setter wins.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet.BottomSheetUtils;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet.ViewPagerBottomSheetBehavior;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet.ViewPagerBottomSheetDialogFragment;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.BottomDialogCloseListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.EmojiListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners.StickerListener;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class DialogFragment extends ViewPagerBottomSheetDialogFragment {
    private TabLayout bottomSheetTabLayout;
    private ViewPager bottomSheetViewPager;
    /**
     * Static, so a listener set on one dialog also serves later instances and stays until
     * replaced.
     */
    private static EmojiListener mEmojiListener;
    private static StickerListener mStickerListener;
    private static BottomDialogCloseListener bottomDialogCloseListener;
    /**
     * Starts empty and is filled lazily by setStickers when the sticker page is first built; both
     * StickerAdapter and the sticker click handler index into it.
     */
    private ArrayList<String> stickerList = new ArrayList<>();
    /**
     * Created in setupDialog, which must run before setStickers uses it.
     */
    private Util util;

    /**
     * Keeps the resource order; entries that fail to parse become empty strings, so the grid still
     * shows a cell for them.
     */
    private static ArrayList<String> getEmojis(Context context) {
        ArrayList<String> emojiArrayList = new ArrayList<>();
        String[] emojis = context.getResources().getStringArray(R.array.emoji_item);
        for (String emoji : emojis) {
            emojiArrayList.add(convertEmoji(emoji));
        }
        return emojiArrayList;
    }

    private static String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // Drops the first two characters and reads the rest as hexadecimal, e.g. "U+0041"
            // gives 0x41 = 65 and then "A"; a short, non-hex or out-of-range entry throws and
            // leaves the empty string.
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return returnedEmoji;
    }

    private static String getEmojiByUnicode(int unicode) {
        // Character.toChars yields two chars for code points above 0xFFFF, so the result can be a
        // surrogate pair.
        return new String(Character.toChars(unicode));
    }

    private static Bitmap getBitmap(ArrayList<String> list, int position) {
        Bitmap bitmap = null;
        try {
            // Only paths containing "storage" are decoded; for any other path, or a failed decode,
            // the caller receives null.
            if (list.get(position).contains("storage")) {
                bitmap = BitmapFactory.decodeFile(new File(list.get(position)).getPath());
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return bitmap;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Window features must be requested before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        util = new Util(getActivity());

        util.logFirebaseEvent("Sticker dialog");

        @SuppressLint("InflateParams")
        View contentView = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        Toolbar bottomSheetToolbar = contentView.findViewById(R.id.bottom_sheet_toolbar);
        bottomSheetToolbar.setVisibility(View.GONE);
        bottomSheetTabLayout = contentView.findViewById(R.id.bottom_sheet_tabs);
        bottomSheetViewPager = contentView.findViewById(R.id.bottom_sheet_viewpager);
        bottomSheetTabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimary));
        dialog.setContentView(contentView);

        // The behavior belongs to the container that setContentView placed contentView in, so this
        // lookup only works after setContentView.
        ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from((View) contentView.getParent());
        // bottomSheetCallback is set by a field initializer, so it is already non-null when
        // setupDialog runs.
        behavior.setBottomSheetCallback(bottomSheetCallback);
        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_trans));


        setupViewPager();
    }

    private void setupViewPager() {
        // With two pages, a limit of one keeps both alive once created, so switching tabs does not
        // rebuild the sticker grid or re-read its folder.
        bottomSheetViewPager.setOffscreenPageLimit(1);
        bottomSheetViewPager.setAdapter(new SimplePagerAdapter());

        // Tab titles come from the adapter's getPageTitle, so the adapter must be set first.
        bottomSheetTabLayout.setupWithViewPager(bottomSheetViewPager);
        BottomSheetUtils.setupViewPager(bottomSheetViewPager);
    }

    class SimplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Position 0 is stickers and 1 is emojis; instantiateItem and getPageTitle both depend
            // on this mapping.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // suffices.
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.sticker);
                case 1:
                    return getString(R.string.emoji);

            }
            return " ";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Any position other than 1 falls through to the sticker page.
            if (position == 1) {
                RecyclerView gridView;
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_emoji, container, false);
                gridView = view.findViewById(R.id.rvEmoji);
                gridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                gridView.setAdapter(new EmojiAdapter());
                container.addView(view);
                return view;
            } else {

                RecyclerView gridView;
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_sticker, container, false);
                gridView = view.findViewById(R.id.rvEmoji);
                gridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

                // An adapter is set only when sticker files exist, so an empty folder leaves this
                // grid blank.
                setStickers(gridView);
                container.addView(view);
                return view;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    public void setStickerListener(StickerListener stickerListener) {
        mStickerListener = stickerListener;
    }

    public void setBottomCloseListener(BottomDialogCloseListener bottomDialogCloseListener) {
        DialogFragment.bottomDialogCloseListener = bottomDialogCloseListener;
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
        ArrayList<String> emojisList;

        public EmojiAdapter() {
            // requireNonNull throws if the fragment is detached when the emoji page is built.
            emojisList = getEmojis(Objects.requireNonNull(getActivity()));
        }

        @NonNull
        @Override
        public EmojiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_emoji, parent, false);
            return new EmojiAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiAdapter.ViewHolder holder, int position) {
            holder.txtEmoji.setText(emojisList.get(position));
        }

        @Override
        public int getItemCount() {
            return emojisList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtEmoji;

            ViewHolder(View itemView) {
                super(itemView);
                txtEmoji = itemView.findViewById(R.id.txtEmoji);
                itemView.setOnClickListener(v -> {
                    if (mEmojiListener != null) {
                        // getLayoutPosition reads the row's position at click time, not the one it
                        // had when bound.
                        mEmojiListener.onEmojiClick(emojisList.get(getLayoutPosition()));
                    }
                    // Dismisses even when no listener is set, so a tap always closes the sheet.
                    dismiss();
                });
            }
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

        StickerAdapter() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_sticker, parent, false);
            return new StickerAdapter.ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Files are decoded synchronously during bind, so the progress bar is hidden at once;
            // a null result from decodeFile clears the image.
            holder.pb_loading.setVisibility(View.GONE);
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerList.get(position)).getPath());
                holder.imgSticker.setImageBitmap(bitmap);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgSticker;
            ProgressBar pb_loading;

            ViewHolder(View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.imgSticker);
                pb_loading = itemView.findViewById(R.id.pb_loading);
                itemView.setOnClickListener(v -> {
                    if (mStickerListener != null) {
                        // The bitmap is decoded again from the file rather than taken from the
                        // row, and passes getBitmap's "storage" check.
                        mStickerListener.onStickerClick(getBitmap(stickerList, getLayoutPosition()));
                    }
                    dismiss();
                });
            }
        }
    }

    private void setStickers(RecyclerView gridView) {
        // Reads the folder only while the list is empty, so each rebuild of the sticker page with
        // no stickers tries again; if getImageFromFolder returns null, neither step runs
        // afterwards.
        if (stickerList != null && stickerList.size() <= 0) {
            String path = util.getApkFolder() + Configuration.EMOJI_NAME;
            stickerList = util.getImageFromFolder(path);
        }

        if (stickerList != null && stickerList.size() > 0) {
            gridView.setAdapter(new StickerAdapter());
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs on cancel but not on dismiss(), so picking an item does not also call the close
        // listener.
        super.onCancel(dialog);
        if (bottomDialogCloseListener != null) {
            bottomDialogCloseListener.OnBottomDialogClosed();
        }
    }

    private ViewPagerBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                // Only the hidden state acts: the close listener is told first, then the dialog is
                // dismissed; all other states are ignored.
                case BottomSheetBehavior.STATE_HIDDEN:
                    if (bottomDialogCloseListener != null) {
                        bottomDialogCloseListener.OnBottomDialogClosed();
                    }
                    dismiss();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
}
