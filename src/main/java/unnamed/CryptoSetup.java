/*
 * Holds a static prepare method with an empty body; calling it has no effect.
 */
package unnamed;

/**
 * Readies the crypto providers before key pairs are generated. The platforms this app runs on
 * (API 21 and up) serve RSA from their own providers, so there is nothing to install.
 */
public final class CryptoSetup {
    private CryptoSetup() {}

    public static void prepare() {
    }
}
