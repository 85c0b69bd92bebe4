/*
 * Changes the app's language through the settings' language list and checks the window's texts
 * afterwards. Picking a different language recreates the window, so after each pick the window is
 * read again from AppScreens.shown().
 */
package net.syronix.metatrader5.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.channels.LanguageListFragment;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {
    @Before
    public void setUp() {
        // Following must start before StartApp.launch, or the first window would never be
        // recorded.
        AppScreens.follow();
    }

    /** Opens the language list from the settings and taps the language of that title. */
    private static void pick(String title) {
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        AppScreens.tap(SettingsFragment.SCREEN_LANGUAGE);
        LanguageListFragment list = (LanguageListFragment) DemoLogin.screen(AppScreens.shown());
        RecyclerView rows = list.requireView().findViewById(R.id.list);
        int position = 0;
        // RecyclerView binds holders only for rows it has laid out. The loop scrolls one position
        // further and idles before reading the next holder. A title not in the list therefore ends
        // in a null holder and fails.
        while (!((TextView) rows.findViewHolderForAdapterPosition(position).itemView).getText().toString().equals(title)) {
            position++;
            rows.scrollToPosition(position);
            DemoLogin.idle();
        }
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        DemoLogin.idle();
    }

    @Test
    public void pickingALanguageShowsTheAppInIt() {
        StartApp.launch();
        pick("Deutsch");

        Activity window = AppScreens.shown();
        // The German bottom bar text is read from the window shown after the pick, which proves
        // the new window took the language.
        assertTrue(AppScreens.texts(window.findViewById(R.id.bottom_bar)).contains("Kurse"));
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        assertTrue(AppScreens.texts(window.findViewById(R.id.tool_bar)).contains("Einstellungen"));
        assertEquals("Deutsch", AppScreens.hint(AppScreens.row(SettingsFragment.SCREEN_LANGUAGE)));
    }

    @Test
    public void theListHoldsTheLanguagesTheAppHasTextsFor() {
        StartApp.launch();
        AppScreens.open(R.id.nav_settings, SettingsFragment.class);
        AppScreens.tap(SettingsFragment.SCREEN_LANGUAGE);
        View rows = DemoLogin.screen(AppScreens.shown()).requireView().findViewById(R.id.list);
        // The list holds Device default and one entry for each language with texts, here German
        // and English.
        assertEquals(Arrays.asList("Device default", "Deutsch", "English"), AppScreens.texts(rows));
    }

    @Test
    public void theSameLanguageKeepsTheWindowAndTheDeviceDefaultReturnsToTheDevicesLanguage() {
        StartApp.launch();
        pick("Deutsch");
        Activity window = AppScreens.shown();
        pick("Deutsch");
        // Picking the language already in use must keep the very same activity.
        assertSame(window, AppScreens.shown());

        pick("Device default");
        // Device default is stored as an empty "UI.Language". The German window is destroyed, and
        // the one that replaces it shows English again.
        assertEquals("", Settings.getString("UI.Language", null));
        assertTrue(window.isDestroyed());
        assertTrue(AppScreens.texts(AppScreens.shown().findViewById(R.id.bottom_bar)).contains("Quotes"));
    }
}
