/*
 * Robolectric tests of how PushNotificationService handles incoming messages and new tokens. A
 * message with a notification part must post exactly one notification that opens GameActivity,
 * while a data-only message posts none.
 */
package com.IxmeRex.sdk_android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.velberel.mu.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
    /**
     * Built through Robolectric's controller with create(), so the service's onCreate has run
     * before each test.
     */
    private final PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
    private final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds a RemoteMessage from a bundle; with true the bundle also carries notification title
     * and body fields, and with false it carries only data.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server");
        bundle.putString("reward", "gems");
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", "Event");
            bundle.putString("gcm.notification.body", "Double gems today");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessageShowsANotificationThatOpensTheGame() {
        service.onMessageReceived(message(true));
        // The shadow NotificationManager records every notification posted, so the count proves
        // that exactly one was shown.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Event", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gems today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved Intent must target GameActivity, so tapping the notification
        // opens the game.
        assertEquals(GameActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothingAndNewTokenIsLogged() {
        service.onMessageReceived(message(false));
        assertEquals(0, shadowOf(manager).size());
        service.onNewToken("fcm-token-1");
        // The first log entry under this tag must contain the token passed to onNewToken.
        assertTrue(ShadowLog.getLogsForTag("PushNotificationService Service").get(0).msg.contains("fcm-token-1"));
    }
}
