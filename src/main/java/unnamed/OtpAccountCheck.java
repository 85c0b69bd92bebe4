/*
 * Typed Bundle wrapper holding one boolean flag.
 */
package unnamed;

import android.os.Bundle;

/**
 * The one-time password screen's arguments: whether it opens to set (or change) the password
 * rather than to check it.
 */
public class OtpAccountCheck extends BundleArgs {
    public OtpAccountCheck(boolean setting) {
        super(new Bundle());
        bundle.putBoolean("OTP_SETTING", setting);
    }

    /**
     * A null bundle becomes an empty one, so isChangeMode then reads false.
     */
    public OtpAccountCheck(Bundle args) {
        super(args == null ? new Bundle() : args);
    }

    /**
     * Reads the OTP_SETTING flag that the boolean constructor writes.
     */
    public boolean isChangeMode() {
        return bundle.getBoolean("OTP_SETTING", false);
    }
}
