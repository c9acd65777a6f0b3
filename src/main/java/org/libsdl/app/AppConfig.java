package org.libsdl.app;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * The run-time permissions whose "perm_" flags SplashActivity resets on every launch.
 */
public class AppConfig {
    // Needed by the app's own code: its foreground notifications and the Bluetooth receiver.
    public static final List<String> normalPermissions = Arrays.asList(
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.BLUETOOTH_CONNECT);

    // Asked for with LocalizedStrings' perm_camera_msg and perm_audio_msg.
    public static final List<String> privacyPermissions = Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO);
}
