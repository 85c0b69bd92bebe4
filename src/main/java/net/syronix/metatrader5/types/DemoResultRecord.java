/*
 * Holds a login number with master and investor password strings, set once by the private kept
 * constructor. The class is Serializable, so all three values can be passed together.
 */
package net.syronix.metatrader5.types;

import java.io.Serializable;

import net.syronix.tools.Keep;

@Keep
public class DemoResultRecord implements Serializable {
    @Keep public final long login;
    @Keep public final String masterPassword;
    @Keep public final String investorPassword;

    @Keep
    private DemoResultRecord(long login, String masterPassword, String investorPassword) {
        this.login = login;
        this.masterPassword = masterPassword;
        this.investorPassword = investorPassword;
    }
}
