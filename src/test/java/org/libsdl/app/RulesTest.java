/*
 * Runs under Robolectric and checks three things the app relies on: the language index picked from
 * the system locale, how LocalizedStrings switches language and looks up text, and how CodecConfig
 * turns an int array into a MediaFormat. The tests that change static state set it back, because
 * LANGUAGE_CONFIG and the default LocaleList outlive a single test.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.LocaleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on: language choice and text lookup, decoder settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void systemLangIndexMapsLocales() {
        String[] tags = {"ja", "en-GB", "zh-Hant-TW", "zh-HK", "zh-Hans-CN", "zh-SG", "fr-CA", "de-DE"};
        // Each index pairs with the tag at the same position. For example, zh-Hant-TW and zh-HK
        // both expect 5, zh-Hans-CN and zh-SG both expect 0, and en-GB and de-DE both expect 1.
        int[] expected = {4, 1, 5, 5, 0, 0, 3, 1};
        // The default LocaleList is shared by the whole process, so the finally block restores it
        // even after a failed assertion.
        LocaleList before = LocaleList.getDefault();
        try {
            for (int i = 0; i < tags.length; i++) {
                LocaleList.setDefault(LocaleList.forLanguageTags(tags[i]));
                // The tag is passed as the assertion message, so a failure names the locale that
                // mapped wrong.
                assertEquals(tags[i], expected[i], LocalizedStrings.systemLangIndex());
            }
        } finally {
            LocaleList.setDefault(before);
        }
    }

    @Test
    public void setLanguageConfigAndGetFallBack() {
        // Starting from index 0, setLanguageConfig returns false when nothing changes (zh-CN here)
        // and true when the language changes. Setting zh-TW twice therefore gives true, then
        // false, and switching to de brings the index back to 0.
        LocalizedStrings.LANGUAGE_CONFIG = 0;
        assertFalse(LocalizedStrings.setLanguageConfig("zh-CN"));
        assertTrue(LocalizedStrings.setLanguageConfig("zh-TW"));
        assertEquals("支付失敗", LocalizedStrings.get(LocalizedStrings.pay_failure));
        assertFalse(LocalizedStrings.setLanguageConfig("zh-TW"));
        assertTrue(LocalizedStrings.setLanguageConfig("de"));
        assertEquals(0, LocalizedStrings.LANGUAGE_CONFIG);

        // get falls back to the first entry in two cases: when the chosen slot is empty (index 1
        // holds ""), and when the index runs past the end of the array (index 5 on a two-entry
        // array).
        LocalizedStrings.LANGUAGE_CONFIG = 1;
        assertEquals("first", LocalizedStrings.get(new String[] {"first", ""}));
        LocalizedStrings.LANGUAGE_CONFIG = 5;
        assertEquals("first", LocalizedStrings.get(new String[] {"first", "second"}));
        LocalizedStrings.LANGUAGE_CONFIG = 0;
    }

    @Test
    public void codecConfigMapsCodecAndColourRange() {
        // Each row holds a colour code, the expected range and the expected standard. Codes 0 and
        // 2 expect limited range and 1 and 3 expect full. Codes 0 and 1 expect BT.601 and 2 and 3
        // expect BT.709. The unknown code 9 expects the same result as 0.
        int[][] cases = {
                {0, MediaFormat.COLOR_RANGE_LIMITED, MediaFormat.COLOR_STANDARD_BT601_NTSC},
                {1, MediaFormat.COLOR_RANGE_FULL, MediaFormat.COLOR_STANDARD_BT601_NTSC},
                {2, MediaFormat.COLOR_RANGE_LIMITED, MediaFormat.COLOR_STANDARD_BT709},
                {3, MediaFormat.COLOR_RANGE_FULL, MediaFormat.COLOR_STANDARD_BT709},
                {9, MediaFormat.COLOR_RANGE_LIMITED, MediaFormat.COLOR_STANDARD_BT601_NTSC}};
        for (int[] c : cases) {
            // Only the fifth item changes between rows. Width 1280, height 720 and 30 fps come
            // back as KEY_MAX_HEIGHT 720 and KEY_FRAME_RATE 30.
            MediaFormat format = new CodecConfig(new int[] {1280, 720, 30, 4000, c[0], 0, 0}).initMediaFormat();
            assertEquals(c[1], format.getInteger(MediaFormat.KEY_COLOR_RANGE));
            assertEquals(c[2], format.getInteger(MediaFormat.KEY_COLOR_STANDARD));
            assertEquals("video/avc", format.getString(MediaFormat.KEY_MIME));
            assertEquals(30, format.getInteger(MediaFormat.KEY_FRAME_RATE));
            assertEquals(720, format.getInteger(MediaFormat.KEY_MAX_HEIGHT));
        }
        // A sixth item of 0 gives video/avc in the loop above, while 1 and 7 both give video/hevc.
        assertEquals("video/hevc", new CodecConfig(new int[] {1280, 720, 30, 4000, 0, 1, 0}).mimeType);
        assertEquals("video/hevc", new CodecConfig(new int[] {1280, 720, 30, 4000, 0, 7, 0}).mimeType);
    }
}
