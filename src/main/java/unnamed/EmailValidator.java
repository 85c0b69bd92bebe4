/*
 * Checks an email string in a fixed order and returns the first failing result: empty, too short,
 * domain on a blacklist, then the address pattern. The blacklist is read from an asset file line
 * by line on each call, so it needs a Context from the provider.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class EmailValidator {

    /**
     * Requires a full match: a local part of 1 to 256 allowed characters, '@', a first domain
     * label starting with a letter or digit and up to 65 characters long, then one or more dot
     * labels of up to 26 characters each.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private final ContextProvider2 contextProvider;
    private final JournalLogger logger;

    public EmailValidator(ContextProvider2 contextProvider, JournalLogger logger) {
        this.contextProvider = contextProvider;
        this.logger = logger;
    }

    private boolean matchesPattern(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    private boolean isLongEnough(String email) {
        return email.length() > 8;
    }

    /**
     * With no Context or an empty domain this returns false, so those cases report as a fake
     * email; a read failure is logged and the domain is allowed.
     */
    private boolean isDomainAllowed(String email) {
        Context context = contextProvider.get();
        if (context == null) {
            return false;
        }

        String domain = extractDomain(email);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("lists/bad_domains.txt")))) {
            String line = reader.readLine();
            while (line != null) {
                // Each whole line is compared exactly and case-sensitively with the domain.
                if (domain.equals(line)) {
                    logger.log("EmailValidator", "Domain for email " + email + " in black list");
                    return false;
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            logger.log("EmailValidator", "Email validate crash for email: " + email);
        }

        return true;
    }

    public String extractDomain(String email) {
        return email.substring(email.indexOf("@") + 1);
    }

    public EmailValidationResult validate(String email) {
        if (TextUtils.isEmpty(email)) {
            return EmailValidationResult.ERR_EMPTY;
        }
        if (!isLongEnough(email)) {
            return EmailValidationResult.ERR_LENGTH_MIN;
        }
        if (!isDomainAllowed(email)) {
            return EmailValidationResult.ERR_FAKE_EMAIL;
        }
        // The pattern is checked after the blacklist, so an address can fail as ERR_FAKE_EMAIL
        // before its format is checked.
        if (!matchesPattern(email)) {
            return EmailValidationResult.ERR_NOT_MATCH_PATTERN;
        }
        return EmailValidationResult.VALID;
    }
}
