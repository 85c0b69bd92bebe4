/*
 * Checks an email confirmation code as the user types it. The code and the text of the fragment's
 * email input are hashed through AccountsBase, and the result is compared with the expected email
 * hash in the fragment's verifyInfo. The input is colored by the result and the code is stored on
 * the callback. When the code matches, and either no phone code is needed or the phone watcher's
 * latest check also matched, both codes go to the registration's alloc limits and onVerified
 * continues.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.AccountsBase;

final class EmailCodeWatcher extends PersonalDataFragment.VerifyCallback.NumericTextWatcher {
    final PersonalDataFragment.VerifyCallback callback;
    final AccountsBase accounts;
    final TextInput input;
    final int validColor;
    final int invalidColor;
    final boolean needsOther;

    EmailCodeWatcher(PersonalDataFragment.VerifyCallback callback, AccountsBase accounts, TextInput input, int validColor, int invalidColor, boolean needsOther) {
        // NumericTextWatcher is an inner class of VerifyCallback, so its constructor needs an
        // enclosing callback instance, which this qualified super call supplies.
        callback.super();
        this.callback = callback;
        this.accounts = accounts;
        this.input = input;
        this.validColor = validColor;
        this.invalidColor = invalidColor;
        this.needsOther = needsOther;
    }

    @Override
    protected boolean checkCode(long code) {
        char[] emailChars = callback.textChars(callback.fragment.emailInput);
        byte[] hash = accounts.accountsGetVerifyHash(code, emailChars);
        boolean matched = callback.hashesEqual(callback.fragment.verifyInfo.emailHash, hash);

        input.setValueColor(matched ? validColor : invalidColor);
        callback.emailCode = code;

        // Each check stores its code before it returns, so a true result here means
        // callback.phoneCode holds the phone code that matched.
        boolean otherMatched = callback.phoneWatcher != null && callback.phoneWatcher.isChanged();

        // proceed once every requested code has been confirmed
        if (matched && (!needsOther || otherMatched)) {
            callback.registration.setAllocLimits(callback.phoneCode, callback.emailCode);
            callback.onVerified();
        }

        return matched;
    }
}
