/*
 * Launches the launcher activity as a first-time, returning and recents launch. The tests check
 * the consent dialog, its policy links, the privacy_agreed preference and which activity comes
 * next. AppRun.launch lets the splash's 2 s pass before each check. Robolectric gives each test
 * fresh preferences, so privacy_agreed starts unset unless the test writes it.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ry.asklink.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void firstLaunchShowsConsentAndAgreeOpensSdl() throws Exception {
        Activity splash = AppRun.launch(AppRun.launcherIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.dialog_agreement).getVisibility());
        TextView content = splash.findViewById(R.id.tv_content);
        // The consent text carries exactly two clickable spans, and the second one opens the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        View overlay = splash.findViewById(R.id.webView_layout);
        WebView web = splash.findViewById(R.id.protocol_webview);
        links[1].onClick(content);
        assertEquals("https://oss.vendor.example/protocol/Privacy_Policy.html", shadowOf(web).getLastLoadedUrl());
        // The overlay stays hidden while the page loads and becomes visible only after
        // onPageFinished.
        assertEquals(View.GONE, overlay.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("《隐私政策》", ((TextView) splash.findViewById(R.id.protocol_title)).getText().toString());
        // The back button hides the overlay again and leaves the dialog in place for the agree
        // step.
        splash.findViewById(R.id.btn_webview_back).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        splash.findViewById(R.id.btn_agree).performClick();
        // Agreeing stores 1, the same value AppRun.sdl writes so that its launch goes straight to
        // SDLActivity. Then SDLActivity starts and the splash finishes.
        assertEquals(1, AppRun.prefs().getInt("privacy_agreed", 0));
        assertEquals(SDLActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeClosesWithoutSdl() throws Exception {
        Activity splash = AppRun.launch(AppRun.launcherIntent());
        splash.findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Disagreeing writes nothing, so getInt returns its default of 0.
        assertEquals(0, AppRun.prefs().getInt("privacy_agreed", 0));
    }

    @Test
    public void returningUserGoesStraightToSdl() throws Exception {
        AppRun.prefs().edit().putInt("privacy_agreed", 1).commit();
        Activity splash = AppRun.launch(AppRun.launcherIntent());
        // With privacy_agreed set to 1, the dialog stays gone and SDLActivity starts at once.
        assertEquals(View.GONE, splash.findViewById(R.id.dialog_agreement).getVisibility());
        assertEquals(SDLActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashFromRecentsJustFinishes() throws Exception {
        // With FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, the splash finishes before its layout is set,
        // so even the dialog view is absent.
        Activity splash = AppRun.launch(AppRun.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.dialog_agreement));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void everyLaunchResetsPermissionFlags() throws Exception {
        // The flags are preset to 1 and 2 so that a reset to 0 shows up. A missing key would read
        // as the default -1 instead.
        for (String p : AppConfig.normalPermissions) AppRun.prefs().edit().putInt("perm_" + p, 1).commit();
        for (String p : AppConfig.privacyPermissions) AppRun.prefs().edit().putInt("perm_" + p, 2).commit();
        AppRun.launch(AppRun.launcherIntent());
        // Both lists must be non-empty, or the loops below would check nothing.
        assertFalse(AppConfig.normalPermissions.isEmpty() || AppConfig.privacyPermissions.isEmpty());
        for (String p : AppConfig.normalPermissions) assertEquals(0, AppRun.prefs().getInt("perm_" + p, -1));
        for (String p : AppConfig.privacyPermissions) assertEquals(0, AppRun.prefs().getInt("perm_" + p, -1));
    }
}
