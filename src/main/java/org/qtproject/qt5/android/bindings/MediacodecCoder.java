/*
 * Wraps an H.264 (AVC) MediaCodec decoder for callers that pass frames as strings. initFormat
 * builds the format, then creates, configures and starts the decoder. decode pushes one chunk in
 * with postData and pulls at most one decoded buffer back with getData, and neither call waits.
 * stop releases the codec, so a new initFormat is needed before decoding again.
 */
package org.qtproject.qt5.android.bindings;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MediacodecCoder {
    private MediaCodec codec;
    private MediaFormat format;
    /**
     * Never assigned here, so it stays 0 and each dequeue call returns at once instead of
     * blocking.
     */
    private long timeoutUs; // 超时时间，单位为微秒

    public void initFormat(int width, int height, int frameSize) {
        System.out.println("java initFormat:" + width + ":" + height + ":" + frameSize);
        format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE,48000);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 5120000);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }  catch (IOException e) {
            System.out.println("MediaCodec createDecoderByType exception:" + e.toString());
        }
        codec.configure(format, null, null, 0);
        start();
    }

    public void postData(byte[] data) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        int inputBufferIndex = codec.dequeueInputBuffer(timeoutUs);
        // When no input buffer is free, the chunk is not queued.
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            // Every chunk is queued with the same presentation time, 1000 microseconds.
            inputBuffer.put(data);
            codec.queueInputBuffer(inputBufferIndex, 0, data.length, 1000, 0);
        }
    }

    public String getData() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        System.out.println("getData outputBufferIndex:" + outputBufferIndex);
        // Negative results are status codes, such as try-again-later or format-changed, and yield
        // the empty string.
        if (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            System.out.println("getData size:" + bufferInfo.size);
            // The decoded bytes travel one char per byte, as decode's input does.
            byte[] frame = new byte[bufferInfo.size];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.get(frame);
            String result = new String(frame, StandardCharsets.ISO_8859_1);
            // The buffer goes back to the codec only after its bytes are copied out.
            codec.releaseOutputBuffer(outputBufferIndex, true);
            return result;
        }
        return "";
    }

    public String decode(String data)
    {
        System.out.println("java decode:" + data.length());
        // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so U+00FF becomes
        // 0xFF and the byte count equals data.length().
        postData(data.getBytes(StandardCharsets.ISO_8859_1));
        // The output returned need not belong to this input, since the decoder may still hold it
        // and hand back an earlier frame or nothing.
        return getData();
    }

    public void start()
    {
        codec.start();
    }

    public void stop()
    {
        codec.stop();
        codec.release();
    }

    public void printProfileAndLevels() {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo info: infos) {
            // Encoders are skipped; only decoders that list the AVC type print their profile and
            // level pairs.
            if (info.isEncoder()) continue;
            String codecTypes [] = info.getSupportedTypes();
            for (String codecType: codecTypes) {
                 if (codecType.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    for (MediaCodecInfo.CodecProfileLevel pl: capabilities.profileLevels) {
                        System.out.println("profileLevel:"+ pl.profile +":"+pl.level);
                    }
                }
            }
        }
    }

}
