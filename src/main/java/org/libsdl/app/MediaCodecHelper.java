package org.libsdl.app;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video decoder from the device's regular codecs.
 */
public class MediaCodecHelper {
    /**
     * Once set, CodecConfig looks decoders up with findDecoder alone.
     */
    public static boolean forceDecoderBruteSearch = false;
    /**
     * Decoders that failed to configure or start during the current InitCodec; both finders skip
     * them.
     */
    public static final List<String> blacklistedCodecName = new ArrayList<>();

    /**
     * The first decoder for mimeType that lists requiredProfile (-1 takes any profile) and
     * supports config's width x height at config's fps, or null.
     */
    public static MediaCodecInfo findProbableSafeDecoder(String mimeType, int requiredProfile, CodecConfig config) {
        for (MediaCodecInfo info : decoders(mimeType)) {
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
            if (requiredProfile != -1 && !hasProfile(caps, requiredProfile)) {
                continue;
            }
            MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
            if (video != null && video.areSizeAndRateSupported(config.width, config.height, config.fps)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The brute search: the first decoder for mimeType, with no profile or size check, or null.
     */
    public static MediaCodecInfo findDecoder(String mimeType) {
        List<MediaCodecInfo> found = decoders(mimeType);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean hasProfile(MediaCodecInfo.CodecCapabilities caps, int profile) {
        for (MediaCodecInfo.CodecProfileLevel pl : caps.profileLevels) {
            if (pl.profile == profile) return true;
        }
        return false;
    }

    private static List<MediaCodecInfo> decoders(String mimeType) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || blacklistedCodecName.contains(info.getName())) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    found.add(info);
                    break;
                }
            }
        }
        return found;
    }
}
