/*
 * Checks KeepAliveService's own foreground notification and NotificationHub's shared one, reading
 * posted notifications from the NotificationManager shadow. The hub test starts and stops
 * foreground notifications for several service instances. It expects the shared notification to
 * show the latest running service and to disappear once the last one stops.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ry.asklink.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final NotificationManager nm = AppRun.app().getSystemService(NotificationManager.class);

    @Test
    public void keepAliveServicePostsItsOngoingNotificationOnce() {
        // create alone must set up the call_foreground channel, before any start command arrives.
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class).create();
        assertNotNull(nm.getNotificationChannel("call_foreground"));
        controller.startCommand(0, 1);
        Notification first = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("call_foreground", first.getChannelId());
        assertTrue((first.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A second start command must reuse the first notification object rather than post a new
        // one.
        controller.startCommand(0, 2);
        assertSame(first, shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void hubKeepsOneSharedNotificationWhileServicesRun() {
        Service a = Robolectric.buildService(KeepAliveService.class).create().get();
        Service b = Robolectric.buildService(KeepAliveService.class).create().get();
        Service never = Robolectric.buildService(KeepAliveService.class).create().get();
        int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
        NotificationHub.startForegroundNotif(a, note(a, "A"), type);
        NotificationHub.startForegroundNotif(b, note(b, "B"), type);
        // A second start of the same service is not counted again.
        NotificationHub.startForegroundNotif(b, note(b, "B"), type);
        assertNotNull(nm.getNotificationChannel(NotificationHub.CHANNEL_ID_FOREGROUND));
        // B started last, so its text is the one shown under the shared id.
        assertEquals("B", shown());

        NotificationHub.stopForegroundNotif(b);
        // Stopping B falls back to A. Stopping a service that never started changes nothing.
        assertEquals("A", shown());
        NotificationHub.stopForegroundNotif(never);
        assertEquals("A", shown());
        NotificationHub.stopForegroundNotif(a);
        // Once A stops, no service is counted and the shared notification is gone.
        assertNull(shadowOf(nm).getNotification(NotificationHub.NOTIFY_ID_FOREGROUND));
    }

    @Test
    public void processNotificationUsesTheMessageId() {
        Service service = Robolectric.buildService(KeepAliveService.class).create().get();
        NotificationHub.processStartForegroundNotif(service, note(service, "P"));
        // The process variant posts under NOTIFY_ID_MESSAGE. Its stop leaves the foreground state
        // and asks for the notification to be removed.
        assertEquals(NotificationHub.NOTIFY_ID_MESSAGE, shadowOf(service).getLastForegroundNotificationId());
        NotificationHub.processStopForegroundNotif(service);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    private String shown() {
        // The text is read from EXTRA_TEXT, which setContentText fills in note.
        return String.valueOf(shadowOf(nm).getNotification(NotificationHub.NOTIFY_ID_FOREGROUND).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Notification note(Service service, String text) {
        return new NotificationCompat.Builder(service, NotificationHub.CHANNEL_ID_FOREGROUND)
                .setSmallIcon(R.drawable.icon).setContentText(text).build();
    }
}
