/*
 * Drives the launch path from the splash screen to the home screen against a local backend server
 * started for each test. Setup prepares the device, starts the backend and clears the app token.
 * The first test follows the token handshake: the splash asks with no token and gets a token and
 * an app row, then the home screen asks again and stores one ad-settings row. The other tests
 * cover cancelling the splash's delayed start, unpacking the content packs once storage permission
 * is granted, the more-apps store link and the exit dialog.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor;

import static com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.AppStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.SplashActivity;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.funnyMActivity;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.config.Configuration;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils.Util;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;
import dbmodel.AppAdData;
import dbmodel.SavedAdData;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server.
     */
    private BackendServer backend;
    /**
     * Pack folders expected under the app folder after unzipping; the background pack is checked
     * by its large and small subfolders, not by its top folder.
     */
    private final String[] packs = {Configuration.BACKGROUND_NAME + "/" + Configuration.LARGE, Configuration.BACKGROUND_NAME + "/" + Configuration.SMALL,
            Configuration.EMOJI_NAME, Configuration.FONT_NAME, Configuration.TEXTURE_NAME};

    @Before
    public void setUp() throws Exception {
        AppStart.device();
        backend = AppStart.backend();
        // An empty token makes the first request go out without one, which the launch test relies
        // on.
        Util.appToken = "";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Grants both storage permissions at the application level, so activities built afterwards
     * find them already held and skip the permission dialog.
     */
    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private String apkFolder(funnyMActivity home) {
        return new Util(home).getApkFolder();
    }

    @Test
    public void launchStoresAdSettingsAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the first request goes out with no token: the code sets it and says invalid_request
        until(() -> SugarRecord.count(AppAdData.class) > 0);
        // The toast shows the invalid-request answer, yet the token is set and an app row is
        // stored, so the handshake still succeeded.
        assertEquals(splash.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertFalse(Util.appToken.isEmpty());
        AppAdData app = SugarRecord.first(AppAdData.class);
        assertEquals(splash.getString(R.string.app_name), app.appName);

        // Five seconds of main-looper time lets the splash's delayed start of the home screen
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(funnyMActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the home screen asks again, now with the token, and stores the ad settings
        Robolectric.buildActivity(funnyMActivity.class, next).setup();
        until(() -> SugarRecord.count(SavedAdData.class) > 0);
        List<SavedAdData> rows = SugarRecord.listAll(SavedAdData.class);
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).artUrl);
        assertNotNull(rows.get(0).recycle_ad);
        // The stored ad count is kept as a string, so it is parsed before comparison with the
        // configured number of ads.
        assertEquals(Integer.parseInt(rows.get(0).recycle_ad), Configuration.NUMBER_OF_ADS);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        // Back is pressed and the activity destroyed before the delay runs out; if the pending
        // start survived, idling five seconds would reveal a started activity.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void contentPacksAreUnzippedOnceWithPermission() throws Exception {
        grantStorage();
        funnyMActivity home = Robolectric.buildActivity(funnyMActivity.class).setup().get();
        String folder = apkFolder(home);
        for (String pack : packs) {
            File dir = new File(folder + pack);
            assertTrue(pack, dir.isDirectory() && dir.list().length > 0);
        }
        // The texture zip sits directly in the app folder, next to the folder it unpacks into.
        File zip = new File(folder, Configuration.TEXTURE_NAME + ".zip");
        assertTrue(zip.delete());
        // A second home screen would only recreate the deleted zip if it copied the packs again;
        // finding the texture folder already present, it leaves the zip absent.
        Robolectric.buildActivity(funnyMActivity.class).setup();
        assertFalse("packs already there are not copied again", zip.exists());
    }

    @Test
    public void withoutPermissionTheCodeAsksThenUnzipsWhenGranted() throws Exception {
        // No permission is granted here, so the home screen opens its explanation dialog instead
        // of unpacking.
        funnyMActivity home = Robolectric.buildActivity(funnyMActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling after the click runs the posted permission request, so the shadow has recorded it
        // before the assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // Nothing is unpacked while permission is still pending.
        assertFalse(new File(apkFolder(home) + Configuration.TEXTURE_NAME).exists());

        grantStorage();
        // The system's answer is simulated by granting first and then calling the callback with
        // the app's own request code and permission list.
        home.onRequestPermissionsResult(Configuration.STORAGE_PERMISSION_CONSTANT, Configuration.STORAGE_PERMISSION_REQUIRED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(apkFolder(home) + Configuration.TEXTURE_NAME).isDirectory());
    }

    @Test
    public void moreAppsOpensTheStoreLink() {
        grantStorage();
        funnyMActivity home = Robolectric.buildActivity(funnyMActivity.class).setup().get();
        // The banner opens a confirmation dialog; only its positive button leads to the store.
        home.findViewById(R.id.iv_banner).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(home.getString(R.string.store_link), market.getDataString());
    }

    @Test
    public void backOpensExitDialog() {
        grantStorage();
        ActivityController<funnyMActivity> controller = Robolectric.buildActivity(funnyMActivity.class).setup();
        funnyMActivity home = controller.get();
        // The exit dialog is found as the latest dialog; the No button must dismiss it and leave
        // the activity running.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // A second back press opens a fresh dialog, whose Yes button finishes the activity.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(home.isFinishing());
    }
}
