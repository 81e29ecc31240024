/*
 * Each test writes a picture to EDITED_IMAGE_PATH, opens funnyfinal_Activity on it, taps a tool in
 * the header or bottom row, and builds the tool activity from the intent that was started. After
 * using the tool, a test saves or goes back and checks what funnyfinal_Activity shows. Tests that
 * save replace the tool's static listener with one that first reads EDITED.png into edited and
 * then passes the bitmap to fin's handler, so the file can be compared with the shown picture. The
 * static helpers write PNGs, make solid bitmaps, send touches and drags, count pixels matching a
 * test, and compare colours loosely. setUp sets up storage and the permission before openTool
 * runs.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.EditorView;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.magicbrush.DrawView;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import java.time.Duration;
import java.util.function.IntPredicate;

/** The four tools of the final editor (Focus, Magic brush, Texture, Doodle), each opened from funnyfinal_Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The app folder reported by Util; texture files are placed under it.
     */
    private String folder;
    private funnyfinal_Activity fin;
    /** EDITED.png as the tool left it, read when the tool hands its result to funnyfinal_Activity. */
    private Bitmap edited;

    @Before
    public void setUp() throws Exception {
        File root = new File(tmp.getRoot(), "storage/emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Configuration.STORAGE_PERMISSION_REQUIRED);
        // Util needs an Activity; this plain one is built only to read the app folder.
        folder = new Util(Robolectric.buildActivity(Activity.class).setup().get()).getApkFolder();
    }

    static void png(String path, Bitmap b) throws Exception {
        // Creates missing parent folders, so nested paths such as a texture subfolder can be
        // written.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void touch(View v, int action, float x, float y, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, t);
        // Ten MOVE events at even steps, 10 ms apart; a drag from x 20 to 180 passes through 36,
        // 52, and so on up to 180. UP follows at 120 ms, and the looper is idled so queued drawing
        // runs.
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t + i * 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1, t + 120);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Visits every pixel, so the cost grows with width times height.
     */
    static int count(Bitmap b, IntPredicate p) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) if (p.test(b.getPixel(x, y))) n++;
        return n;
    }

    /**
     * Each RGB channel must be within 39 of the target, and alpha is ignored; Color.GRAY
     * (136,136,136) counts as near (128,128,128).
     */
    static boolean near(int c, int r, int g, int b) {
        return Math.abs(Color.red(c) - r) < 40 && Math.abs(Color.green(c) - g) < 40 && Math.abs(Color.blue(c) - b) < 40;
    }

    /** Writes the picture as the working file, opens the final editor on it and taps one of its tool buttons. */
    private <T extends Activity> T openTool(Bitmap picture, int row, int position, Class<T> type) throws Exception {
        png(Configuration.EDITED_IMAGE_PATH, picture);
        fin = Robolectric.buildActivity(funnyfinal_Activity.class).setup().get();
        RecyclerView rv = fin.findViewById(row);
        // Waits until the row has all five tools before looking one up by position.
        until(() -> rv.getChildCount() == 5);
        View item = rv.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, x, y, t);
        touch(rv, MotionEvent.ACTION_UP, x, y, t + 30);
        until(() -> true);
        Intent next = shadowOf(fin).getNextStartedActivity();
        // Checks which tool was started before building it from the same intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T tool = Robolectric.buildActivity(type, next).setup().get();
        // Waits until the tool's window is laid out, so view sizes and image matrices are real.
        until(() -> tool.getWindow().getDecorView().getWidth() > 0);
        return tool;
    }

    private void readEdited() {
        // Called from inside the listener, so it captures the file as the tool left it at
        // hand-over time.
        edited = BitmapFactory.decodeFile(Configuration.EDITED_IMAGE_PATH);
    }

    /** The picture funnyfinal_Activity shows. */
    private Bitmap shown() {
        EditorView editor = fin.findViewById(R.id.photoEditorView);
        // The bitmap behind the source image of the editor view, which is what the user sees.
        return ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ---- Focus

    @Test
    public void focusKeepsTouchedPointSharpAndBlursTheRest() throws Exception {
        // Vertical stripes 8 px wide: x 0..7 black, x 8..15 white, and so on; blurring them
        // averages towards mid grey.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, (x / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
        BlurActivity blur = openTool(picture, R.id.rv_header, 0, BlurActivity.class);
        // Set after openTool because the tool must exist first, and before Save so the hand-over
        // goes through this wrapper.
        BlurActivity.blurImageSavedListener = b -> {
            readEdited();
            fin.OnBlurImageSavedListener(b);
        };
        ImageView image = blur.findViewById(R.id.imageViewMain);
        // Maps the bitmap point (150,150) through the image matrix into view coordinates, so the
        // touch lands on that pixel of the picture.
        float[] p = {150, 150};
        image.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        touch(image, MotionEvent.ACTION_DOWN, p[0], p[1], t);
        touch(image, MotionEvent.ACTION_UP, p[0], p[1], t + 20);
        SeekBar strength = blur.findViewById(R.id.seekBarBlur);
        // At strength 0, pixel (50,40) is unchanged; the strength is raised to 10 before saving.
        strength.setProgress(0);
        assertEquals(picture.getPixel(50, 40), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 40));
        strength.setProgress(10);
        blur.findViewById(R.id.linearSave).performClick();
        until(blur::isFinishing);
        assertTrue(blur.isFinishing());

        Bitmap result = shown();
        assertEquals(200, result.getWidth());
        // Around the touched point, row 150 keeps the original stripes, while x 40..60 on row 40,
        // away from it, comes out near grey 128.
        for (int x = 140; x <= 160; x++) assertEquals(picture.getPixel(x, 150), result.getPixel(x, 150));
        for (int x = 40; x <= 60; x++) assertTrue(near(result.getPixel(x, 40), 128, 128, 128));
        assertTrue(edited.sameAs(result));
    }

    @Test
    public void focusBackRestoresThePictureFromBeforeTheStickersWereMerged() throws Exception {
        BlurActivity blur = openTool(solid(50, 50, Color.GREEN), R.id.rv_header, 0, BlurActivity.class);
        // Set after the tool opens, with a size and colour unlike the green picture, so the checks
        // can tell which one was written.
        funnyfinal_Activity.beforeFilterBitmap = solid(40, 30, Color.RED);
        try {
            blur.onBackPressed();
            until(blur::isFinishing);
            // Going back writes beforeFilterBitmap to the working file, while the editor still
            // shows the green picture.
            assertTrue(BitmapFactory.decodeFile(Configuration.EDITED_IMAGE_PATH).sameAs(funnyfinal_Activity.beforeFilterBitmap));
            assertEquals(Color.GREEN, shown().getPixel(25, 25));
        } finally {
            funnyfinal_Activity.beforeFilterBitmap = null;
        }
    }

    // ---- Magic brush

    private MagicBrushActivity magicBrush() throws Exception {
        // Opens Magic brush from header position 1 on a 200x150 grey picture.
        MagicBrushActivity mb = openTool(solid(200, 150, Color.GRAY), R.id.rv_header, 1, MagicBrushActivity.class);
        RecyclerView brushes = mb.findViewById(R.id.recyclerView);
        // Waits until more than one brush is bound, since the tests use positions 0 and 1.
        until(() -> brushes.getChildCount() > 1);
        return mb;
    }

    private static int painted(DrawView dv) {
        // Counts non-transparent pixels in a snapshot of the draw view; 0 means the view is clear.
        return count(Util.getBitmapFromView(dv), c -> Color.alpha(c) > 0);
    }

    @Test
    public void magicBrushPaintsStampsAndDoneHandsThemOver() throws Exception {
        MagicBrushActivity mb = magicBrush();
        MagicBrushActivity.magicBrushSavedListener = b -> {
            readEdited();
            fin.onMagicImageSaved(b);
        };
        DrawView dv = mb.findViewById(R.id.drawView);
        drag(dv, 20, 75, 180, 75);
        // The colour the test expects from the default brush's stamps, compared loosely with near.
        IntPredicate stamp = c -> near(c, 216, 54, 54);
        assertTrue(count(Util.getBitmapFromView(dv), stamp) > 0);

        mb.findViewById(R.id.imageViewDone).performClick();
        // Advances 1100 ms of simulated time so delayed work after Done has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(mb.isFinishing());
        Bitmap result = shown();
        assertEquals(200, result.getWidth());
        assertEquals(150, result.getHeight());
        assertTrue(count(result, stamp) > 0);
        assertTrue(count(edited, stamp) > 0);
        // (100,5) lies far above the stroke at y 75 and keeps the grey picture.
        assertEquals(Color.GRAY, result.getPixel(100, 5));
    }

    @Test
    public void magicBrushEraserClearsStrokesAndResetClearsAll() throws Exception {
        MagicBrushActivity mb = magicBrush();
        DrawView dv = mb.findViewById(R.id.drawView);
        drag(dv, 20, 75, 180, 75);
        assertTrue(painted(dv) > 0);
        mb.findViewById(R.id.imageViewEraser).performClick();
        assertEquals(View.VISIBLE, mb.findViewById(R.id.linearEraser).getVisibility());
        ((SeekBar) mb.findViewById(R.id.eraser_seek)).setProgress(100);
        drag(dv, 20, 75, 180, 75);
        assertEquals(0, painted(dv));

        // A second click on the eraser button goes back to painting, as the new stroke shows.
        mb.findViewById(R.id.imageViewEraser).performClick();
        drag(dv, 20, 75, 180, 75);
        assertTrue(painted(dv) > 0);
        mb.findViewById(R.id.imageViewReset).performClick();
        // Reset asks for confirmation before clearing.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, painted(dv));
    }

    @Test
    public void lockedBrushStaysLockedWithoutVideo() throws Exception {
        MagicBrushActivity mb = magicBrush();
        RecyclerView brushes = mb.findViewById(R.id.recyclerView);
        // Brush at position 1 starts locked.
        View row = brushes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLocked).getVisibility());
        row.findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No video can be shown in the test, so a toast says so and the brush stays locked with
        // its plain colour background.
        dialog.findViewById(R.id.ll_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mb.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertFalse(new Util(mb).checkBrushUnlocked(1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLocked).getVisibility());
        assertTrue(((ViewGroup) row).getBackground() instanceof ColorDrawable);

        // the reward the video would give: the brush opens without a dialog and is selected
        new Util(mb).setBrushOpened(1);
        row.findViewById(R.id.imageView).performClick();
        until(() -> true);
        // The same dialog is still the latest one, so no new dialog opened; the brush is selected
        // and loses the lock overlay and plain background.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        View selected = brushes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, selected.findViewById(R.id.relativeLocked).getVisibility());
        assertFalse(selected.getBackground() instanceof ColorDrawable);
        DrawView dv = mb.findViewById(R.id.drawView);
        drag(dv, 20, 75, 180, 75);
        // Strokes now use the colour the test expects from brush 1.
        assertTrue(count(Util.getBitmapFromView(dv), c -> near(c, 216, 111, 54)) > 0);
    }

    // ---- Texture

    @Test
    public void textureBlendsWithStrengthAndNoneRemovesIt() throws Exception {
        // One red 64x64 texture in the texture folder.
        png(folder + Configuration.TEXTURE_NAME + "/a.png", solid(64, 64, Color.RED));
        TextureActivity tex = openTool(solid(100, 80, Color.BLUE), R.id.rv_header, 2, TextureActivity.class);
        TextureActivity.textureListener = b -> {
            readEdited();
            fin.onTextureSave(b);
        };
        RecyclerView list = tex.findViewById(R.id.recyclerView);
        // Two items: position 0 removes the texture, position 1 is the red file.
        until(() -> list.getChildCount() == 2);
        View overlay = tex.findViewById(R.id.imageViewTexture);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewTexture).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewTexture).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewTexture).performClick();
        ((SeekBar) tex.findViewById(R.id.seekbarTexture)).setProgress(50);
        until(() -> true);
        tex.findViewById(R.id.linearSave).performClick();
        until(tex::isFinishing);
        assertTrue(tex.isFinishing());

        Bitmap result = shown();
        assertEquals(100, result.getWidth());
        assertEquals(80, result.getHeight());
        for (int[] xy : new int[][]{{1, 1}, {50, 40}, {98, 78}}) {
            int c = result.getPixel(xy[0], xy[1]);
            // Red laid at half strength over blue should give about (128,0,127) on every probed
            // pixel, including the corners, with each channel within 3; the hex string is the
            // failure message.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 128) < 4 && Color.green(c) < 4 && Math.abs(Color.blue(c) - 127) < 4);
        }
        assertTrue(edited.sameAs(result));
    }

    // ---- Doodle

    @Test
    public void doodleDrawsUndoesRedoesPicksColourAndSaves() throws Exception {
        // Doodle opens from position 2 of the bottom row.
        NeonBrushActivity neon = openTool(solid(200, 150, Color.WHITE), R.id.rv_bottom, 2, NeonBrushActivity.class);
        NeonBrushActivity.filterImageSavedListener = b -> {
            readEdited();
            fin.OnFilterImageSavedListener(b);
        };
        View editor = neon.findViewById(R.id.photoEditorView);
        IntPredicate red = c -> near(c, 255, 0, 0), green = c -> near(c, 0, 255, 0);
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        // A horizontal stroke 120 px long, 20 px above the centre, in the default colour, which
        // the test expects to be red.
        drag(editor, cx - 60, cy - 20, cx + 60, cy - 20);
        int strokes = count(Util.getBitmapFromView(editor), red);
        assertTrue(strokes > 0);
        // Undo removes every red pixel, and redo brings back exactly as many as before.
        neon.findViewById(R.id.linearUndo).performClick();
        assertEquals(0, count(Util.getBitmapFromView(editor), red));
        neon.findViewById(R.id.linearRedo).performClick();
        assertEquals(strokes, count(Util.getBitmapFromView(editor), red));

        neon.findViewById(R.id.linearBrush).performClick();
        AlertDialog picker = latestAlert();
        // The swatch row sits inside the picker's ColorPickerView, found by searching the dialog's
        // view tree.
        ViewGroup swatches = find(picker.getWindow().getDecorView());
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(4).performClick(); // initial hue (red) + 4/12 of the circle: green
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second stroke 20 px below the centre, in the newly picked colour.
        drag(editor, cx - 60, cy + 20, cx + 60, cy + 20);
        assertTrue(count(Util.getBitmapFromView(editor), green) > 0);

        neon.findViewById(R.id.linearSave).performClick();
        until(neon::isFinishing);
        assertTrue(neon.isFinishing());
        Bitmap result = shown();
        assertTrue(count(result, red) > 0);
        assertTrue(count(result, green) > 0);
        assertTrue(edited != null);
        // The file read at hand-over matches the picture shown after saving.
        assertTrue(edited.sameAs(result));
    }

    /**
     * Depth-first search returning the first ColorPickerView found, or null when there is none.
     */
    private static ViewGroup find(View v) {
        if (v instanceof ColorPickerView) return (ViewGroup) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewGroup found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
