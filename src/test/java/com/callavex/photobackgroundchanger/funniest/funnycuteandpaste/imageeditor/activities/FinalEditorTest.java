/*
 * Robolectric tests of funnyfinal_Activity, the final editor, driven by synthetic taps on its
 * bottom and header RecyclerView rows. setUp recreates a device: fake external storage, the
 * storage permission, a 60x60 blue working picture at EDITED_IMAGE_PATH, and the sticker zip
 * copied from assets and unzipped into the app folder, after which it records the first sticker's
 * centre colour. Helpers open bottom-sheet pages, add stickers or text, and reach the activity's
 * private mPhotoEditor through reflection to count the overlays. The tests cover placing,
 * dragging, closing, scaling and saving overlays, reset, the folder button, and merging before a
 * tool opens. beforeFilterBitmap is static, so tests that set it clear it in finally blocks to
 * keep it from leaking into other tests.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.Editor;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.EditorView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.TextEditorDialogFragment;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.fragments.DialogFragment;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.ClipArt;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Decompress;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.TextArtView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalEditorTest {
    /**
     * Built in setUp with the working picture's path in the intent.
     */
    private funnyfinal_Activity activity;
    private EditorView editorView;
    /**
     * Centre pixel of the first unzipped sticker file; used to recognise the sticker on screen and
     * in saved files.
     */
    private int stickerColor;

    @Before
    public void setUp() throws Exception {
        // what a device gives: external storage under /storage/..., and the storage permission granted
        File storage = new File(Files.createTempDirectory("final").toFile(), "storage/emulated/0");
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Configuration.STORAGE_PERMISSION_REQUIRED);
        // Util needs an Activity; this plain one is built only to find the app folder.
        Util util = new Util(Robolectric.buildActivity(Activity.class).setup().get());
        png(Configuration.EDITED_IMAGE_PATH, Color.BLUE);
        // the sticker pack unzipped in the app folder, as the home screen leaves it
        File zip = new File(util.getApkFolder() + Configuration.EMOJI_NAME + ".zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(zip.getName())) {
            Files.copy(in, zip.toPath());
        }
        // unzip reports success as true; the pack has to be on disk before the editor lists
        // stickers.
        assertTrue(new Decompress(RuntimeEnvironment.getApplication(), zip).unzip());
        // The sticker at index 0 of the folder listing is the one expected in the first grid cell;
        // addSticker clicks that cell.
        Bitmap first = BitmapFactory.decodeFile(util.getImageFromFolder(util.getApkFolder() + Configuration.EMOJI_NAME).get(0));
        stickerColor = first.getPixel(first.getWidth() / 2, first.getHeight() / 2);
        // The "editedFile" extra names the working picture the editor opens.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), funnyfinal_Activity.class).putExtra("editedFile", Configuration.EDITED_IMAGE_PATH);
        activity = Robolectric.buildActivity(funnyfinal_Activity.class, next).setup().get();
        editorView = activity.findViewById(R.id.photoEditorView);
        // Waits for layout, so later taps and size reads see real coordinates.
        until(() -> editorView.getWidth() > 0);
    }

    private static void png(String path, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Down time and event time are the same value; taps add their own offsets for the UP event.
     */
    private static void touch(View v, int action, float x, float y, long time) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Taps an item of a RecyclerView row by id. findViewByPosition returns null for an item that
     * is not laid out, so the position must be on screen.
     */
    private void tap(int row, int position) throws Exception {
        RecyclerView rv = activity.findViewById(row);
        View item = rv.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, x, y, t);
        // UP 30 ms after DOWN at the same point counts as a tap rather than a long press.
        touch(rv, MotionEvent.ACTION_UP, x, y, t + 30);
        until(() -> true);
    }

    /**
     * Scans every fragment and keeps the last added match, returning null when none is added;
     * tests use null to show that a sheet or dialog has closed.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) found = type.cast(f);
        }
        return found;
    }

    /**
     * mPhotoEditor is private, so it is read through reflection; a missing field becomes an
     * AssertionError so the test fails with the cause instead of needing a checked exception.
     */
    private Editor editor() {
        try {
            Field f = funnyfinal_Activity.class.getDeclaredField("mPhotoEditor");
            f.setAccessible(true);
            return (Editor) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the bottom sheet and returns the grid of its page (0 stickers, 1 emoji). */
    private RecyclerView sheetPage(int page) throws Exception {
        // Position 0 of the bottom row opens the sticker and emoji sheet.
        tap(R.id.rv_bottom, 0);
        DialogFragment sheet = shown(DialogFragment.class);
        assertNotNull(sheet);
        ViewPager pager = sheet.getDialog().findViewById(R.id.bottom_sheet_viewpager);
        // false jumps straight to the page without smooth scrolling, so no animation needs to run.
        pager.setCurrentItem(page, false);
        until(() -> true);
        RecyclerView grid = null;
        // A ViewPager keeps neighbouring pages as children, so the visible page is the one whose
        // left edge sits within 2 px of the scroll offset; with page width W, page 1 has left W
        // and scrollX W.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Math.abs(child.getLeft() - pager.getScrollX()) < 2) grid = (RecyclerView) child;
        }
        // An effectively final copy so the lambda can capture it.
        RecyclerView found = grid;
        // Waits until the grid has bound its cells, so getChildAt(0) returns a cell.
        until(() -> found.getChildCount() > 0);
        return grid;
    }

    private ClipArt addSticker() throws Exception {
        sheetPage(0).getChildAt(0).performClick();
        // Waits until exactly one overlay exists and its sticker bitmap has loaded.
        until(() -> editor().addedViews.size() == 1 && ((ClipArt) editor().addedViews.get(0)).clipArtEntity.getBitmap(activity) != null);
        // Advances the main looper by one second of simulated time so that delayed work on the new
        // sticker runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ClipArt) editor().addedViews.get(0);
    }

    private static int pixel(String path, float fx, float fy) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // fx and fy are fractions of the size; in a 60x60 file, 0.1 and 0.5 give pixel (6,30).
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private String snackbar() {
        // Uses the material library's snackbar text id; null means no snackbar is on screen.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void stickerIsPlacedAndSaved() throws Exception {
        ClipArt clipArt = addSticker();
        assertEquals(editorView, clipArt.getParent());
        // Picking a sticker closes the sheet.
        assertNull(shown(DialogFragment.class));
        Bitmap shownSticker = ((BitmapDrawable) ((ImageView) clipArt.findViewById(R.id.stikerimage)).getDrawable()).getBitmap();
        assertEquals(stickerColor, shownSticker.getPixel(shownSticker.getWidth() / 2, shownSticker.getHeight() / 2));

        // Position 3 of the bottom row saves the picture.
        tap(R.id.rv_bottom, 3);
        File[] saved = new File(Configuration.FINAL_IMAGE_SAVE_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("FPCP_\\d+\\.png"));
        // The sticker covers the centre of the saved file, while the point at 10% of the width
        // still shows the blue background.
        assertEquals(stickerColor, pixel(saved[0].getPath(), 0.5f, 0.5f));
        assertEquals(Color.BLUE, pixel(saved[0].getPath(), 0.1f, 0.5f));
        assertEquals(activity.getString(R.string.image_saved_successfully), snackbar());
        // The saved file is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void saveWhereTheFolderCannotBeMadeSaysItFailed() throws Exception {
        // a file stands where the Saved folder goes
        assertTrue(new File(Configuration.FINAL_IMAGE_SAVE_PATH).createNewFile());
        tap(R.id.rv_bottom, 3);
        assertEquals(activity.getString(R.string.image_saving_failed), snackbar());
        // After the failure, the most recently created dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emojiIsPlacedAndClosed() throws Exception {
        // Page 1 is the emoji grid; the first cell is clicked.
        sheetPage(1).getChildAt(0).performClick();
        until(() -> true);
        assertEquals(1, editor().getEmojiList().size());
        View emoji = editor().getEmojiList().get(0);
        assertEquals(editorView, emoji.getParent());
        // The code point lies outside the Basic Multilingual Plane, so Character.toChars yields a
        // surrogate pair, which is compared as a two-char string.
        assertEquals(new String(Character.toChars(0x1F600)), ((TextView) emoji.findViewById(R.id.tv_emoji)).getText().toString());

        // Closing an emoji removes it from the editor view and from both lists.
        emoji.findViewById(R.id.iv_close).performClick();
        assertNull(emoji.getParent());
        assertEquals(0, editor().addedViews.size());
        assertEquals(0, editor().getEmojiList().size());
    }

    private TextEditorDialogFragment textDialog() {
        return shown(TextEditorDialogFragment.class);
    }

    /** Text, typed and given the third colour of the row (red), then Done. */
    private TextArtView addText(String text) throws Exception {
        // Position 1 of the bottom row opens the text dialog.
        tap(R.id.rv_bottom, 1);
        View dialog = textDialog().getView();
        ((EditText) dialog.findViewById(R.id.add_text_edit_text)).setText(text);
        ((LinearLayout) dialog.findViewById(R.id.add_text_color_row)).getChildAt(2).performClick();
        dialog.findViewById(R.id.add_text_done_tv).performClick();
        until(() -> true);
        // The newest overlay is the last entry of addedViews.
        return (TextArtView) editor().addedViews.get(editor().addedViews.size() - 1);
    }

    @Test
    public void textIsAddedInItsColourAndEditedOnDoubleTap() throws Exception {
        TextArtView textArt = addText("Hello");
        assertNull(textDialog());
        assertEquals(editorView, textArt.getParent());
        assertEquals("Hello", textArt.textViewArt.getText().toString());
        assertEquals(Color.RED, textArt.textViewArt.getCurrentTextColor());

        // Two taps 120 ms apart fall within Android's default double-tap timeout, so the text view
        // sees a double tap and reopens the dialog with its text and colour.
        long t = SystemClock.uptimeMillis();
        touch(textArt.textViewArt, MotionEvent.ACTION_DOWN, 20, 20, t);
        touch(textArt.textViewArt, MotionEvent.ACTION_UP, 20, 20, t + 50);
        touch(textArt.textViewArt, MotionEvent.ACTION_DOWN, 20, 20, t + 120);
        touch(textArt.textViewArt, MotionEvent.ACTION_UP, 20, 20, t + 170);
        until(() -> true);
        EditText edit = textDialog().getView().findViewById(R.id.add_text_edit_text);
        assertEquals("Hello", edit.getText().toString());
        assertEquals(Color.RED, edit.getCurrentTextColor());
        edit.setText("Bye");
        textDialog().getView().findViewById(R.id.add_text_done_tv).performClick();
        assertEquals("Bye", textArt.textViewArt.getText().toString());
        // Editing changes the existing overlay instead of adding another one.
        assertEquals(1, editor().addedViews.size());
    }

    @Test
    public void stickerDragsAndCloses() throws Exception {
        ClipArt clipArt = addSticker();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) clipArt.getLayoutParams();
        // A sticker's position is held in its margins, so a drag shows up as a change of margins.
        int left = params.leftMargin, top = params.topMargin;
        View image = clipArt.findViewById(R.id.stikerimage);
        long t = SystemClock.uptimeMillis();
        // The drag moves 30 px right and 20 px down, and the margins are expected to move by
        // exactly that amount.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100, t);
        touch(image, MotionEvent.ACTION_MOVE, 130, 120, t + 30);
        touch(image, MotionEvent.ACTION_UP, 130, 120, t + 60);
        params = (ViewGroup.MarginLayoutParams) clipArt.getLayoutParams();
        assertEquals(left + 30, params.leftMargin);
        assertEquals(top + 20, params.topMargin);

        clipArt.findViewById(R.id.close).performClick();
        assertNull(clipArt.getParent());
        assertEquals(0, editor().addedViews.size());
    }

    @Test
    public void rotatedOverlaysScaleAlongTheirOwnAxes() throws Exception {
        // Each overlay is turned a quarter turn and then scaled with its zoom handle.
        View[] overlays = {addSticker(), addText("Hi")};
        ((ClipArt) overlays[0]).rotate(90);
        ((TextArtView) overlays[1]).rotate(90);
        // Lets 100 ms of simulated time pass so the rotation is applied before sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (View overlay : overlays) {
            // turned a quarter clockwise, the box's own height runs to the left on screen
            int height = overlay.getHeight(), width = overlay.getLayoutParams().width;
            View zoom = overlay.findViewById(R.id.zoom);
            long t = SystemClock.uptimeMillis();
            // The handle moves 40 px to the left; the overlay's own height is expected to grow by
            // 80 while its width stays the same.
            touch(zoom, MotionEvent.ACTION_DOWN, 200, 200, t);
            touch(zoom, MotionEvent.ACTION_MOVE, 160, 200, t + 30);
            assertEquals(height + 80, overlay.getLayoutParams().height);
            assertEquals(width, overlay.getLayoutParams().width);
        }
    }

    @Test
    public void resetBringsBackTheOpeningPictureAndFolderOpens() throws Exception {
        Bitmap green = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Stands in for a texture result: the green bitmap is saved as the working picture, which
        // the next check confirms.
        activity.onTextureSave(green);
        until(() -> true);
        assertEquals(Color.GREEN, pixel(Configuration.EDITED_IMAGE_PATH, 0.5f, 0.5f));
        addSticker();

        // Position 4 of the header row resets: only one child remains in the editor view, no
        // overlays are left, and the working file returns to the blue picture from setUp.
        tap(R.id.rv_header, 4);
        assertEquals(1, editorView.getChildCount());
        assertEquals(0, editor().addedViews.size());
        assertEquals(Color.BLUE, pixel(Configuration.EDITED_IMAGE_PATH, 0.5f, 0.5f));
        assertEquals(activity.getString(R.string.image_reset_successfully), snackbar());

        // Position 4 of the bottom row opens the saved-pictures folder screen.
        tap(R.id.rv_bottom, 4);
        assertEquals(funnyfoldActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolAsksToMergeOverlaysFirst() throws Exception {
        addSticker();
        // With an overlay present, header position 0 asks to merge first instead of starting the
        // tool at once.
        tap(R.id.rv_header, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        try {
            // Confirming keeps the pre-merge picture, blue at (30,30), in beforeFilterBitmap,
            // writes the merged picture with the sticker at its centre, starts BlurActivity and
            // closes the dialog.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> true);
            assertEquals(Color.BLUE, funnyfinal_Activity.beforeFilterBitmap.getPixel(30, 30));
            assertEquals(stickerColor, pixel(Configuration.EDITED_IMAGE_PATH, 0.5f, 0.5f));
            assertEquals(BlurActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(ask.isShowing());
        } finally {
            funnyfinal_Activity.beforeFilterBitmap = null;
        }
    }
}
