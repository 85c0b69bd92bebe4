/*
 * Checks that creating the terminal pushes the stored history period and sort settings into the
 * native stub. It also checks that the terminal is counted: each getOrCreate must be matched by a
 * releaseInstance, and only the last release clears the instance and shuts the network down once,
 * after the main looper runs its posted work.
 */
package net.syronix.metatrader5.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.stubs.NativeCore;
import net.syronix.tools.Settings;

import unnamed.HistoryPeriod;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    @Before
    public void setUp() {
        NativeCore.reset();
    }

    @Test
    public void terminalStartsWithStoredHistorySettingsAndShutsDownOnLastRelease() {
        // The settings are written before getOrCreate because the assertions expect them in the
        // stub right after creation.
        Settings.setObject("History.Period.Entity", new HistoryPeriod(3, 1000L, 2000L));
        Settings.setInt("History.Sort.Orders", 4);
        Settings.setBoolean("History.Sort.Orders.Direction", true);

        Terminal terminal = Terminal.getOrCreate(RuntimeEnvironment.getApplication());
        assertSame(terminal, Terminal.peekInstance());
        assertEquals(3, NativeCore.historyPeriod);
        assertEquals(1000L, NativeCore.historyFrom);
        assertEquals(2000L, NativeCore.historyTo);
        // The stored orders sort 4 arrives as the last of the three native sort entries. The
        // stored direction true is reported for index 2, while index 1 stays false.
        assertArrayEquals(new int[] {2, 2, 4}, NativeCore.historySortMode);
        assertEquals(true, terminal.tradeHistorySortDirection(2));
        assertEquals(false, terminal.tradeHistorySortDirection(1));

        assertSame(terminal, Terminal.getOrCreate(RuntimeEnvironment.getApplication()));
        Terminal.releaseInstance(false);
        // Release work is posted to the main looper, so idle must run before the instance is
        // checked; otherwise the check could not show that the first release kept the instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(terminal, Terminal.peekInstance());

        Terminal.releaseInstance(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Terminal.peekInstance());
        // Exactly one shutdown shows that the first release, which left the instance alive, did
        // not shut the network down.
        assertEquals(1, NativeCore.networkShutdowns);
    }
}
