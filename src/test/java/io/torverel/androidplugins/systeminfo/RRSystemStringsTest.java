/*
 * Checks that RRSystemStrings chooses its string table from the JVM default locale on each call,
 * returning English text for languages it lacks and an empty string for unknown keys.
 */
package io.torverel.androidplugins.systeminfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RRSystemStringsTest {

    /**
     * Captured at construction and restored after each test, because Locale.setDefault changes the
     * locale for the whole JVM.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void keysFollowTheDeviceLanguage() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Speicherberechtigung", RRSystemStrings.GetKey("permission_title_storage"));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("设置", RRSystemStrings.GetKey("permission_button_settings"));
        Locale.setDefault(Locale.JAPAN);
        assertEquals("同意する", RRSystemStrings.GetKey("consent_acceptBTN"));
    }

    @Test
    public void otherLanguagesFallBackToEnglishAndUnknownKeysGiveEmpty() {
        // Dutch has no table of its own, so the English text is returned.
        Locale.setDefault(new Locale("nl", "NL"));
        assertEquals("RETRY", RRSystemStrings.GetKey("permission_button_retry"));
        assertEquals("", RRSystemStrings.GetKey("permission_title_camera"));
    }
}
