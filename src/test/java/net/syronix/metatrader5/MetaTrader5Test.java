/*
 * Checks that a failed native load is recorded and sends the launch to the error screen, and that
 * this screen survives a rotation. The tearDown undoes every static flag the test touches: it
 * closes the app, resets the native stub and clears the recorded load error to null. Without that,
 * LoadError would keep marking later tests in the same process as failed.
 */
package net.syronix.metatrader5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.syronix.metatrader5.ui.LoadErrorActivity;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.LoadError;

@RunWith(RobolectricTestRunner.class)
public class MetaTrader5Test {
    @After
    public void tearDown() {
        StartApp.close();
        NativeCore.reset();
        LoadError.setLoadError(null);
    }

    @Test
    public void aLibraryThatFailsToLoadShowsTheErrorScreenAtTheStart() {
        // The baseline must hold first, so the later assertions show that the failure comes from
        // the injected message and not from leftover state.
        assertTrue(MetaTrader5.isNativeLoaded());
        assertFalse(LoadError.hasFailed());

        // Setting the stub's load error makes the next loadNative call fail, and both the false
        // return and hasFailed reflect it.
        NativeCore.loadError = "dlopen failed: library not found";
        assertFalse(MetaTrader5.loadNative());
        assertTrue(LoadError.hasFailed());

        Activity activity = StartApp.launch();
        assertTrue(activity instanceof LoadErrorActivity);
        // The error label is checked only by substring, so the native message may carry a prefix
        // or suffix.
        assertTrue(StartApp.texts(activity.findViewById(R.id.label)).get(0).contains("dlopen failed"));

        // a rotation keeps the screen: destroying it would end the process
        ActivityController<LoadErrorActivity> shown = Robolectric.buildActivity(LoadErrorActivity.class).setup();
        LoadErrorActivity screen = shown.get();
        // Copying the current configuration and changing only the orientation makes
        // configurationChange deliver a plain rotation.
        Configuration rotated = new Configuration(screen.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        shown.configurationChange(rotated);
        assertFalse(screen.isDestroyed());
        // The controller is driven to destroy so the activity does not stay alive after the test.
        shown.pause().stop().destroy();
    }
}
