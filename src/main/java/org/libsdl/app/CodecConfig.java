/*
 * Turns a seven-integer configuration array into decoder settings for Android's MediaCodec. The
 * constructor unpacks the array into fields, initMediaFormat builds a MediaFormat from them that
 * targets Surface output, and initMediaCodecInfo picks a decoder through MediaCodecHelper.
 * MediaCodecHelper's static forceDecoderBruteSearch flag is shared by every instance, so one
 * instance's search can change how later instances search.
 */
package org.libsdl.app;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

public class CodecConfig {
    public int width;
    public int height;
    public int fps;
    public int kbrate;
    public int colorFormat;
    public int colorRange;
    public String mimeType = "video/hevc";
    /**
     * Layout by index: 0 width, 1 height, 2 fps, 3 kbrate, 4 colorRange, 5 codec selector, 6
     * colorFormat. The array needs at least seven entries, or the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] configArray;
    private MediaCodecInfo selectedCodec;

    public CodecConfig(int[] configArray) {
        this.configArray = configArray;
        this.width = configArray[0];
        this.height = configArray[1];
        this.fps = configArray[2];
        this.kbrate = configArray[3];
        this.colorRange = configArray[4];
        this.colorFormat = configArray[6];

        // Selector 0 gives AVC and 1 gives HEVC; any other value leaves the field's initial HEVC
        // in place.
        switch (configArray[5]) {
            case 0:
                this.mimeType = "video/avc";
                break;
            case 1:
                this.mimeType = "video/hevc";
                break;
        }
    }

    public MediaFormat initMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // colorRange sets range and standard together: 1 is full BT.601, 2 limited BT.709, 3 full
        // BT.709, and 0 or any unknown value limited BT.601. For example, colorRange 2 with a
        // 1920x1080 stream yields a limited-range BT.709 format.
        switch (this.colorRange) {
            case 1:
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT601_NTSC);
                break;
            case 2:
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED);
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
                break;
            case 3:
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
                break;
            case 0:
            default:
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED);
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT601_NTSC);
                break;
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);

        return format;
    }

    public MediaCodecInfo initMediaCodecInfo() {
        // A miss on AVC sets the shared flag, so from then on every call, for either codec, skips
        // findProbableSafeDecoder and goes straight to findDecoder. An HEVC miss does not set the
        // flag, and the call returns null.
        if (!MediaCodecHelper.forceDecoderBruteSearch) {
            if (mimeType.equals("video/avc")) {
                selectedCodec = MediaCodecHelper.findProbableSafeDecoder(mimeType, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, this);
            } else if (mimeType.equals("video/hevc")) {
                selectedCodec = MediaCodecHelper.findProbableSafeDecoder(mimeType, -1, this);
            }
            if (selectedCodec == null && mimeType.equals("video/avc")) {
                Log.i("J-VSV", "开启暴力枚举解码器!!!");
                MediaCodecHelper.forceDecoderBruteSearch = true;
            }
        }

        if (MediaCodecHelper.forceDecoderBruteSearch) {
            selectedCodec = MediaCodecHelper.findDecoder(mimeType);
        }

        return selectedCodec;
    }
}
