/*
 * Only VALID means success; every other constant names one reason for failure.
 */
package unnamed;

/**
 * What EmailValidator found of an address.
 */
public enum EmailValidationResult {
    VALID, ERR_EMPTY, ERR_LENGTH_MIN, ERR_FAKE_EMAIL, ERR_NOT_MATCH_PATTERN
}
