package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppRun;
import org.libsdl.app.VideoSurfaceViewTest;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class QtBindingsTest {
    @Test
    public void apkDownloadCompletionOpensInstaller() throws Exception {
        Activity caller = AppRun.sdl().get();
        ApkInstaller installer = new ApkInstaller(caller);
        installer.downloadApk("https://updates.vendor.example/app.apk", "", "app.apk");
        DownloadManager.Request request = shadowOf(caller.getSystemService(DownloadManager.class)).getRequest(0);
        File apk = new File(caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        caller.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 3L));
        AppRun.idle(0);
        assertNull(shadowOf(caller).getNextStartedActivity());
        caller.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppRun.idle(0);
        Intent install = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://ry.asklink.mobile.fileprovider/downloads/app.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void mediacodecCoderDecodesAndListsProfiles() {
        VideoSurfaceViewTest.addDecoder("avc.hd", MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        MediacodecCoder coder = new MediacodecCoder();
        coder.initFormat(320, 240, 0);
        // The first output is the format change; the next one is the first unit's bytes.
        assertEquals("", coder.decode("\u00ff\u0080\u0001"));
        assertEquals("\u00ff\u0080\u0001", coder.decode("defg"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            coder.printProfileAndLevels();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("profileLevel:" + CodecProfileLevel.AVCProfileHigh + ":" + CodecProfileLevel.AVCLevel51));
        coder.stop();
    }
}
