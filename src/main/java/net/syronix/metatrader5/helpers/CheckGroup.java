package net.syronix.metatrader5.helpers;

import net.syronix.tools.Keep;

/**
 * Matching is implemented natively; Java only declares the entry point.
 */
@Keep
public class CheckGroup {
    /**
     * Check if a string matches a mask or a list of masks
     * @param str String to check
     * @param masks Mask to match
     * @return True if str matches mask(s)
     */
    public static native boolean isMatch(String str, String masks);
}
