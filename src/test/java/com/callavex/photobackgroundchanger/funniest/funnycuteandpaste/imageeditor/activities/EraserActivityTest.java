/*
 * Robolectric tests that drive the eraser screen with synthetic touches and read pixels back from
 * its drawing view's final bitmap. Each test first draws a known picture: a white field, a grey
 * strip on the right, and a red square with a white hole in it. The picture is written where the
 * eraser reads it, the screen is opened, and a tap in Auto mode at the top-left corner clears the
 * white background. The tests then check the threshold bar, the restore brush with undo and redo,
 * handing the result back to funnyFirst_activity, and a save that fails. storage runs before each
 * test so that external storage points into the temporary folder, and open must run before any
 * helper that reads dv.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor.eraser.DrawingView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    /**
     * Gives each test a fresh root directory, which holds both the fake external storage and the
     * input photo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both fields are set by open; dv is the second child of main_rel.
     */
    private EraserActivity activity;
    private DrawingView dv;

    /**
     * Fully opaque, so after a lossless PNG round trip getPixel returns exactly this value and the
     * test can compare with assertEquals.
     */
    private static final int GREY = 0xFFD2D2D2;

    /** White with a light grey strip on the right and a red square holding a white hole (at the centre). */
    private File picture(String path) throws Exception {
        // Layout in the 300x200 picture: grey covers x 240..300 over the full height, red covers x
        // 100..200 and y 50..150, and the white hole covers x 140..160 and y 90..110. The hole is
        // enclosed by red, so it does not touch the outer white field.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(GREY);
        canvas.drawRect(240, 0, 300, 200, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(100, 50, 200, 150, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(140, 90, 160, 110, paint);
        // try-with-resources closes the stream, so the PNG is complete on disk before the eraser
        // reads it. PNG is lossless, so the quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(path);
    }

    /**
     * Runs the lifecycle past create, then waits until main_rel has two children, because the
     * drawing view is not there as soon as the screen is visible; reading child 1 earlier would
     * fail.
     */
    private void open(ActivityController<EraserActivity> controller) throws Exception {
        activity = controller.start().resume().visible().get();
        RelativeLayout mainRel = activity.findViewById(R.id.main_rel);
        waitFor(() -> mainRel.getChildCount() == 2);
        dv = (DrawingView) mainRel.getChildAt(1);
    }

    @Before
    public void storage() {
        // Mirrors a device's external storage path inside the temporary folder.
        File root = new File(tmp.getRoot(), "storage/emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Grants both storage permissions up front, so the activities' permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** funnyFirst_activity's Auto writes AUTO_ERASE.png and opens the eraser; a tap clears the background, Save brings it back. */
    @Test
    public void autoTapClearsBackgroundAndCutOutScreenShowsIt() throws Exception {
        // The "filePath" extra tells funnyFirst_activity which photo to load.
        Intent photo = new Intent().putExtra("filePath", picture(tmp.getRoot() + "/photo.png").getPath());
        funnyFirst_activity first = Robolectric.buildActivity(funnyFirst_activity.class, photo).setup().get();
        // The bottom row is expected to hold five tools; per the test's comment, position 1 is
        // Auto.
        waitFor(() -> first.rv_bottom.getChildCount() == 5);
        View auto = first.rv_bottom.getChildAt(1);
        // The centre of the item in the RecyclerView's own coordinates, because the events are
        // dispatched to the RecyclerView and not to the item.
        float x = auto.getLeft() + auto.getWidth() / 2f, y = auto.getTop() + auto.getHeight() / 2f;
        // A DOWN followed 20 ms later by an UP at the same point makes a tap that the row's touch
        // handling turns into an item click.
        first.rv_bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.rv_bottom.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult start = shadowOf(first).getNextStartedActivityForResult();
        // Request code 200 is what the eraser is started with; the same intent is passed back into
        // receiveResult below.
        assertEquals(200, start.requestCode);
        // create() runs here, and open then carries the same controller through start, resume and
        // visible.
        open(Robolectric.buildActivity(EraserActivity.class, start.intent).create());

        autoTapBackground();
        activity.findViewById(R.id.save_image_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Delivers the eraser's result intent to funnyFirst_activity, as the framework would when
        // the eraser finishes.
        shadowOf(first).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        waitFor(() -> true);
        // bitmapCreate is the bitmap funnyFirst_activity shows after taking the result. Assuming
        // it keeps the 300x200 size, the probes land at (2,197) in the outer white, (150,66)
        // inside the red square, (150,100) inside the hole, and (297,2) in the grey strip.
        Bitmap shown = first.eraseZoomView.bitmapCreate;
        int w = shown.getWidth(), h = shown.getHeight();
        assertEquals(0, Color.alpha(shown.getPixel(2, h - 3)));
        assertEquals(Color.RED, shown.getPixel(w / 2, h / 3));
        assertEquals(Color.WHITE, shown.getPixel(w / 2, h / 2));
        assertEquals(GREY, shown.getPixel(w - 3, 2));
    }

    /** sb_threshold re-runs the last tap with the new tolerance: the grey strip goes, the square and its hole stay. */
    @Test
    public void thresholdWidensTheLastAutoErase() throws Exception {
        openOnPicture();
        int w = dv.getFinalBitmap().getWidth(), h = dv.getFinalBitmap().getHeight();
        View bar = activity.findViewById(R.id.sb_threshold);
        // Pressing at the far right end of the bar sets its maximum value, which widens the
        // tolerance enough to take the grey strip as well.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        assertEquals(0, Color.alpha(pixel(w - 3, 2)));
        assertEquals(Color.RED, pixel(w / 2, h / 3));
        assertEquals(Color.WHITE, pixel(w / 2, h / 2));
        // The undo count stays at 1, so re-running the tap replaces the last erase instead of
        // adding a new step.
        assertCounters("1", "0");
    }

    @Test
    public void restoreThenUndoRedo() throws Exception {
        openOnPicture();
        int w = dv.getFinalBitmap().getWidth(), h = dv.getFinalBitmap().getHeight();
        // Switches to restore mode; the stroke along y = 8 from x = 2 to w-3 runs above the red
        // square, which starts at y = 50.
        activity.findViewById(R.id.ll_restore).performClick();
        touch(MotionEvent.ACTION_DOWN, 2, 8);
        touch(MotionEvent.ACTION_MOVE, w - 3, 8);
        touch(MotionEvent.ACTION_UP, w - 3, 8);
        assertCounters("2", "0");
        // The restored row shows the original white, while the bottom row, which the stroke never
        // touched, stays transparent.
        assertEquals(Color.WHITE, pixel(w / 2, 8));
        assertEquals(0, Color.alpha(pixel(w / 2, h - 3)));

        activity.findViewById(R.id.iv_undo).performClick();
        waitFor(() -> text(R.id.tv_undo_counter).equals("1"));
        assertCounters("1", "1");
        // Undo removes only the restore stroke; the row becomes transparent again and the square
        // is untouched.
        assertEquals(0, Color.alpha(pixel(w / 2, 8)));
        assertEquals(Color.RED, pixel(w / 2, h / 3));

        activity.findViewById(R.id.iv_redo).performClick();
        waitFor(() -> text(R.id.tv_undo_counter).equals("2"));
        assertCounters("2", "0");
        assertEquals(Color.WHITE, pixel(w / 2, 8));
    }

    /** Save when the picture can't be written (a folder stands at its name) says so and keeps the eraser open. */
    @Test
    public void failedSaveShowsTheErrorAndStays() throws Exception {
        openOnPicture();
        // Replaces the picture file with a directory of the same name, so writing the picture
        // fails; both calls must succeed or the setup itself is wrong.
        File out = new File(Configuration.AUTO_ERASE_IMAGE_PATH);
        assertTrue(out.delete() && out.mkdir());
        activity.findViewById(R.id.save_image_btn).performClick();
        waitFor(() -> activity.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /** The eraser opened on the picture, its background tapped in Auto mode. */
    private void openOnPicture() throws Exception {
        // The picture is written after create and before start, so it is in place when the
        // remaining lifecycle steps run.
        ActivityController<EraserActivity> controller = Robolectric.buildActivity(EraserActivity.class).create();
        picture(Configuration.AUTO_ERASE_IMAGE_PATH);
        open(controller);
        autoTapBackground();
    }

    private void autoTapBackground() throws Exception {
        activity.findViewById(R.id.ll_auto).performClick();
        // (2,2) lies in the outer white field, well away from the grey strip and the red square.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_UP, 2, 2);
        // The undo counter reaching 1 is the signal that the auto erase has finished.
        waitFor(() -> text(R.id.tv_undo_counter).equals("1"));
        assertEquals(0, Color.alpha(pixel(2, 2)));
    }

    private void touch(int action, float x, float y) {
        // Coordinates are in dv's own space; down time and event time are both 0, which is enough
        // for single DOWN, MOVE and UP events.
        dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int pixel(int x, int y) {
        // Reads the editing result from dv's final bitmap, not from what is drawn on screen.
        return dv.getFinalBitmap().getPixel(x, y);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertCounters(String undo, String redo) {
        assertEquals(undo, text(R.id.tv_undo_counter));
        assertEquals(redo, text(R.id.tv_redo_counter));
    }

    /**
     * Runs until and then asserts the condition, so a wait that ends without the condition being
     * met fails the test at this point.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        until(done);
        assertTrue(done.getAsBoolean());
    }
}
