/*
 * Validates account-opening data. Private checks return a string resource id, with 0 meaning
 * valid. Public methods turn the first failure into a message, either through the Context or as
 * plain English text, and return null when everything passes. validatePersonalInfo checks first
 * name, last name, phone, email and then age, in that order, stopping at the first failure.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.syronix.metatrader5.PhoneValidator;
import net.syronix.metatrader5np.R;

public class UserInfoValidator {

    /**
     * The local part may have 1 to 256 allowed characters. After the @ comes a label starting with
     * a letter or digit, then one or more dot-separated labels. The whole string must match.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private enum NameType {FIRST_NAME, LAST_NAME}

    private int validateEmail(String email) {
        if (TextUtils.isEmpty(email))
            return R.string.email_required;

        if (email.length() < 8 || !EMAIL_PATTERN.matcher(email).matches())
            return R.string.incorrect_email_address;

        return 0;
    }

    /**
     * Returns empty for a null or empty value and error when the value is shorter than minLength;
     * otherwise it returns 0. Callers may pass the same id for both.
     */
    private int checkLength(String value, int minLength, int empty, int error) {
        if (TextUtils.isEmpty(value)) {
            return empty;
        } else if (value.length() < minLength) {
            return error;
        }
        return 0;
    }

    private int validateName(String name, NameType nameType) {
        // Names need at least 2 characters. Which too-short message is returned depends on whether
        // this is a last name.
        int res = checkLength(name, 2, R.string.name_required, nameType == NameType.LAST_NAME ?
                R.string.surname_to_short : R.string.name_to_short);
        if (res != 0)
            return res;

        char previous, ch;
        int i, j, length;
        // Only letters, hyphen, apostrophe and space are allowed. For example, "O'Neil" passes and
        // "J0hn" fails.
        for (i = 0, length = name.length(); i < length; i++) {
            ch = name.charAt(i);
            if (!(ch == '-' || ch == '\'' || ch == ' ' ||
                    Character.isLetter(ch))) {
                return R.string.name_incorrect;
            }
        }
        // Reject three equal characters in a row within each space-terminated word
        i = 0;
        while ((j = name.indexOf(' ', i)) != -1) {
            // Starting two past the word start keeps i-2 and i-1 inside the word. For "Annna Lee",
            // i=3 sees 'n' at 1, 2 and 3 and rejects the name. Comparison is case-sensitive, so
            // "Aaa" passes.
            for (i += 2; i < j; i++) {
                ch = name.charAt(i);
                previous = name.charAt(i - 2);
                if (previous == ch && name.charAt(i - 1) == ch)
                    return R.string.name_incorrect;
            }
            i = j + 1;
        }
        return 0;
    }

    private int validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return R.string.phone_required;
        } else if (phone.length() < 11 || phone.length() > 32) {
            // Lengths outside 11 to 32, too long as well as too short, share the too-short
            // message.
            return R.string.phone_to_short;
        } else {
            PhoneValidator validator = new PhoneValidator();
            // The number is parsed first and then validated. A failed validation maps to the
            // incorrect-number message.
            return !validator.validate(validator.parse(phone)) ? R.string.incorrect_phone_number : 0;
        }
    }

    public static long getAdultBirthDateMillis() {
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // The moment 18 years ago, used as the latest allowed birth date
        c.add(Calendar.YEAR, -18);
        // Resets the listed time fields to 0 after the year shift, so calls within the same period
        // return the same cutoff.
        final int[] fieldsToReset = {
                Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND
        };

        for (int i = 0; i < 4; ++i) {
            c.set(fieldsToReset[i], 0);
        }

        return c.getTimeInMillis();
    }

    /**
     * A group is always required. Leverage and deposit are required only when
     * needsLeverageAndDeposit is true. Returns the first missing item's English message, or null.
     */
    public String validateTradeSettings(VerificationInfo verificationInfo) {
        if (verificationInfo.getGroup() == null)
            return "Group is not defined";
        if (verificationInfo.getLeverage() == null && verificationInfo.needsLeverageAndDeposit())
            return "Leverage is not defined";
        if (verificationInfo.getDeposit() == null && verificationInfo.needsLeverageAndDeposit())
            return "Deposit is not defined";
        return null;
    }

    public String validateFinancialInfo(FinancialInfo info) {
        // Each amount must be strictly positive, so zero fails as well as negative values.
        if (info.getAnnualIncome() <= 0)
            return "Annual Income should be greater than 0";
        if (info.getNetWorth() <= 0)
            return "Net Worth should be greater than 0";
        if (info.getAnnualDeposit() <= 0)
            return "Annual Deposit should be greater than 0";
        return null;
    }

    public String validateAddress(Context context, AddressInfo info) {
        // City needs at least 2 characters and address at least 6. Being empty and being too short
        // give the same message for each field.
        int res = checkLength(info.getCity(), 2, R.string.city_required_or_short, R.string.city_required_or_short);
        if (res != 0) return context.getString(res);
        res = checkLength(info.getAddress(), 6, R.string.address_required_or_short, R.string.address_required_or_short);
        if (res != 0) return context.getString(res);
        return null;
    }

    public String validateDocuments(Context context, AccountStatusInfo statusInfo) {
        // Documents are required when the settings are absent or ask for them. Both documents must
        // then be present.
        if (statusInfo.getSettings() == null || statusInfo.getSettings().requireDocuments()) {
            if (statusInfo.getFirstDocument() == null) {
                return context.getString(R.string.documents_required);
            }
            if (statusInfo.getSecondDocument() == null) {
                return context.getString(R.string.documents_required);
            }
        }
        return null;
    }

    public String validatePersonalInfo(Context context, PersonalInfo info) {
        int res = validateName(info.getFirstName(), NameType.FIRST_NAME);
        if (res != 0) {
            // The too-short messages take the minimum length 2 as a format argument; the other
            // messages take none.
            return res == R.string.name_to_short ?
                    context.getString(res, 2) : context.getString(res);
        }

        res = validateName(info.getLastName(), NameType.LAST_NAME);
        if (res != 0) {
            return res == R.string.surname_to_short ?
                    context.getString(res, 2) : context.getString(res);
        }

        res = validatePhone(info.getPhone());
        if (res != 0)
            return context.getString(res);

        res = validateEmail(info.getEmail());
        if (res != 0)
            return context.getString(res);

        // A birth date later than the 18-year cutoff means the user is under 18. For example,
        // someone born one day after the cutoff is rejected.
        if (getAdultBirthDateMillis() < info.getBirthDate()) {
            return context.getString(R.string.at_least_18_years);
        }

        return null;
    }
}
