/*
 * Tests the art-effect screen against a local backend server, with a prepared device and an edited
 * picture on disk. Setup calls device to set external storage, permission and the Configuration
 * paths, starts the backend, sets a token and writes a 200x100 picture that is red on the left
 * half and blue on the right. open optionally saves an ad-settings row, builds the activity and
 * waits for the effect list, and shown reads the bitmap currently displayed. The tests cover
 * locked effects, applying an unlocked effect and saving it, a refused list request, and having no
 * ad settings at all.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.BackendServer;
import dbmodel.SavedAdData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtActivityTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private BackendServer backend;
    /**
     * Kept from setup so a test can mark an effect as opened before the activity is built.
     */
    private Util util;

    /** What a device gives: external storage under "storage" and the storage permission; the Util sets Configuration's paths. */
    static Util device() throws Exception {
        // A fresh temporary folder per call keeps each test's files apart; the emulated path
        // mirrors where a device mounts external storage.
        File root = new File(Files.createTempDirectory("device").toFile(), "storage/emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Configuration.STORAGE_PERMISSION_REQUIRED);
        return new Util(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Writes a w by h PNG split at w / 2: columns before it get left, the rest right; with w =
     * 200, columns 0 to 99 are left and 100 to 199 right.
     */
    static void png(String path, int w, int h, int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, x < w / 2 ? left : right);
        // Creates missing parent folders so the picture can go to any Configuration path.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Before
    public void setUp() throws Exception {
        util = device();
        backend = AppStart.backend();
        // With a non-empty token the server answers the effect list; the refused test clears it
        // again.
        Util.appToken = "test-token";
        // The activity displays this file on start, so it must be written before any activity is
        // built.
        png(Configuration.EDITED_IMAGE_PATH, 200, 100, Color.RED, Color.BLUE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Without ad settings the activity closes at once, so the wait for the list only applies when
     * a row was saved.
     */
    private ArtActivity open(boolean adSettings) throws Exception {
        if (adSettings) new SavedAdData("1", "3", "1", "terms", "http://localhost:8089/art/").save();
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class).setup().get();
        RecyclerView list = art.findViewById(R.id.recyclerView);
        // Four children means the server's four effects have been bound into rows.
        if (adSettings) until(() -> list.getAdapter() != null && list.getChildCount() == 4);
        return art;
    }

    /**
     * Reads the bitmap behind the main image view; comparing it by identity tells whether the view
     * was given a new picture.
     */
    private static Bitmap shown(ArtActivity art) {
        return ((BitmapDrawable) ((ImageView) art.findViewById(R.id.imageViewArt)).getDrawable()).getBitmap();
    }

    @Test
    public void listsServerEffectsEachLocked() throws Exception {
        // No effect has been marked opened in this test, so every row must show its lock.
        ArtActivity art = open(true);
        RecyclerView list = art.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLocked).getVisibility());
            assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        }
        // a locked tap offers the video; none loads here, so the effect stays locked and nothing is uploaded
        Bitmap before = shown(art);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        // The watch option asks for a rewarded video; idling runs the failure path, which toasts
        // that no video is available.
        lock.findViewById(R.id.ll_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(art.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown(art));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.relativeLocked).getVisibility());
    }

    @Test
    public void unlockedEffectShowsServerResultAndSaveHandsItOn() throws Exception {
        // Marks effect id 1 as opened, so the first row shows no lock and a tap applies it
        // directly.
        util.setArtOpened("1");
        Bitmap[] handed = new Bitmap[1];
        // The listener is set through a bare instance before the real activity is built; the test
        // relies on it reaching the activity that open builds next.
        new ArtActivity().setOnCartoonListener(bitmap -> handed[0] = bitmap);
        ArtActivity art = open(true);
        RecyclerView list = art.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.relativeLocked).getVisibility());
        Bitmap picture = shown(art);
        list.getChildAt(0).findViewById(R.id.imageView).performClick(); // id 1: grey
        // Waits until the view shows a new bitmap, which happens once the server's result has
        // arrived.
        until(() -> shown(art) != picture);
        Bitmap result = shown(art);
        assertEquals(picture.getWidth(), result.getWidth());
        assertEquals(picture.getHeight(), result.getHeight());
        // Every pixel must have equal red, green and blue, that is be grey.
        for (int y = 0; y < result.getHeight(); y++)
            for (int x = 0; x < result.getWidth(); x++) {
                int p = result.getPixel(x, y);
                assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
            }
        // Samples the middle row at a quarter and at three quarters of the width, one point inside
        // each colour half, with a tolerance of 8 either side.
        int h = result.getHeight() / 2;
        assertEquals(76, Color.red(result.getPixel(result.getWidth() / 4, h)), 8);  // red, greyed
        assertEquals(29, Color.red(result.getPixel(result.getWidth() * 3 / 4, h)), 8); // blue, greyed

        // Save hands the shown bitmap to the listener, finishes the activity and writes the result
        // over the edited picture file.
        art.findViewById(R.id.linearSave).performClick();
        until(() -> handed[0] != null);
        assertEquals(result, handed[0]);
        assertTrue(art.isFinishing());
        // Decoding the file back proves the write; height and one pixel are compared with the
        // shown result.
        Bitmap saved = BitmapFactory.decodeFile(Configuration.EDITED_IMAGE_PATH);
        assertEquals(result.getHeight(), saved.getHeight());
        assertEquals(result.getPixel(10, 10), saved.getPixel(10, 10));
    }

    @Test
    public void refusedEffectListHidesTheLoadingAndSaysSo() throws Exception {
        Util.appToken = ""; // the server answers 401 with no body
        new SavedAdData("1", "3", "1", "terms", "http://localhost:8089/art/").save();
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class).setup().get();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(art.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The loading dialog must be dismissed on failure, not left spinning over the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAdSettingsShowsArtDownAndCloses() throws Exception {
        // With no ad-settings row there is nowhere to ask for effects, so the screen toasts that
        // the effect service is down and closes.
        ArtActivity art = open(false);
        assertEquals(art.getString(R.string.art_effect_down), ShadowToast.getTextOfLatestToast());
        assertTrue(art.isFinishing());
    }
}
