/*
 * One native method, whose body is linked from the native library when it is called.
 */
package net.syronix.channels;

/**
 * Encryption of the native library: the parts are joined in the order given.
 */
public final class CryptUtil {
    private CryptUtil() {}

    public static native String encrypt(byte[]... parts);
}
