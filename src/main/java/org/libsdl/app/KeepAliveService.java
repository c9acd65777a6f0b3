/*
 * Runs a foreground service whose only job is to stay alive while showing an ongoing notification.
 * onCreate registers the notification channel on Android O and later. onStartCommand then promotes
 * the service to the foreground once per instance, guarded by a flag that onDestroy clears.
 */
package org.libsdl.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import ry.asklink.mobile.R;

public class KeepAliveService extends Service {
    private static final String CHAN_ID = "call_foreground";
    private static final int NOTIF_ID = 1;
    /**
     * Prevents repeated startForeground calls when the service gets more than one start request.
     */
    private boolean mForegroundStarted = false;

    @Override public void onCreate() {
        super.onCreate();
        Log.i("J-KAS", "KeepAliveService onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHAN_ID, "稳定服务", NotificationManager.IMPORTANCE_LOW);
            chan.setDescription("保持连接稳定");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(chan);
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mForegroundStarted) {
            startForeground(NOTIF_ID, new androidx.core.app.NotificationCompat.Builder(this, CHAN_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("连连控")
                    .setContentText("正在进行远程控制")
                    .setCategory(androidx.core.app.NotificationCompat.CATEGORY_CALL)
                    .setOngoing(true)
                    .build());
            mForegroundStarted = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        mForegroundStarted = false;
    }

    /**
     * Returning null makes this a start-only service, so clients cannot bind to it.
     */
    @Override public IBinder onBind(Intent intent) { return null; }
}
