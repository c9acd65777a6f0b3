/*
 * Shares one foreground notification among several services. Each service registers through
 * startForegroundNotif and unregisters through stopForegroundNotif, keyed by the identity hash of
 * the service instance. ACTIVE, ACTIVE_NOTIFS and refCount are static state that only those two
 * synchronized methods touch. The count decides whether stopping a service removes the
 * notification or reposts the newest remaining service's notification. The process* methods
 * promote or demote a service directly and leave that bookkeeping untouched.
 */
package org.libsdl.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ry.asklink.mobile.R;

public class NotificationHub {
    public static final String CHANNEL_ID_MESSAGE = "message_channel";
    public static final String CHANNEL_ID_FOREGROUND = "foreground_channel";
    public static final int NOTIFY_ID_MESSAGE = 2;
    public static final int NOTIFY_ID_FOREGROUND = 1;

    /**
     * Tokens of registered services; the boolean results of add and remove keep refCount from
     * counting a service twice.
     */
    private static final Set<Integer> ACTIVE = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    /**
     * Insertion-ordered, so its last entry belongs to the most recently registered service.
     */
    private static final LinkedHashMap<Integer, Notification> ACTIVE_NOTIFS = new LinkedHashMap<>();
    private static int refCount = 0;

    public static synchronized void startForegroundNotif(final Service ctx, Notification notification, int type) {

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // The channel is created only on the first call; later calls find it already present.
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID_FOREGROUND) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOREGROUND, "ForegroundService Channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(LocalizedStrings.get(LocalizedStrings.channel_desc));
            nm.createNotificationChannel(channel);
        }

        // The same service instance always yields the same token, so a repeat call replaces its
        // entry instead of adding one.
        int token = System.identityHashCode(ctx);
        boolean added = ACTIVE.add(token);

        // LinkedHashMap keeps an existing key's position when it is put again, so removing first
        // moves this service to the end as the newest.
        ACTIVE_NOTIFS.remove(token);
        ACTIVE_NOTIFS.put(token, notification);

        if (nm != null) nm.notify(NOTIFY_ID_FOREGROUND, notification);

        ctx.startForeground(NOTIFY_ID_FOREGROUND, notification, type);
        Log.i("J-PCS", String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
        // Only a first registration counts: starting the same service twice leaves refCount at 1.
        if (added) refCount++;
    }

    public static synchronized void stopForegroundNotif(Service ctx) {

        int token = System.identityHashCode(ctx);
        // Services that never registered return here without changing the shared notification.
        if (!ACTIVE.contains(token)) return;

        if (ACTIVE.remove(token)) {
            refCount = Math.max(0, refCount - 1);
        }
        ACTIVE_NOTIFS.remove(token);

        try {
            // With two services registered, stopping one leaves refCount at 1 and DETACH keeps the
            // notification showing; stopping the last one gives 0 and REMOVE.
            int stopFlags = (refCount == 0)
                    ? Service.STOP_FOREGROUND_REMOVE
                    : Service.STOP_FOREGROUND_DETACH;
            // Exceptions are swallowed so the cancel or repost below still runs.
            ctx.stopForeground(stopFlags);
        } catch (Throwable ignored) {
        }

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (refCount == 0) {
            if (nm != null) nm.cancel(NOTIFY_ID_FOREGROUND);
        } else {
            // Other services are still in the foreground: show the most recently added notification.
            Notification next = null;
            if (!ACTIVE_NOTIFS.isEmpty()) {
                Notification[] arr = ACTIVE_NOTIFS.values().toArray(new Notification[0]);
                // The last array element is the newest registration, by insertion order.
                next = arr[ACTIVE_NOTIFS.size() - 1];
            }
            if (next != null && nm != null) {
                nm.notify(NOTIFY_ID_FOREGROUND, next);
            }
        }
    }

    public static void processStartForegroundNotif(Service context, Notification notification) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID_FOREGROUND) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOREGROUND, "ForegroundService Channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(LocalizedStrings.get(LocalizedStrings.channel_desc));
            nm.createNotificationChannel(channel);
        }
        // No token or count is recorded, so stopForegroundNotif treats this service as
        // unregistered.
        context.startForeground(NOTIFY_ID_MESSAGE, notification);
    }

    public static void processStopForegroundNotif(Service context) {
        context.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    private static void handleException(String tag, Context context, String msg, Exception e) {
        // The exception's message is appended to the log line only when an exception is given.
        if (e != null) Log.e(tag, msg + " : " + e.getMessage(), e);
        new Handler(Looper.getMainLooper()).post(() -> {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_MESSAGE)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("发生错误")
                            .setContentText(msg)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true);
                }
        );
    }
}
