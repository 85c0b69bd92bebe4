/*
 * Maps numeric return codes to string resource ids. The table is filled once, when the class
 * loads. getErrorString looks a code up and returns 0 for codes with no entry.
 */
package unnamed;

import java.util.HashMap;

import net.syronix.metatrader5np.R;

public class RetCodeMessages {
    /**
     * Keys are return codes and values are R.string ids. Nothing writes to the map after the
     * static block.
     */
    private static final HashMap<Integer, Integer> messages = new HashMap<>();

    static {
        messages.put(2, R.string.request_common_error);
        messages.put(3, R.string.request_invalid);
        messages.put(4, R.string.ret_err_data);
        messages.put(7, R.string.ret_err_network);
        messages.put(10, R.string.request_no_connection);
        messages.put(12, R.string.ret_err_noservice);
        messages.put(16, R.string.ret_err_cancel);
        messages.put(1001, R.string.ret_auth_account_invalid);
        messages.put(1002, R.string.ret_auth_account_disabled);
        messages.put(1003, R.string.ret_auth_advanced);
        messages.put(1004, R.string.ret_auth_certificate);
        messages.put(1005, R.string.ret_auth_certificate_bad);
        messages.put(1006, R.string.invalid_certificate);
        messages.put(1018, R.string.ret_auth_server_busy);
        messages.put(1020, R.string.ret_auth_account_unknown);
        messages.put(1025, R.string.ret_auth_demo_disabled);
        messages.put(1027, R.string.ret_auth_otp_invalid);
        messages.put(1028, R.string.ret_auth_otp_need_secret);
    }

    /***
     * Return error message string by error code
     *
     * @param code int error code
     * @return int                String resource code or 0 if there is no message for specified error code
     */
    public static int getErrorString(final int code) {
        Integer id = messages.get(code);

        // The null check keeps a missing code from unboxing null. Code 7 gives
        // R.string.ret_err_network, while code 5 gives 0, so callers must treat 0 as no message.
        return id == null ? 0 : id;
    }

}
