/*
 * Builds server time as a Date: native tradeTime() minus the stored OTP.TimeDelta, times 1000 for
 * milliseconds.
 */
package net.syronix.metatrader5.types;

import java.util.Date;

import net.syronix.tools.Settings;

public class TradeTime {
    private static native long tradeTime();
    private static native int timeZone();

    public static Date getServerTime() {
        long delta = Settings.getLong("OTP.TimeDelta", 0L);
        Date value = new Date((tradeTime() - delta) * 1000L);
        return value;
    }
}
