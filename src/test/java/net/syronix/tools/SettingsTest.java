/*
 * Checks that Settings writes each value to the app's settings shared-preferences file at once and
 * reads it back by type, and that getObject gives null instead of throwing when a key holds no
 * readable object or holds nothing.
 */
package net.syronix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void valuesAreWrittenThroughAndReadUnderEitherName() throws Exception {
        Settings.setLong("Main.LastAccount", 1234L);
        Settings.setString("Main.LastServer", "0a1b");
        Settings.setObject("Preferential.Labels", new ArrayList<>(Arrays.asList("A", "B")));

        Context context = RuntimeEnvironment.getApplication();
        // The file is read straight from disk, so the writes above must already be saved there by
        // the time each setter returns.
        File file = new File(context.getDataDir(), "shared_prefs/settings.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the long's key and the string's value are looked for in the raw XML; the list's
        // stored form is not pinned down.
        assertTrue(stored.contains("Main.LastAccount") && stored.contains("0a1b"));

        assertEquals(1234L, Settings.getLong("Main.LastAccount", 0));
        assertEquals("0a1b", Settings.getString("Main.LastServer", null));
        assertEquals(Arrays.asList("A", "B"), Settings.getObject("Preferential.Labels"));
    }

    @Test
    public void anUnreadableObjectReadsAsNull() {
        // A plain string stored under a key that getObject then reads must come back as null, not
        // as an exception.
        Settings.setString("History.Period.Entity", "not an object");
        assertNull(Settings.getObject("History.Period.Entity"));
        assertNull(Settings.getObject("Nothing.Stored"));
    }
}
