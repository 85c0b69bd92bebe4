/*
 * Opens the about screen through AppScreens and checks its build label, its two link buttons and
 * the logo's long hold. setUp makes AppScreens follow the screens before each test launches. The
 * hold test runs in real time with Thread.sleep, so it takes more than six seconds.
 */
package net.syronix.metatrader5.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.settings.AppScreens;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;
import net.syronix.tools.Settings;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest extends AppTest {
    @Before
    public void setUp() {
        AppScreens.follow();
    }

    @Test
    public void aboutShowsTheBuildAndOpensItsLinksThroughTheApps() {
        Activity window = StartApp.launch();
        View about = AppScreens.open(R.id.nav_about, AboutFragment.class).requireView();
        // The build label is matched as an exact text, so any change to the label's wording fails
        // the test.
        assertTrue(AppScreens.texts(about).contains("Build: 1"));

        about.findViewById(R.id.guide_button).performClick();
        Intent guide = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https", guide.getData().getScheme());
        // Only the scheme and the path of the guide link are checked, so the host is not asserted.
        assertEquals("/en/mobile-trading/android/help", guide.getData().getPath());

        about.findViewById(R.id.rate_button).performClick();
        Intent rate = shadowOf(window).getNextStartedActivity();
        assertEquals("market://details?id=net.syronix.metatrader5", rate.getDataString());
    }

    private static void touch(View view, int action) {
        // The down and event times are both now, at coordinate 0,0 with no meta state; only the
        // action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void holdingTheLogoThreeSecondsVibratesAndAsksForTheLabelsAgainAShortTouchDoesNot() throws InterruptedException {
        Activity window = StartApp.launch();
        View logo = AppScreens.open(R.id.nav_about, AboutFragment.class).requireView().findViewById(R.id.logo);
        // A nonzero last-update value is seeded so that a reset to 0 shows the hold triggered the
        // labels request.
        Settings.setLong("WhiteLabels.LastUpdate", 5L);
        Vibrator vibrator = (Vibrator) window.getSystemService(Context.VIBRATOR_SERVICE);

        touch(logo, MotionEvent.ACTION_DOWN);
        touch(logo, MotionEvent.ACTION_UP);
        // 3.3 seconds pass after the touch has already ended, so nothing may fire: the setting
        // keeps 5 and no vibration pattern exists.
        Thread.sleep(3300);
        assertEquals(5L, Settings.getLong("WhiteLabels.LastUpdate", -1));
        assertNull(shadowOf(vibrator).getPattern());

        touch(logo, MotionEvent.ACTION_DOWN);
        // With no ACTION_UP, the same wait lets the hold fire: the timestamp drops to 0 and the
        // sixth entry of the vibration pattern is 200.
        Thread.sleep(3300);
        assertEquals(0L, Settings.getLong("WhiteLabels.LastUpdate", -1));
        assertEquals(200, shadowOf(vibrator).getPattern()[5]);
    }
}
