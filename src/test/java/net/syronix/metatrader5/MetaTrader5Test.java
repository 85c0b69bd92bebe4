package net.syronix.metatrader5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.ui.LoadErrorActivity;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.Logger2;

@RunWith(RobolectricTestRunner.class)
public class MetaTrader5Test {
    @After
    public void tearDown() {
        StartApp.close();
        NativeCore.reset();
        Logger2.setLoadError(null);
    }

    @Test
    public void aLibraryThatFailsToLoadShowsTheErrorScreenAtTheStart() {
        assertTrue(MetaTrader5.isNativeLoaded());
        assertFalse(Logger2.hasFailed());

        NativeCore.loadError = "dlopen failed: library not found";
        assertFalse(MetaTrader5.loadNative());
        assertTrue(Logger2.hasFailed());

        Activity activity = StartApp.launch();
        assertTrue(activity instanceof LoadErrorActivity);
        assertTrue(StartApp.texts(activity.findViewById(R.id.label)).get(0).contains("dlopen failed"));
    }
}
