/*
 * Keeps the generator's password and a random 20-byte secret, made on the first setPassword, and
 * derives each six-digit code by HMAC-SHA1 over the 30-second window of the clock shifted by
 * NativeCore.timeDelta. bind checks the account and password against AccountsCore first. After
 * BIND_DELAY on the main looper it updates bound and posts event 1015 with the result code. Only
 * one binding runs at a time, and cancelBind or reset drops it.
 */
package net.syronix.stubs;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.syronix.ui.Publisher;

/**
 * Stand-in for the one-time password generator of the terminal's native library, beside
 * NativeCore: the generator's password and secret (made when the first password is set), the
 * time-based codes it gives (a new six-digit code every 30 s of the terminal's clock, from the
 * secret), and its binding to accounts of the trade servers in AccountsCore (the account's master
 * password checked; the answer comes as event 1015 with code 0, or the error's code).
 * Static: reset() runs from NativeCore.reset().
 */
public final class OtpCore {
    /** How long a server takes to answer a binding. */
    public static final long BIND_DELAY = 300;
    public static String password;
    public static byte[] secret;
    /** The accounts bound to the generator, as "server:login". */
    public static final Set<String> bound = new HashSet<>();
    private static Runnable binding;
    private static Handler handler;

    private OtpCore() {}

    public static void reset() {
        password = null;
        secret = null;
        bound.clear();
        cancelBind();
    }

    public static boolean check(char[] otp) {
        return password != null && otp != null && password.equals(new String(otp));
    }

    /** Sets the password; a password already set must be given as the old one. */
    public static boolean setPassword(char[] oldPassword, char[] newPassword) {
        if (newPassword == null || newPassword.length == 0 || (password != null && !check(oldPassword)))
            return false;
        password = new String(newPassword);
        if (secret == null) {
            secret = new byte[20];
            new SecureRandom().nextBytes(secret);
        }
        return true;
    }

    /** The code of the current 30-second window, -1 with no generator. */
    public static int code() {
        if (secret == null)
            return -1;
        long window = (System.currentTimeMillis() / 1000 - NativeCore.timeDelta) / 30;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(window).array());
            int offset = hash[hash.length - 1] & 0x0F;
            return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1000000;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds (use) or unbinds the generator to the account of the server, which answers after
     * BIND_DELAY: 1020 for an account it doesn't hold, 1001 for a wrong password.
     */
    public static boolean bind(boolean use, long login, String accountPassword, byte[] serverHash) {
        AccountsCore.Server server = AccountsCore.get(serverHash);
        if (secret == null || server == null || binding != null)
            return false;
        AccountsCore.TradeAccount account = server.accounts.get(login);
        int code = account == null ? 1020 : !account.password.equals(accountPassword) ? 1001 : 0;
        binding = () -> {
            binding = null;
            if (code == 0 && use)
                bound.add(server.name + ":" + login);
            else if (code == 0)
                bound.remove(server.name + ":" + login);
            Publisher.pumpMessage(1015, code, 0, null);
        };
        handler().postDelayed(binding, BIND_DELAY);
        return true;
    }

    public static void cancelBind() {
        if (binding != null)
            handler().removeCallbacks(binding);
        binding = null;
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
