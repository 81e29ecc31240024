/*
 * Walks the cut-out flow through real screens: home screen, gallery pick through the cropper, then
 * the cut-out activity, and finally the hand-off to the final editor. Setup fakes device storage
 * and grants, and writes a background pack of two pictures, a blue and b yellow, in both sizes.
 * open picks a red 100x50 photo and returns the cut-out screen once its bars and eraser view are
 * laid out. The helpers tap list items by real touch events, drag the eraser across one photo row
 * in screen space via the view's matrix, and read the saved EDITED.png after Next. The tests cover
 * picking and cancelling, erasing with undo, redo and reset, the background strip, failed writes
 * and replacing the photo.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.EraseZoomView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Home → cropper → cut-out screen: pick, erase by hand, background, add image, next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutTest {
    /**
     * Plain opaque colours make every pixel check an exact equality.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, YELLOW = Color.YELLOW, GREEN = Color.GREEN;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The app's folder on the fake storage, where packs and test photos are written.
     */
    private String apk;

    @Before
    public void setUp() throws Exception {
        // what a device gives: external storage like /storage/emulated/0 and the user's grants
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage", "emulated", "0").toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Building a Util from any activity yields the app folder path and sets the Configuration
        // paths the tests read later.
        apk = new Util(Robolectric.buildActivity(Activity.class).setup().get()).getApkFolder();
        // background pack: a (blue) and b (yellow), thumbnails and large pictures
        for (String size : new String[]{Configuration.SMALL, Configuration.LARGE}) {
            // Thumbnails and large pictures carry the same names, so a tile and its full picture
            // stay paired.
            String dir = apk + Configuration.BACKGROUND_NAME + "/" + size + "/";
            png(dir + "a.png", 40, 40, BLUE);
            png(dir + "b.png", 40, 40, YELLOW);
        }
    }

    /**
     * Writes a solid w by h PNG of one colour and returns the file, creating missing folders
     * first.
     */
    private static File png(String path, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The cropper the activity started: the system picker gives picked, or is cancelled when null. */
    private static void crop(Activity from, File picked) throws Exception {
        // Takes the cropper start from the starting activity; the request code and class are
        // checked, so a change to either shows up here.
        ShadowActivity.IntentForResult start = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(203, start.requestCode);
        assertEquals(CropImageActivity.class.getName(), start.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, start.intent).setup().get();
        // The cropper then asks the system for any image; this request is answered instead of
        // running a real picker.
        Intent get = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // A null picked means the user backed out: cancelled with no data; otherwise OK with the
        // file's Uri.
        shadowOf(crop).receiveResult(get, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        // The cropper must finish by itself after a pick or a cancel; its result is then replayed
        // into the starting activity as the system would.
        assertTrue(crop.isFinishing());
        shadowOf(from).receiveResult(start.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        until(() -> true);
    }

    /** Home screen → gallery → cropper with a red 100x50 photo → the cut-out screen it opens. */
    private funnyFirst_activity open() throws Exception {
        // No permission dialog appears because setup granted storage and camera.
        funnyMActivity home = Robolectric.buildActivity(funnyMActivity.class).setup().get();
        home.findViewById(R.id.gallery_icon).performClick();
        // The photo is written one folder above the app folder, outside the packs.
        crop(home, png(apk + "../photo.png", 100, 50, RED));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(funnyFirst_activity.class.getName(), next.getComponent().getClassName());
        funnyFirst_activity first = Robolectric.buildActivity(funnyFirst_activity.class, next).setup().get();
        // Five items in the bottom bar and a laid-out eraser view mean the screen is ready; before
        // layout the view's matrix would not place the photo on screen.
        until(() -> first.rv_bottom.getChildCount() == 5 && first.eraseZoomView.getWidth() > 0);
        return first;
    }

    /**
     * Taps by real touch events on the list, rather than performClick, so the list's own touch
     * handling receives them.
     */
    private static void tap(RecyclerView list, int position) throws Exception {
        until(() -> list.getChildCount() > position);
        View v = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // Touches the child's centre, in the list's coordinates.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // past the double-tap timeout, so the next tap counts as a tap of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Confirms the latest dialog and idles so work posted by the click has run before the caller
     * checks.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where a photo pixel is drawn in the view (and in rl_all, which the view fills). */
    private static float[] onScreen(EraseZoomView v, float x, float y) {
        // The view's matrix maps photo pixels to view coordinates; since the view fills rl_all,
        // the same point indexes the saved picture.
        float[] p = {x, y};
        v.matrixLocal.mapPoints(p);
        return p;
    }

    /** A finger drag whose erase point (distance px above the finger) crosses photo row y from x0 to x1. */
    private static void drag(EraseZoomView v, float x0, float x1, float y) {
        // a and b are the screen positions of the drag's ends along photo row y.
        float[] a = onScreen(v, x0, y), b = onScreen(v, x1, y);
        long t = SystemClock.uptimeMillis();
        // The finger is placed distance pixels below the target, so the erase point, which sits
        // that far above the finger, lands on row y.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1] + v.distance, 0));
        // Four moves cover the path in quarter steps; from photo x 20 to 80 they pass photo x 35,
        // 50, 65 and 80.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 4, a[1] + v.distance, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, b[0], b[1] + v.distance, 0));
    }

    /** Next: waits for the save and returns EDITED.png, after checking the final editor was opened with it. */
    private static Bitmap next(funnyFirst_activity first) throws Exception {
        // The header's item 4 is Next; saving runs in the background, so the wait is for the
        // started activity.
        tap(first.rv_header, 4);
        until(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent fin = shadowOf(first).getNextStartedActivity();
        assertEquals(funnyfinal_Activity.class.getName(), fin.getComponent().getClassName());
        // The final editor must receive the edited file's path in its editedFile extra.
        assertEquals(Configuration.EDITED_IMAGE_PATH, fin.getStringExtra("editedFile"));
        return BitmapFactory.decodeFile(Configuration.EDITED_IMAGE_PATH);
    }

    /**
     * Pixel under a screen point; coordinates are truncated to whole pixels.
     */
    private static int at(Bitmap b, float[] p) {
        return b.getPixel((int) p[0], (int) p[1]);
    }

    /**
     * Searches the view tree depth-first for a TextView showing exactly the given text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Any pixel of the background bitmap gives its colour, since every test background is a solid
     * colour.
     */
    private static int background(funnyFirst_activity first) {
        return ((BitmapDrawable) first.iv_background.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void pickOpensThePhotoAndCancelShowsInvalid() throws Exception {
        // The photo opens unchanged, on the yellow b picture as the first background.
        funnyFirst_activity first = open();
        assertFalse(first.isFinishing());
        EraseZoomView v = first.eraseZoomView;
        assertEquals(100, v.bitmapCreate.getWidth());
        assertEquals(RED, v.bitmapCreate.getPixel(50, 25));
        assertEquals(YELLOW, background(first));

        // A second home screen is used for the cancel path, so the first screen plays no part.
        funnyMActivity home = Robolectric.buildActivity(funnyMActivity.class).setup().get();
        home.findViewById(R.id.gallery_icon).performClick();
        crop(home, null);
        // the last screen started is the system picker: nothing opened after the cancel
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
        // The invalid-image message is found as text anywhere in the window, not as a toast.
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.image_invalid)));
    }

    @Test
    public void eraseUndoRedoSaveReset() throws Exception {
        funnyFirst_activity first = open();
        EraseZoomView v = first.eraseZoomView;
        // Bottom item 2 opens the manual erase panel, which must be showing before dragging.
        tap(first.rv_bottom, 2);
        assertEquals(View.VISIBLE, first.ll_erase.getVisibility());
        drag(v, 20, 80, 25);
        assertEquals(0, Color.alpha(v.bitmapCreate.getPixel(50, 25)));
        // Row 5 is 20 photo rows above the dragged row and stays red, so the erase did not reach
        // it.
        assertEquals(RED, v.bitmapCreate.getPixel(50, 5));
        // Header item 1 undoes the stroke and item 2 redoes it.
        tap(first.rv_header, 1);
        assertEquals(RED, v.bitmapCreate.getPixel(50, 25));
        tap(first.rv_header, 2);
        assertEquals(0, Color.alpha(v.bitmapCreate.getPixel(50, 25)));

        Bitmap edited = next(first);
        // The saved picture has the size of the whole editing area, not of the photo.
        assertEquals(first.rl_all.getWidth(), edited.getWidth());
        assertEquals(first.rl_all.getHeight(), edited.getHeight());
        // Where the photo was erased the background shows through, while untouched photo pixels
        // stay red.
        assertEquals(YELLOW, at(edited, onScreen(v, 50, 25)));
        assertEquals(RED, at(edited, onScreen(v, 50, 5)));
        // the wide photo leaves the background showing above it
        assertEquals(YELLOW, at(edited, onScreen(v, 50, -10)));

        // Header item 3 resets after confirmation, restoring the photo as first picked.
        tap(first.rv_header, 3);
        yes();
        assertEquals(RED, v.bitmapCreate.getPixel(50, 25));
    }

    @Test
    public void backgroundStripAndGallery() throws Exception {
        funnyFirst_activity first = open();
        // Bottom item 4 opens the background strip: the gallery tile plus the two pack pictures.
        tap(first.rv_bottom, 4);
        assertEquals(View.VISIBLE, first.rv_back.getVisibility());
        assertEquals(3, first.rv_back.getAdapter().getItemCount());
        tap(first.rv_back, 1);
        assertEquals(BLUE, background(first));
        // Tile 0 opens the cropper; the picked picture becomes the background and the photo stays
        // unchanged.
        tap(first.rv_back, 0);
        crop(first, png(apk + "../green.png", 30, 30, GREEN));
        assertEquals(GREEN, background(first));
        assertEquals(RED, first.eraseZoomView.bitmapCreate.getPixel(50, 25));

        // a holder that showed a locked picture shows the free black tile unlocked
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> strip = (RecyclerView.Adapter<RecyclerView.ViewHolder>) first.rv_back.getAdapter();
        // A holder is bound to a locked position and then rebound to position 0, so the lock must
        // be hidden when a holder is reused.
        RecyclerView.ViewHolder holder = strip.createViewHolder(first.rv_back, 0);
        strip.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.rl_locked_suit).getVisibility());
        strip.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.rl_locked_suit).getVisibility());
    }

    @Test
    public void failedWritesShowTheErrorAndOpenNothing() throws Exception {
        funnyFirst_activity first = open();
        // Clears the starts recorded so far, so only a start caused by the failing actions could
        // be found.
        shadowOf(first).clearNextStartedActivities();
        // folders stand where Next and Auto write their pictures
        assertTrue(new File(Configuration.EDITED_IMAGE_PATH).mkdir());
        assertTrue(new File(Configuration.AUTO_ERASE_IMAGE_PATH).mkdir());
        for (RecyclerView row : new RecyclerView[]{first.rv_header, first.rv_bottom}) {
            ShadowToast.reset();
            // Header item 4 is Next and bottom item 1 is Auto; each must toast the error and start
            // no screen.
            tap(row, row == first.rv_header ? 4 : 1);
            until(() -> ShadowToast.showedToast(first.getString(R.string.something_went_wrong)));
            assertTrue(ShadowToast.showedToast(first.getString(R.string.something_went_wrong)));
            assertNull(shadowOf(first).getNextStartedActivity());
        }
    }

    @Test
    public void onePictureBackgroundPackOpens() throws Exception {
        // Deleting b leaves a one-picture pack; the screen must still open, with a as tile 1.
        for (String size : new String[]{Configuration.SMALL, Configuration.LARGE}) {
            assertTrue(new File(apk + Configuration.BACKGROUND_NAME + "/" + size + "/b.png").delete());
        }
        funnyFirst_activity first = open();
        assertFalse(first.isFinishing());
        tap(first.rv_bottom, 4);
        tap(first.rv_back, 1);
        assertEquals(BLUE, background(first));
    }

    @Test
    public void addImageReplacesThePhoto() throws Exception {
        funnyFirst_activity first = open();
        // Kept to prove that adding an image builds a new eraser view rather than reusing this
        // one.
        EraseZoomView old = first.eraseZoomView;
        // Bottom item 3 asks for confirmation before the cropper opens.
        tap(first.rv_bottom, 3);
        yes();
        crop(first, png(apk + "../green.png", 60, 60, GREEN));
        assertNotSame(old, first.eraseZoomView);
        // The old view is removed, so the main area holds only the new one.
        assertEquals(1, first.rl_main.getChildCount());
        assertEquals(GREEN, first.eraseZoomView.bitmapCreate.getPixel(30, 30));
    }
}
