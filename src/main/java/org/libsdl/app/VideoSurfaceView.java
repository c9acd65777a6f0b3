/*
 * Hosts a hardware video decoder on a SurfaceView, with MediaCodec output rendered straight onto
 * the view's Surface. The surface callbacks drive the codec through handleDecoderCommand, which
 * every path shares: surfaceCreated reconfigures and restarts an existing decoder, and
 * surfaceDestroyed stops it. InitCodec can only run once the surface exists; it builds the format
 * from a CodecConfig and retries codec selection, adding codecs that throw to a shared blacklist.
 * After that, PostData feeds compressed input, FrameGet dequeues output indices, and FrameRender
 * or FrameFree hands each index back with or without display. ApplyUIChange places and scales the
 * view, and ExitControl tears the session down.
 */
package org.libsdl.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SDLActivity activity;
    private SurfaceHolder holder;
    /**
     * The single codec instance; internalInitCodec replaces it, and command 1 of
     * handleDecoderCommand releases it and sets it to null.
     */
    private MediaCodec decoder;
    private Surface surface;
    /**
     * Built once per InitCodec and kept so command 2 can reconfigure the decoder after the surface
     * is recreated.
     */
    private MediaFormat mediaFormat;
    /**
     * Set by InitCodec and cleared by ExitControl; supplies the frame rate in surfaceCreated and
     * the aspect ratio for RectUtils.
     */
    private CodecConfig config;

    /**
     * True only between a successful decoder.start() and the next stop; PostData, FrameGet,
     * FrameRender and FrameFree do nothing while it is false.
     */
    public boolean isStart = false;
    /**
     * True from a surfaceCreated with a valid surface until surfaceDestroyed; InitCodec,
     * ApplyLayout and ApplyAnimate require it.
     */
    private boolean isCreated = false;
    
    /**
     * Created lazily with rectUtils in the first ApplyUIChange; ApplyLayout and ApplyAnimate
     * mutate this one object in place.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Set to null by ExitControl so the next ApplyUIChange rebuilds it with the new config's
     * aspect ratio.
     */
    private RectUtils rectUtils;
    
    // SurfaceControl related fields
    public SurfaceControl surfaceControl;
    public SurfaceControl.Transaction tx;
    public MediaCodecInfo selectedCodec;

    public VideoSurfaceView(SDLActivity activity, MediaCodec decoder) {
        super(activity);
        this.activity = activity;
        this.decoder = decoder;
        this.holder = getHolder();
        this.surface = holder.getSurface();
        // Initialize SurfaceControl related fields for Android 10+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // surfaceCreated reads these again, and surfaceDestroyed sets them to null.
            this.surfaceControl = getSurfaceControl();
            this.tx = new SurfaceControl.Transaction();
        }
        holder.addCallback(this);
    }

    /**
     * Paints the Surface opaque black once through a temporary EGL display, context and window
     * surface, then tears all of them down again. The EGL window surface is destroyed before
     * returning because a Surface accepts only one producer at a time.
     */
    private void clearSurface(Surface surface) {
        if (surface == null || !surface.isValid()) {
            Log.e("J-VSV", "clearSurface 失败");
            return;
        }

        android.opengl.EGLDisplay eglDisplay = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        android.opengl.EGL14.eglInitialize(eglDisplay, version, 0, version, 1);

        int[] attribList = {
            android.opengl.EGL14.EGL_RED_SIZE,   8,
            android.opengl.EGL14.EGL_GREEN_SIZE, 8,
            android.opengl.EGL14.EGL_BLUE_SIZE,  8,
            android.opengl.EGL14.EGL_ALPHA_SIZE, 8,
            android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
            android.opengl.EGL14.EGL_NONE, 0,
            android.opengl.EGL14.EGL_NONE
        };
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is kept, because the output array has length 1.
        android.opengl.EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);

        final android.opengl.EGLConfig eglConfig = configs[0];
        android.opengl.EGLContext eglContext = android.opengl.EGL14.eglCreateContext(eglDisplay, eglConfig,
                android.opengl.EGL14.EGL_NO_CONTEXT,
                new int[]{ android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, android.opengl.EGL14.EGL_NONE },
                0);
        android.opengl.EGLSurface eglSurface = android.opengl.EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                new int[]{ android.opengl.EGL14.EGL_NONE },
                0);

        // Binding the context to the window surface makes the following GL clear and the swap
        // target this Surface.
        android.opengl.EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        android.opengl.GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);

        android.opengl.EGL14.eglSwapBuffers(eglDisplay, eglSurface);

        // 释放 EGL 资源
        android.opengl.EGL14.eglDestroySurface(eglDisplay, eglSurface);
        // The context is unbound before it is destroyed.
        android.opengl.EGL14.eglMakeCurrent(eglDisplay, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
        android.opengl.EGL14.eglDestroyContext(eglDisplay, eglContext);
        android.opengl.EGL14.eglTerminate(eglDisplay);

        Log.i("J-VSV", "clearSurface 成功");
    }

    /**
     * Returns true on success. Every call first stops a running decoder; command 0 only stops,
     * command 1 also releases the decoder and sets it to null, and command 2 reconfigures it
     * against the holder's current Surface and starts it. With no decoder, only command 1
     * succeeds, since there is nothing to release. Example: command 2 with an invalid surface
     * returns false and leaves the decoder stopped but not released.
     */
    public boolean handleDecoderCommand(int cmd) {
        if (decoder != null) {
            try {
                if (isStart) {
                    // The flag is cleared before stop(), so it stays false even if stop() throws.
                    isStart = false;
                    decoder.stop();
                }
                if (cmd == 0) {
                    return true;
                }
                if (cmd == 1) {
                    decoder.release();
                    decoder = null;
                    return true;
                }
                if (cmd == 2) {
                    // Re-read because the holder may hand out a different Surface after it has
                    // been recreated.
                    surface = holder.getSurface();
                    if (surface != null && surface.isValid()) {
                        // stop() returns the codec to its uninitialized state, which is what lets
                        // configure() run on it again.
                        decoder.configure(mediaFormat, surface, null, 0);
                        decoder.start();
                        isStart = true;
                        return true;
                    }
                    Log.e("J-VSV", "handleDecoderCommand = " + cmd + " : surface为null");
                    return false;
                }
            } catch (Exception e) {
                Log.e("J-VSV", "handleDecoderCommand = " + cmd + " : " + e.getMessage());
                return false;
            }
        }
        // Reached when there is no decoder, or when the command is not 0, 1 or 2.
        isStart = false;
        if (cmd == 1) { return true; }
        Log.e("J-VSV", "handleDecoderCommand = " + cmd + " : 解码器为null");
        return false;
    }

    @Override // 当 UI surface创建完成时，标记为准备好接收数据
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        this.surface = holder.getSurface();
        
        // Initialize SurfaceControl related fields for Android 10+ when surface is created
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.surfaceControl = getSurfaceControl();
            this.tx = new SurfaceControl.Transaction();
        }
        
        if (surface != null && surface.isValid()) {
            if (config != null) {
                // The frame-rate hint is applied only when a config exists, that is after
                // InitCodec; on S and later it allows even a non-seamless display mode switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    surface.setFrameRate(config.fps, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE, Surface.CHANGE_FRAME_RATE_ALWAYS);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    surface.setFrameRate(config.fps, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
                }
            }
            // A decoder that already exists here means the surface was recreated mid-session, so
            // command 2 reattaches it to the new Surface.
            if (decoder != null) {
                handleDecoderCommand(2);
            }
            // Set only when the surface is valid, so InitCodec keeps refusing until a usable
            // surface exists.
            isCreated = true;
            Log.i("J-VSV", "Surface Created");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("J-VSV", "Surface Changed: width=" + width + ", height=" + height);
    }

    @Override // 确保在 surface 销毁前停止 MediaCodec
    public void surfaceDestroyed(SurfaceHolder holder) {
        isCreated = false;
        // Stopping instead of releasing keeps the decoder and mediaFormat alive, so surfaceCreated
        // can restart them with command 2.
        handleDecoderCommand(0);
        surface = null;
        // Clear SurfaceControl related fields for Android 10+ when surface is destroyed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.surfaceControl = null;
            this.tx = null;
        }
        Log.i("J-VSV", "Surface Destroyed");
    }

    /**
     * Converts dxRect through rectUtils.updatePxFromDx into pxRect and moves the view there. The
     * first call builds RectUtils from the real display metrics, the density and the video aspect
     * config.width/config.height, for example 1920/1080 ≈ 1.78. A scale of 1 sets a new baseline
     * and lays the view out; on Android 10 and later, other scales are applied as SurfaceControl
     * transactions without a relayout. The method returns dxRect unchanged.
     */
    public float[] ApplyUIChange(float[] dxRect,float scale) {
        if(rectUtils==null){
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
            rectUtils = new RectUtils(dm,activity.getResources().getDisplayMetrics().density,(float)config.width/(float) config.height,1f,dxRect);
            params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rectUtils.scale=scale;
        rectUtils.dxRect=dxRect;
        rectUtils.updatePxFromDx(dxRect);
        if(scale==1f){  // 此时重置rect中心点坐标
            rectUtils.dxInit=dxRect;
            rectUtils.pxInit=rectUtils.pxRect;
            ApplyLayout(rectUtils.pxInit);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// 处理 Android 13（TIRAMISU）及更新版本
            if (surfaceControl != null && tx != null) {
                // On Android 13 and later, the surface is scaled about its origin and moved to
                // pxRect's top-left corner.
                tx.setScale(surfaceControl, scale, scale)
                        .setPosition(surfaceControl, rectUtils.pxRect[0], rectUtils.pxRect[1])
                        .apply();
            }
        } else if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// 处理 Android 10（Q）到 Android 12
            if (surfaceControl != null && tx != null) {
                // setGeometry maps the baseline size onto the target rectangle. For example, with
                // pxInit 1080x608 and pxRect (100, 50, 540, 304), the surface is halved and drawn
                // at (100, 50). The third and fourth entries are width and height, so the right
                // edge is pxRect[0] + pxRect[2].
                tx.setGeometry(
                        surfaceControl,
                        new Rect(0, 0, rectUtils.pxInit[2], rectUtils.pxInit[3]),  // 原始预设
                        new Rect(rectUtils.pxRect[0], rectUtils.pxRect[1], rectUtils.pxRect[0] + rectUtils.pxRect[2], rectUtils.pxRect[1] + rectUtils.pxRect[3]),  // 目标视频区域
                        Surface.ROTATION_0
                ).apply();
            }
        }
        else {
            // Below Android 10, only layout params can move the view, so the scale takes effect
            // only through pxRect's size.
            ApplyLayout(rectUtils.pxRect);
        }
        return dxRect;
    }

    /**
     * Grows or shrinks params from its current size to pxRect's width and height over 100 ms on
     * the UI thread; margins are left untouched. params and rectUtils come from an earlier
     * ApplyUIChange.
     */
    public void ApplyAnimate() {
        try{
            if(isCreated){
                // The start size is captured before posting, so the animation starts from the size
                // at the moment of the call.
                final int startWidth = params.width;
                final int startHeight = params.height;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                        animator.setDuration(100);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (float) animation.getAnimatedValue();
                                // Linear blend under the eased fraction; for example, start 1000,
                                // target 500 and fraction 0.5 give 750.
                                int currentWidth = startWidth + (int)((rectUtils.pxRect[2] - startWidth) * fraction);
                                int currentHeight = startHeight + (int)((rectUtils.pxRect[3] - startHeight) * fraction);
                                params.width = currentWidth;
                                params.height = currentHeight;
                                setLayoutParams(params);
                            }
                        });
                        animator.start();
                    }
                });
            }
        }
        catch(Exception e){
            Log.e("J-VSV", "AnimateChange 失败，exception",e);
        }
    }

    /**
     * rect holds left, top, width and height in pixels. The right and bottom margins are the
     * parent extent minus the rectangle's far edge; for example, pxPwidth 2400 with left 100 and
     * width 1800 gives a right margin of 500. The margins are filled on the caller's thread, while
     * setLayoutParams is posted because view changes must happen on the UI thread.
     */
    public void ApplyLayout(int[] rect) {
        try{
            if(isCreated){
                params.leftMargin = rect[0];
                params.topMargin = rect[1];
                params.width = rect[2];
                params.height = rect[3];
                params.rightMargin =  (int)rectUtils.pxPwidth - (rect[0] + rect[2]);
                params.bottomMargin =  (int)rectUtils.pxPheight - (rect[1] + rect[3]);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setLayoutParams(params);
                        requestLayout();
                    }
                });
            }
        }
        catch(Exception e){
            Log.e("J-VSV", "ApplyUIThread 失败，exception",e);
        }
    }

    /**
     * Parses configArray into a CodecConfig and tries up to 50 times to start a decoder. A result
     * of 0 stops the loop with success, 1 means no usable codec and fails at once, and 2 releases
     * that try's decoder and tries again. The shared blacklist is cleared first, so codecs that
     * failed in an earlier session are considered again.
     */
    private boolean InitCodec(int[] configArray) {
        if(!isCreated){
            Log.e("J-VSV", "InitCodec 失败, SurfaceView 未准备");
            return false;
        }
        int res = 2;
        int maxtry = 50;
        MediaCodecHelper.blacklistedCodecName.clear();
        config = new CodecConfig(configArray);
        try {
            // Releases any decoder from an earlier session before the format is rebuilt.
            handleDecoderCommand(1);
            mediaFormat = config.initMediaFormat();
            for (int i = 0; res == 2 && i < maxtry; i++) {
                Log.i("J-VSV","第 " + i + " 轮 try");
                res = internalInitCodec();
                if (res == 0) {
                    break; // 成功后跳出循环
                }
                if (res == 1) {
                    handleDecoderCommand(1);
                    if (selectedCodec == null) {
                        // activity.ToastRes latches, so the unsupported-resolution toast is shown
                        // only once.
                        if(config.mimeType=="video/avc" && !activity.ToastRes){
                            activity.ToastRes=true;
                            SDLActivity.showToast(String.format("用户手机不支持%dx%d分辨率", config.width, config.height),0,80,0,0);
                        }
                        Log.e("J-VSV", "InitCodec 失败: 未找到" + config.mimeType +  "[" + config.width + "x" + config.height + "]" + "解码方案");
                    }
                    return false;
                }
                // res is 2: release this try's decoder before the next try creates another.
                handleDecoderCommand(1);
            }
            // Reached only when all 50 tries returned 2.
            if (res != 0) {
                Log.e("J-VSV", "InitCodec 失败: " + maxtry + " 次尝试后解码器仍未启动");
                return false;
            }
            activity.autoShowSystemBars();
            activity.setKeepAliveService(true);
            Log.i("J-VSV", "InitCodec 成功"+", Decoder="+selectedCodec.getName()+", W="+config.width+", H="+config.height);
            return true;
        } catch (Exception e) {
            // After any exception, the decoder is released, so no half-configured codec is left
            // behind.
            handleDecoderCommand(1);
            Log.e("J-VSV", "Decoder="+(selectedCodec!=null ? selectedCodec.getName() : "null")+
                    ", W="+config.width+", H="+config.height+"\nInitCodec 失败: " + e
                            + "\n" + activity.getMaxDisplayMode());
            return false;
        }
    }

    /**
     * Returns 0 when the decoder started, 1 when no codec could be picked, and 2 for a failure
     * worth retrying. A retry is worth it when the surface is invalid or when create, configure or
     * start threw. A codec that threw is added to MediaCodecHelper.blacklistedCodecName once; its
     * name is not added again.
     */
    private int internalInitCodec() {
        try {
            selectedCodec = config.initMediaCodecInfo();
            if (selectedCodec == null || selectedCodec.getName() == null) {
                return 1;
            }
            // This replaces the decoder field; InitCodec released any earlier decoder, including
            // the one from a failed try, beforehand.
            decoder = MediaCodec.createByCodecName(selectedCodec.getName());
            if(decoder==null){
                throw new Exception("createByCodecName失败");
            }
            // An invalid surface returns 2 without blacklisting; InitCodec's loop releases the
            // decoder created here.
            if (surface != null && surface.isValid()) {
                decoder.configure(mediaFormat,surface, null, 0);
                // The scaling mode is set after configure() and applies to output rendered to the
                // surface.
                decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                decoder.start();
                isStart = true;
                return 0;
            }
            else{
                return 2;
            }
        } catch (Exception e) {
            if(selectedCodec==null||selectedCodec.getName()==null){
                return 1;
            }
            else if(selectedCodec != null && !MediaCodecHelper.blacklistedCodecName.contains(selectedCodec.getName())) {
                MediaCodecHelper.blacklistedCodecName.add(selectedCodec.getName());
                Log.e("J-VSV", "已将解码器加入黑名单: " + selectedCodec.getName());
                activity.getMaxDisplayMode();
            }
            return 2;
        }
    }


    /**
     * Fixes the holder's buffer size to the visible video size. Crop bounds are inclusive, so crop
     * left 0 and right 1919 give a width of 1920.
     */
    private void updateSurfaceFixedSize() {
        if (mediaFormat == null) {
            return;
        }
        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

        if (mediaFormat.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            int cropLeft = mediaFormat.getInteger(MediaFormat.KEY_CROP_LEFT);
            int cropTop = mediaFormat.getInteger(MediaFormat.KEY_CROP_TOP);
            int cropRight = mediaFormat.getInteger(MediaFormat.KEY_CROP_RIGHT);
            int cropBottom = mediaFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM);
            width = (cropRight - cropLeft) + 1;
            height = (cropBottom - cropTop) + 1;
        }

        // 避免surface失效
        final int fixedWidth = width;
        final int fixedHeight = height;
        // Runs on the UI thread; the surface is checked again there because it may have been
        // destroyed in the meantime.
        activity.runOnUiThread(() -> {
            if (surface != null && surface.isValid()) {
                holder.setFixedSize(fixedWidth, fixedHeight);
                Log.i("J-VSV", "updateSurfaceFixedSize: set to " + fixedWidth + "x" + fixedHeight);
            } else {
                Log.w("J-VSV", "updateSurfaceFixedSize: surface not valid");
            }
        });
    }

    /**
     * Waits up to 10 ms for a free input buffer and copies size bytes into it. It returns false
     * when the decoder is not started, no buffer is free or the buffer is too small, and the
     * caller may retry. The timestamp is System.nanoTime() in microseconds, which is monotonic,
     * and no flags are set.
     */
    private boolean PostData(byte[] data, int size) {
        if (!isCreated || !isStart) {
            return false;
        }
        try {
            int inputBufferIndex = decoder.dequeueInputBuffer(10000);
            if (inputBufferIndex >= 0) { // 获取输入缓冲区
                ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                if (inputBuffer != null) {
                    // clear() resets the position to 0, so put() writes from the start of the
                    // buffer.
                    inputBuffer.clear();
                    if (inputBuffer.capacity() >= size) {
                        inputBuffer.put(data, 0, size);
                        inputBuffer.limit(size);
                        decoder.queueInputBuffer(inputBufferIndex, 0, size, System.nanoTime() / 1000, 0);
                        return true;
                    } else {
                        Log.e("J-VSV", "PostData 失败，输入缓冲区容量不足，容量: " + inputBuffer.capacity() + ", 需要: " + size);
                        return false;
                    }
                } else {
                    Log.e("J-VSV", "PostData 失败，获取到的 inputBuffer 为 null");
                    return false;
                }
            } else {
                Log.i("J-VSV", "PostData 失败，解码器没有可用的输入缓冲区");
                return false;
            }
        } catch (Exception e) {
            Log.e("J-VSV", "PostData 失败，ErrorCode:", e);
            return false;
        }
    }

    /**
     * Waits up to 50 ms for decoded output. An index of 0 or more is a frame that the caller must
     * later pass to FrameRender or FrameFree. Other negative MediaCodec codes pass through
     * unchanged; -3 is returned when not started and -4 when dequeuing threw.
     */
    private int FrameGet() {
        if (!isCreated || !isStart) {
            return -3;
        }
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int dequeuedOutputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 50000);
            if (dequeuedOutputBufferIndex < 0) {
                if (dequeuedOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i("J-VSV", "FrameGet，输出格式已更改");
                } else if (dequeuedOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i("J-VSV", "FrameGet，当前无可用输出缓冲区");
                }
            }
            return dequeuedOutputBufferIndex;
        } catch (Exception e) {
            Log.e("J-VSV", "FrameGet 失败，ErrorCode:", e);
            return -4;
        }
    }

    /**
     * Releasing with render set to true queues the frame for display on the surface. Recoverable
     * or transient codec errors are logged as warnings only.
     */
    private void FrameRender(int renderIndex) {
        if (!isCreated || !isStart) {
            return;
        }
        try {
            decoder.releaseOutputBuffer(renderIndex, true);
        } catch (MediaCodec.CodecException e) {
            int errorCode = e.getErrorCode();
            String diagnosticInfo = e.getDiagnosticInfo();
            if (e.isRecoverable() || e.isTransient()) {
                Log.w("J-VSV", "FrameRender 异常, errorCode=" + errorCode + ", info=" + diagnosticInfo);
            } else {
                Log.e("J-VSV", "FrameRender 失败, ErrorCode:", e);
            }
        }
    }

    /**
     * Returns the output buffer to the codec without displaying its frame.
     */
    private void FrameFree(int freeIndex) {
        if (!isCreated || !isStart) return;
        try {
            decoder.releaseOutputBuffer(freeIndex, false);
        } catch (Exception e) {
            Log.e("J-VSV", "FrameFree 失败，ErrorCode:", e);
        }
    }

    /**
     * Ends the session: clears config and rectUtils so the next session rebuilds them, and
     * releases the decoder. It also succeeds when no decoder exists, because command 1 then
     * returns true.
     */
    private boolean ExitControl() {
        activity.setKeepAliveService(false);
        activity.setThemeMode();
        rectUtils=null;
        config=null;
        if(handleDecoderCommand(1)){
            Log.i("J-VSV", "ExitControl 成功");
            return true;
        }
        else{
            Log.e("J-VSV", "ExitControl 失败");
            return false;
        }
    }
}
