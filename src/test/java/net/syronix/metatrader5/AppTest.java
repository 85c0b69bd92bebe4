/*
 * Subclasses inherit both JUnit hooks, and JUnit runs a superclass's @Before methods before the
 * subclass's own. So every extending test gets these resets ahead of its own setup, and the app is
 * closed after the test even when an assertion fails.
 */
package net.syronix.metatrader5;

import org.junit.After;
import org.junit.Before;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.AccountRegistration;

/**
 * The base of the tests that start the app: each begins with no accounts or servers base, a fresh
 * native core and no registration under way, and ends with the app closed.
 */
public abstract class AppTest {
    @Before
    public void resetApp() {
        // Both bases are released before the native core is reset, so no cached base carries data
        // from the previous test's stub into this one.
        AccountsBase.release();
        ServersBase.release();
        NativeCore.reset();
        AccountRegistration.getInstance().reset();
    }

    @After
    public void closeApp() {
        StartApp.close();
    }
}
