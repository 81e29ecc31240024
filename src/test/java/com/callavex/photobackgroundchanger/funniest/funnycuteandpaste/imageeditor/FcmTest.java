/*
 * Checks how the app's Firebase messaging service handles incoming messages under Robolectric. The
 * message helper builds a RemoteMessage from a Bundle, optionally with notification keys. The test
 * feeds one message without them and one with them to a single service instance, then reads the
 * posted notifications through the NotificationManager shadow. It checks that only the second
 * message posts anything, and that the posted notification carries the sent title and body and
 * opens the splash screen.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.SplashActivity;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcmTest {

    /** A message as FCM hands it to the service: the payload's fields in a Bundle. */
    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "1");
        bundle.putString("offer", "half");
        if (withNotification) {
            // The gcm.n. keys give the message a notification part with title and body; without
            // them the message carries only the data fields above.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Sale");
            bundle.putString("gcm.n.body", "Half price");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationShowsTitleAndBodyAndOpensSplash() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message must post nothing; this also leaves the manager empty, so the next
        // count of 1 belongs to the second message alone.
        service.onMessageReceived(message(false));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message(true));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body is also expected as big text, so the whole body shows when the notification is
        // expanded.
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The content intent's shadow keeps the Intent the PendingIntent was built from, so its
        // target component can be compared by class name.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
