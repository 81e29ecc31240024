/*
 * Robolectric tests of funnyfoldActivity, the screen that lists saved pictures. setUp reuses
 * ArtActivityTest.device() to prepare the device. gridPreviewShareDelete writes two PNGs into
 * FINAL_IMAGE_SAVE_PATH, opens the screen, and taps the first thumbnail to open a preview dialog.
 * From the preview it shares the picture through a content URI, then deletes it after confirming
 * and checks that the grid shrinks. The second test writes nothing and checks the empty state.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

    @Before
    public void setUp() throws Exception {
        ArtActivityTest.device();
    }

    /**
     * getLeft and getTop are relative to the parent, so the centre point is in the parent's
     * coordinates and the events go to the parent, letting the RecyclerView treat them as a tap on
     * this item.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        View parent = (View) v.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gridPreviewShareDelete() throws Exception {
        // Two pictures in different colours, so the shared file can be told apart by its pixels.
        ArtActivityTest.png(Configuration.FINAL_IMAGE_SAVE_PATH + "a.png", 60, 40, Color.RED, Color.RED);
        ArtActivityTest.png(Configuration.FINAL_IMAGE_SAVE_PATH + "b.png", 60, 40, Color.GREEN, Color.GREEN);
        funnyfoldActivity folder = Robolectric.buildActivity(funnyfoldActivity.class).setup().get();
        // Waits until both thumbnails are bound.
        until(() -> folder.rv_saved_images.getChildCount() == 2);
        assertEquals(2, folder.rv_saved_images.getAdapter().getItemCount());
        assertEquals(View.GONE, folder.ll_nofav.getVisibility());

        // The test treats the first list entry as the picture behind child 0, which is the one it
        // taps.
        String first = folder.imageList.get(0);
        tap(folder.rv_saved_images.getChildAt(0));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(R.id.imageView1)).getDrawable());

        // The preview writes a copy to images/share.png in the cache; waiting until it decodes
        // means the file is complete before Share is pressed.
        File shared = new File(folder.getCacheDir(), "images/share.png");
        until(() -> BitmapFactory.decodeFile(shared.getPath()) != null);
        preview.findViewById(R.id.img_share).performClick();
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose authority is the package name, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals(folder.getPackageName(), stream.getAuthority());
        try (InputStream in = folder.getContentResolver().openInputStream(stream)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // Reads back through the content resolver and compares pixel (5,5) with the tapped
            // picture's file.
            assertEquals(BitmapFactory.decodeFile(first).getPixel(5, 5), b.getPixel(5, 5));
        }

        preview.findViewById(R.id.img_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the deletion in the alert.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> folder.rv_saved_images.getChildCount() == 1);
        // The file is gone from disk, the grid and adapter drop to one item, and the preview has
        // closed.
        assertFalse(new File(first).exists());
        assertEquals(1, folder.rv_saved_images.getAdapter().getItemCount());
        assertFalse(preview.isShowing());
    }

    @Test
    public void noSavedPicturesShowsEmptyState() throws Exception {
        // Nothing was written to the saved folder, so the empty-state view shows and the grid is
        // hidden.
        funnyfoldActivity folder = Robolectric.buildActivity(funnyfoldActivity.class).setup().get();
        assertEquals(View.VISIBLE, folder.ll_nofav.getVisibility());
        assertEquals(View.GONE, folder.rv_saved_images.getVisibility());
    }
}
