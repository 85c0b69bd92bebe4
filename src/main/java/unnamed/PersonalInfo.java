/*
 * An immutable value holding a registration form's personal fields: the constructor takes all nine
 * in a fixed order, and each getter returns its field unchanged.
 */
package unnamed;

import java.util.Locale;

/**
 * The personal data a registration form holds; gender is 0 unknown, 1 male, 2 female.
 */
public class PersonalInfo {
    private final String firstName;
    private final String lastName;
    private final String middleName;
    /**
     * The constructor does not check that the code is one of the three listed.
     */
    private final int gender;
    private final String email;
    private final String phone;
    /**
     * Kept as a long exactly as the form supplies it; nothing here converts it.
     */
    private final long birthDate;
    private final Locale language;
    private final String country;

    /**
     * Argument order matters: the three names are adjacent strings, as are email and phone, so
     * swapped arguments still compile.
     */
    public PersonalInfo(String firstName, String lastName, String middleName, int gender, String email, String phone,
                        long birthDate, Locale language, String country) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.gender = gender;
        this.email = email;
        this.phone = phone;
        this.birthDate = birthDate;
        this.language = language;
        this.country = country;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public long getBirthDate() {
        return birthDate;
    }

    /** The language picked, or null. */
    public Locale getLanguageCode() {
        return language;
    }

    /** The country picked, as the form shows it. */
    public String getCountryCode() {
        return country;
    }
}
