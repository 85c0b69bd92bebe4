package net.syronix.metatrader5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.stubs.NativeCore;

import unnamed.Logger2;

@RunWith(RobolectricTestRunner.class)
public class MetaTrader5Test {
    @After
    public void tearDown() {
        NativeCore.reset();
        Logger2.setLoadError(null);
    }

    @Test
    public void aLibraryThatFailsToLoadIsRecordedForTheErrorScreen() {
        assertTrue(MetaTrader5.isNativeLoaded());
        assertFalse(Logger2.hasFailed());

        NativeCore.loadError = "dlopen failed: library not found";
        assertFalse(MetaTrader5.loadNative());
        assertTrue(Logger2.hasFailed());
        assertTrue(Logger2.getLoadError().toString().contains("dlopen failed"));
    }
}
