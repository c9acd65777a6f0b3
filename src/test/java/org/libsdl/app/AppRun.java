package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as the system does: the launcher activity, then SDLActivity from its intent. */
public final class AppRun {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /** What a tap on the app's icon sends: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        return launch.setClassName(app(), name);
    }

    /** Starts the intent's activity and lets the splash's 2 s pass. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(2000);
        return activity;
    }

    /** SDLActivity as a returning user's splash opens it. */
    public static ActivityController<SDLActivity> sdl() throws Exception {
        prefs().edit().putInt("privacy_agreed", 1).commit();
        Intent next = shadowOf(launch(launcherIntent())).getNextStartedActivity();
        return Robolectric.buildActivity(SDLActivity.class, next).setup();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
