/*
 * Copies user-entered profile data into two places at once: persistent Settings and the shared
 * AccountRegistration singleton. Each save method covers one section (personal, address, financial
 * or experience). It writes fixed Settings keys and then calls the matching registration setters
 * with the same values, so both stores hold the same data. The two status methods touch only the
 * registration, deriving a group name and deposit from the status data.
 */
package unnamed;

import java.util.Locale;

import net.syronix.metatrader5.PhoneValidator;
import net.syronix.tools.Settings;

/**
 * Save profile information to settings
 */
public class ProfileSaver {

    /**
     * Save personal info to settings
     */
    public void savePersonalInfo(PersonalInfo info) {
        AccountRegistration registration = AccountRegistration.getInstance();
        PhoneValidator phoneValidator = new PhoneValidator();
        // The phone is formatted once, and this formatted value, not the raw input, goes to both
        // Settings and the registration.
        String phone = phoneValidator.format(info.getPhone());
        // The stored language is the value LocaleFormatter.displayName returns for the code with
        // Locale.ENGLISH, not the code itself, while the country is stored as the raw code.
        String language = LocaleFormatter.displayName(info.getLanguageCode(), Locale.ENGLISH);

        // These keys are the lookup names in Settings; renaming one means values saved under the
        // old key are no longer found under the new one.
        Settings.putString("name", info.getFirstName());
        Settings.putString("last_name", info.getLastName());
        Settings.putString("middle_name", info.getMiddleName());
        Settings.putInt("gender", info.getGender());
        Settings.putString("email", info.getEmail());
        Settings.putString("phone", phone);
        Settings.putLong("birth_date", info.getBirthDate());
        Settings.putString("language", language);
        Settings.putString("country", info.getCountryCode());

        registration.setFirstName(info.getFirstName());
        registration.setLastName(info.getLastName());
        registration.setMiddleName(info.getMiddleName());
        registration.setGender(info.getGender());
        registration.setEmail(info.getEmail());
        registration.setPhone(phone);
        registration.setBirthDate(info.getBirthDate());
        registration.setLanguage(language);
        registration.setCountry(info.getCountryCode());
    }

    /**
     * Save address to settings
     */
    public void saveAddress(AddressInfo info) {
        AccountRegistration registration = AccountRegistration.getInstance();

        Settings.putString("city", info.getCity());
        Settings.putString("address", info.getAddress());
        Settings.putString("state_name", info.getState());
        Settings.putString("zip", info.getZip());

        registration.setCity(info.getCity());
        registration.setZip(info.getZip());
        registration.setState(info.getState());
        registration.setAddress(info.getAddress());
    }

    /**
     * Save financial information to settings
     */
    public void saveFinancialInfo(FinancialInfo info) {
        Settings.putString("tax_id", info.getTaxId());
        Settings.putInt("employment", info.getEmployment());
        Settings.putInt("industry", info.getIndustry());
        Settings.putInt("education", info.getEducation());
        Settings.putInt("income_source", info.getIncomeSource());
        Settings.putLong("annual_income", info.getAnnualIncome());
        Settings.putLong("net_worth", info.getNetWorth());
        Settings.putLong("annual_deposit", info.getAnnualDeposit());

        AccountRegistration registration = AccountRegistration.getInstance();
        registration.setTaxId(info.getTaxId());
        registration.setEmployment(info.getEmployment());
        registration.setIndustry(info.getIndustry());
        registration.setEducation(info.getEducation());
        registration.setIncomeSource(info.getIncomeSource());
        registration.setAnnualIncome(info.getAnnualIncome());
        registration.setNetWorth(info.getNetWorth());
        registration.setAnnualDeposit(info.getAnnualDeposit());
    }

    /**
     * Save experience to settings
     */
    public void saveExperience(ExperienceInfo info) {
        AccountRegistration registration = AccountRegistration.getInstance();

        Settings.putInt("forex_experience", info.getForex());
        Settings.putInt("cfd_experience", info.getCfd());
        Settings.putInt("futures_experience", info.getFutures());
        Settings.putInt("stocks_experience", info.getStocks());

        registration.setForexExperience(info.getForex());
        registration.setCfdExperience(info.getCfd());
        registration.setFuturesExperience(info.getFutures());
        registration.setStocksExperience(info.getStocks());
    }

    /**
     * Save account status to the registration
     */
    public void saveAccountStatus(AccountStatusInfo info) {
        AccountRegistration registration = AccountRegistration.getInstance();
        registration.setPersonPhoto(info.getPhoto());
        registration.setAddressPhoto(info.getAddressPhoto());
        // Without a status the group falls back to "preliminary"; otherwise the status name is
        // used.
        String groupName = "preliminary";
        if (info.getStatus() != null) {
            groupName = info.getStatus().name;
        }
        registration.setGroupName(groupName);
        // Deposit is reset to 0 whenever account status is saved, discarding any deposit set
        // earlier.
        registration.setDeposit(0);
    }

    /**
     * Save account verification status
     */
    public void saveVerificationStatus(VerificationInfo info) {
        AccountRegistration registration = AccountRegistration.getInstance();
        // Verified: group, leverage and deposit are each overwritten only when present, so a null
        // leaves the earlier registration value in place. Leverage is stored through its value
        // field.
        if (info.isVerified()) {
            if (info.getStatus() != null) {
                registration.setGroupName(info.getStatus().name);
            }
            if (info.getLeverage() != null) {
                registration.setLeverage(info.getLeverage().value);
            }
            if (info.getDeposit() != null) {
                registration.setDeposit(info.getDeposit());
            }
        } else {
            // Not verified: the group becomes the status name or "preliminary", deposit goes to 0,
            // and leverage is left as it was.
            if (info.getStatus() != null) {
                registration.setGroupName(info.getStatus().name);
            } else {
                registration.setGroupName("preliminary");
            }
            registration.setDeposit(0);
        }
    }
}
