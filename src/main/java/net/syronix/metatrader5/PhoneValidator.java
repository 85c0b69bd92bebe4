/*
 * Handles a typed phone number in three steps. parse accepts only digits, separators and an
 * optional leading plus, and strips the text to digits. validate checks the length and the first
 * digit, and normalize or format turn any text into the stored "+digits" form.
 */
package net.syronix.metatrader5;

/**
 * Phone numbers in the international form the servers take: "+", the country code and the
 * number, 8 to 15 digits in all (E.164). Spaces, dots, dashes and brackets people type are
 * dropped.
 */
public class PhoneValidator {
    /**
     * The digits with a leading "+"; null for null.
     */
    public String normalize(String text) {
        if (text == null)
            return null;
        String digits = text.replaceAll("[^0-9]", "");
        // Text without digits becomes "" rather than a lone "+"; "+1 (555) 010-9999" gives
        // "+15550109999".
        return digits.isEmpty() ? "" : "+" + digits;
    }

    /**
     * The number as it is stored: normalized.
     */
    public String format(String text) {
        return normalize(text);
    }

    /**
     * The number's digits, or null when the text holds anything but digits, separators and a
     * leading "+".
     */
    public String parse(String text) {
        if (text == null || !text.trim().matches("\\+?[0-9 .()\\-]+"))
            return null;
        return text.replaceAll("[^0-9]", "");
    }

    public boolean validate(String digits) {
        // A leading 0 is refused, so "0123456789" fails although it has 10 digits.
        return digits != null && digits.length() >= 8 && digits.length() <= 15 && digits.charAt(0) != '0';
    }
}
