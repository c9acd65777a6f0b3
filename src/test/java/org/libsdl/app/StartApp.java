/*
 * Launches the app from its launcher intent and walks the visible view tree depth-first, printing
 * each TextView's class and text. It then draws the whole window into a bitmap and writes it out
 * as a PNG. Both steps use the decor view the activity shows once the splash's delay has passed.
 */
package org.libsdl.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: opens the launcher activity as a tap on its icon does, lets the splash's 2 s
 * pass and prints what the screen shows (saved as target/screen.png too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = AppRun.launch(AppRun.launcherIntent());

        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        print(root, screen);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:\n" + screen);
        // An empty printout would mean the screen shows no visible TextView.
        assertTrue(screen.length() > 0);

        // NATIVE graphics mode makes draw render real pixels. The bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, StringBuilder screen) {
        // A view that is not visible hides its whole subtree, so the walk stops here for that
        // branch.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            screen.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
