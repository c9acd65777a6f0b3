/*
 * Tests drive the VideoSurfaceView that SDLActivity builds, calling its native-facing methods by
 * name through reflection, the same way the native library reaches them. Each test first registers
 * fake decoders in Robolectric's codec list with addDecoder. It then checks which decoder
 * InitCodec picks and how PostData, FrameGet, FrameRender and FrameFree pass buffers. It also
 * checks how ExitControl, the surface callbacks and handleDecoderCommand stop, restart or release
 * the decoder. MediaCodecHelper's static flag and blacklist carry over between calls, so setUp
 * resets the brute-search flag before each test.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.WindowInsetsController;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** VideoSurfaceView as SDLActivity creates it, called the way the native library calls it. */
@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceViewTest {
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String HEVC = MediaFormat.MIMETYPE_VIDEO_HEVC;
    /**
     * The first two entries are width and height, which the toast text in
     * avcSizeWithNoDecoderToastsOnce shows. A 1 in the sixth entry, as in
     * avcMissTurnsOnBruteSearchHevcMissDoesNot, gets the HEVC decoder chosen instead.
     */
    private static final int[] AVC_1080 = {1920, 1080, 60, 8000, 0, 0, 0};

    /** Plays the system's part: a holder with a valid surface. */
    private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            // Each call builds a fresh, unreleased Surface, so the view never sees a surface that
            // a test has already released.
            return new Surface(new SurfaceTexture(0));
        }
    };
    private SDLActivity sdl;
    private VideoSurfaceView view;

    @Before
    public void setUp() throws Exception {
        // A test that misses an AVC size sets this static flag to true; without the reset, later
        // tests would select their decoders by brute search.
        MediaCodecHelper.forceDecoderBruteSearch = false;
        sdl = AppRun.sdl().get();
        view = sdl.mVideoSurface;
        // The view gets a surface before any test calls InitCodec.
        view.surfaceCreated(holder);
    }

    /**
     * Registers one decoder that supports a single mime type, a maximum size, one profile at AVC
     * level 5.1 (used even for HEVC) and surface output. It is public and static so QtBindingsTest
     * can register decoders the same way.
     */
    public static void addDecoder(String name, String mime, int maxWidth, int maxHeight, int profile) {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = profile;
        level.level = CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, maxWidth, maxHeight))
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
    }

    /**
     * Matches on the name only and invokes the first declared method with that name, so parameter
     * types are not checked. Primitive arguments are autoboxed, and an exception thrown by the
     * method arrives wrapped in InvocationTargetException.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : VideoSurfaceView.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(view, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void initCodecDecodesAndExitControlReleases() throws Exception {
        addDecoder("avc.hd", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        assertEquals(true, call("InitCodec", (Object) AVC_1080));
        assertEquals("avc.hd", view.selectedCodec.getName());
        assertTrue(view.isStart);
        AppRun.idle(0);
        // Idling runs the work that InitCodec posted to the main thread, which changes the bar
        // behaviour and starts KeepAliveService.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, sdl.getWindow().getInsetsController().getSystemBarsBehavior());
        assertEquals(KeepAliveService.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());

        assertEquals(true, call("PostData", new byte[16], 16));
        // A 16-byte unit is accepted but a 600-byte one is refused, so only one input reaches the
        // decoder. FrameGet then reports the format change first and output index 0 after it.
        assertEquals(false, call("PostData", new byte[600], 600));
        assertEquals(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, call("FrameGet"));
        assertEquals(0, call("FrameGet"));
        call("FrameRender", 0);
        call("PostData", new byte[16], 16);
        int index = (int) call("FrameGet");
        assertTrue(index > 0);
        call("FrameFree", index);

        // Once the decoder is released, stop command 0 fails, FrameGet returns -3 and input is
        // refused.
        assertEquals(true, call("ExitControl"));
        assertFalse(view.isStart);
        assertEquals(KeepAliveService.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(view.handleDecoderCommand(0));
        assertEquals(-3, call("FrameGet"));
        assertEquals(false, call("PostData", new byte[16], 16));
    }

    @Test
    public void probableSafeSearchSkipsTooSmallOtherProfileAndBlacklisted() throws Exception {
        addDecoder("avc.small", AVC, 640, 480, CodecProfileLevel.AVCProfileHigh);
        addDecoder("avc.baseline", AVC, 1920, 1088, CodecProfileLevel.AVCProfileBaseline);
        addDecoder("avc.hd", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        addDecoder("avc.hd2", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        // avc.small is under 1920x1080 and avc.baseline has the wrong profile, so the search
        // settles on the first decoder that fits, avc.hd.
        assertEquals(true, call("InitCodec", (Object) AVC_1080));
        assertEquals("avc.hd", view.selectedCodec.getName());

        // The blacklist is static and persists. A fresh CodecConfig lookup skips avc.hd and takes
        // avc.hd2, and because a match is found, brute search stays off.
        MediaCodecHelper.blacklistedCodecName.add("avc.hd");
        assertEquals("avc.hd2", new CodecConfig(AVC_1080).initMediaCodecInfo().getName());
        assertFalse(MediaCodecHelper.forceDecoderBruteSearch);
    }

    @Test
    public void avcMissTurnsOnBruteSearchHevcMissDoesNot() throws Exception {
        addDecoder("hevc.small", HEVC, 640, 480, CodecProfileLevel.HEVCProfileMain);
        addDecoder("avc.small", AVC, 640, 480, CodecProfileLevel.AVCProfileHigh);
        // hevc.small tops out at 640x480, so an HEVC 1920x1080 request fails, and the HEVC miss
        // does not turn on brute search. A 640x480 request then fits.
        assertEquals(false, call("InitCodec", (Object) new int[] {1920, 1080, 60, 8000, 0, 1, 0}));
        assertFalse(MediaCodecHelper.forceDecoderBruteSearch);
        assertEquals(true, call("InitCodec", (Object) new int[] {640, 480, 30, 8000, 0, 1, 0}));
        assertEquals("hevc.small", view.selectedCodec.getName());

        // The AVC miss turns brute search on, which accepts avc.small despite its size. Because a
        // decoder is found, no toast is shown.
        assertEquals(true, call("InitCodec", (Object) AVC_1080));
        assertTrue(MediaCodecHelper.forceDecoderBruteSearch);
        assertEquals("avc.small", view.selectedCodec.getName());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Counts the decoders that are created and not yet released. */
    @Implements(MediaCodec.class)
    public static class CountingMediaCodec extends ShadowMediaCodec {
        /**
         * This static counter is reset to 0 by the test that reads it. Construction adds one and
         * native_release takes one away.
         */
        static int live;

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            live++;
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected void native_release() {
            live--;
        }
    }

    @Test
    @Config(shadows = CountingMediaCodec.class)
    public void initCodecOnASurfaceThatStaysInvalidFailsAndReleasesEveryTry() throws Exception {
        addDecoder("avc.hd", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        Surface shown = new Surface(new SurfaceTexture(0));
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return shown;
            }
        });
        // The surface is released before InitCodec, so every configure attempt fails. A live count
        // of 0 proves that each decoder created along the way was released.
        shown.release();
        CountingMediaCodec.live = 0;
        assertEquals(false, call("InitCodec", (Object) AVC_1080));
        assertFalse(view.isStart);
        assertEquals(0, CountingMediaCodec.live);
    }

    @Test
    public void avcSizeWithNoDecoderToastsOnce() throws Exception {
        // No decoder is registered, so both calls fail, yet idling shows only one toast, which
        // names the requested resolution.
        assertEquals(false, call("InitCodec", (Object) AVC_1080));
        assertEquals(false, call("InitCodec", (Object) AVC_1080));
        AppRun.idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("用户手机不支持1920x1080分辨率", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surfaceLifecycleStopsAndRestartsDecoder() throws Exception {
        addDecoder("avc.hd", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        call("InitCodec", (Object) AVC_1080);
        // Destroying the surface stops the decoder and input is refused; a new surface restarts it
        // with the same configuration.
        view.surfaceDestroyed(holder);
        assertFalse(view.isStart);
        assertEquals(false, call("PostData", new byte[16], 16));
        view.surfaceCreated(holder);
        assertTrue(view.isStart);
        assertEquals(true, call("PostData", new byte[16], 16));

        // Command 0 stops the decoder, 2 restarts it and 1 releases it, while an unknown command
        // such as 7 returns false.
        assertTrue(view.handleDecoderCommand(0));
        assertFalse(view.isStart);
        assertTrue(view.handleDecoderCommand(2));
        assertTrue(view.isStart);
        assertFalse(view.handleDecoderCommand(7));
        assertTrue(view.handleDecoderCommand(1));
        // No decoder now: release counts as done, stop and restart fail.
        assertTrue(view.handleDecoderCommand(1));
        assertFalse(view.handleDecoderCommand(0));
        assertFalse(view.handleDecoderCommand(2));
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void applyUiChangePlacesViewAndApplyAnimateResizesIt() throws Exception {
        addDecoder("avc.hd", AVC, 1920, 1088, CodecProfileLevel.AVCProfileHigh);
        call("InitCodec", (Object) AVC_1080);
        // The qualifiers give a density of 2 on a 400x600 dp screen, which is 800x1200 px. So 10,
        // 20.5, 100 and 50 become left 20, top 41, width 200 and height 100. The right margin is
        // 800 - (20 + 200) = 580 and the bottom margin is 1200 - (41 + 100) = 1059. ApplyUIChange
        // returns the very array it was given.
        float[] rect = {10f, 20.5f, 100f, 50f};
        assertTrue(rect == view.ApplyUIChange(rect, 1f));
        AppRun.idle(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(20, params.leftMargin);
        assertEquals(41, params.topMargin);
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(800 - 220, params.rightMargin);
        assertEquals(1200 - 141, params.bottomMargin);

        // After ApplyAnimate and 500 ms of idling, the view ends at 300x150 px with the left
        // margin unchanged at 20.
        view.ApplyUIChange(new float[] {10f, 20f, 150f, 75f}, 2f);
        view.ApplyAnimate();
        AppRun.idle(500);
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(150, params.height);
        assertEquals(20, params.leftMargin);
    }
}
