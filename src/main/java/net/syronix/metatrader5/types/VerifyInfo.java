/*
 * Holds email and phone hashes as public, mutable byte arrays with no logic.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class VerifyInfo {
    @Keep
    public byte[] emailHash;
    @Keep
    public byte[] phoneHash;
}
