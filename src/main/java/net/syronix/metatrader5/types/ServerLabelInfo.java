/*
 * Holds the account groups, leverage options and a deposit value. Each Group carries its own
 * leverages, agreements, flag bits and allowed countries. Group and Agreement implement
 * Parcelable. Group writes its agreements with writeTypedArray and reads them back through
 * Agreement.CREATOR, so the two Parcel formats must change together. Group's boolean helpers
 * decode the flag bits and TYPE_* account codes, and Agreement maps its caption code to a string
 * resource.
 */
package net.syronix.metatrader5.types;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.syronix.tools.Keep;

import unnamed.ResourceIds4;

@Keep
public class ServerLabelInfo {
    /**
     * Account type codes compared against Group.accountType; isHedge checks only for TYPE_HEDGING.
     */
    public static final short TYPE_NETTING = 0;
    public static final short TYPE_NETTING_MOEX = 1;
    public static final short TYPE_HEDGING = 2;

    public final Group[] groups;
    public final int[] leverages;
    public final int deposit;

    @Keep
    public ServerLabelInfo(Group[] groups, int[] leverages, int deposit){
        this.deposit = deposit;
        this.leverages = leverages;
        this.groups = groups;
    }

    @Keep
    public static class Group implements Parcelable {
        /** Suitable for {@link #flags} field */
        public static final int FLAG_NONE = 0;
        /**
         * Bit values combined in flags: 1 detailed form, 2 require documents, 4 confirm phone, 8
         * confirm email. For example, flags 6 requires documents and phone confirmation but not
         * email.
         */
        public static final int FLAG_DETAILED_FORM = 1;
        public static final int FLAG_REQUIRE_DOCS  = 2;
        private static final int FLAG_CONFIRM_PHONE = 4;
        private static final int FLAG_CONFIRM_EMAIL = 8;

        public final String name;
        public final String displayName;
        public final String currency;
        public final int accountType;
        public int defaultLeverage;
        public int defaultDeposit;
        public final int flags;
        public final Agreement[] agreements;
        
        public final int[] leverages;
        /**
         * The field initializer runs before either constructor body, so this list is never null.
         * The main constructor fills it from parseCountries and the Parcel constructor fills it
         * through readStringList. getCountries returns this same list, so callers can modify it.
         */
        private final List<String> countries = new ArrayList<>();

        /**
         * this.name keeps the raw value, including any "demo\" prefix, because it is assigned
         * before the stripping step. The stripped local name is used only as displayName when
         * dispayName is null or empty. For example, name "demo\Alpha" with an empty display name
         * gives name "demo\Alpha" and displayName "Alpha".
         */
        @Keep
        public Group(String name, String dispayName, String currency,
                     int accountType, int flags, Agreement[] agreements,
                     int[] leverages, String countries,
                     int defaultLeverage, int defaltDeposit){
            this.name = name;
            this.currency = currency;
            this.accountType = accountType;
            this.flags = flags;

            // Remove extra "demo\" prefix
            if ((name != null) && name.startsWith("demo\\")){
                // "demo\" is five characters, so substring(5) keeps everything after the
                // backslash.
                name = name.substring(5);
            }

            if (!TextUtils.isEmpty(dispayName)){
                this.displayName = dispayName;
            } else {
                this.displayName = name;
            }

            this.agreements = agreements;
            this.leverages = leverages;
            this.countries.addAll(parseCountries(countries));
            this.defaultLeverage = defaultLeverage;
            this.defaultDeposit = defaltDeposit;
        }

        /**
         * Splits on commas, trims and upper-cases each entry, and drops empty entries; a null
         * string gives an empty list. For example, " us, de,,gb " gives [US, DE, GB].
         */
        private List<String> parseCountries(String strCountries) {
            List<String> result = new ArrayList<>();
            if (strCountries != null) {
                String[] countryList = strCountries.split(",");
                for (String c : countryList) {
                    c = c.trim().toUpperCase();
                    if (!c.isEmpty()) {
                        result.add(c);
                    }
                }
            }
            return result;
        }

        /// Parcelable impl.
        public int describeContents() {
            return 0;
        }

        /**
         * Writes in the exact order Group(Parcel) reads: name, currency, displayName, accountType,
         * flags, agreements, leverages, countries, defaultLeverage, defaultDeposit. The group's own
         * flags are written, not the flags parameter.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(currency);
            out.writeString(displayName);
            out.writeInt(accountType);
            out.writeInt(this.flags);
            out.writeTypedArray(agreements, 0);

            out.writeIntArray(leverages);

            out.writeStringList(countries);

            out.writeInt(defaultLeverage);
            out.writeInt(defaultDeposit);
        }

        /**
         * Must read in exactly the order writeToParcel writes; one mismatch shifts every later
         * field. readStringList appends into the countries list already created by the field
         * initializer.
         */
        protected Group(Parcel in){
            name = in.readString();
            currency = in.readString();
            displayName = in.readString();
            accountType = in.readInt();
            this.flags = in.readInt();
            agreements = in.createTypedArray(Agreement.CREATOR);

            leverages = in.createIntArray();

            in.readStringList(countries);

            defaultLeverage = in.readInt();
            defaultDeposit = in.readInt();
        }

        public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
            public Group createFromParcel(Parcel in) {
                return new Group(in);
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };

        public String toString(){
            return displayName;
        }

        /**
         * Case-sensitive substring match anywhere in the raw name, including a "demo\" prefix; a
         * null name gives false.
         */
        public boolean isPreliminary() {
            return (name != null) && (name.contains("preliminary"));
        }

        public boolean isHedge() {
            return this.accountType == ServerLabelInfo.TYPE_HEDGING;
        }

        public boolean requireDocuments() {
            return (flags & FLAG_REQUIRE_DOCS) != 0;
        }

        public List<String> getCountries(){
            return countries;
        }

        public boolean needConfirmEmail(){
            return (flags & FLAG_CONFIRM_EMAIL) != 0;
        }

        public boolean needConfirmPhone(){
            return (flags & FLAG_CONFIRM_PHONE) != 0;
        }

        /**
         * Equivalent to needConfirmPhone() || needConfirmEmail(), so flags containing bit 4, bit 8
         * or both (for example 12) give true.
         */
        public boolean isConfirmationGroup(){
            return ((flags & FLAG_CONFIRM_PHONE) != 0)
                    || ((flags & FLAG_CONFIRM_EMAIL) != 0);
        }

        /**
         * False when agreements is null or no entry has required equal to 1; anyMatch stops at the
         * first required entry.
         */
        public boolean hasMandatoryAgreement() {
            return (agreements != null) && Stream.of(agreements)
                    .anyMatch(agr -> agr.isRequired());
        }
    }

    /**
     * One agreement document of a group: a caption code from CAPTION_* (0 to 8) or custom caption
     * text, a URL, and a required value where only 1 counts as required.
     */
    @Keep
    public static class Agreement implements Parcelable {
        public static final int CAPTION_CUSTOM = 0;
        public static final int CAPTION_CLIENT_AGREEMENT = 1;
        public static final int CAPTION_RISK_DISCLOSURE = 2;
        public static final int CAPTION_CLIENT_AGREEMENT_AND_RISK_DISCLOSURE = 3;
        public static final int CAPTION_COMPLAINTS_HANDLING_PROCEDURE = 4;
        public static final int CAPTION_ORDER_EXECUTION_POLICY = 5;

        public static final int CAPTION_CLIENT_CATEGORISATION_NOTICE = 6;
        public static final int CAPTION_CONFLICTS_OF_INTEREST_POLICY = 7;
        public static final int CAPTION_DATA_PROTECTION_POLICY = 8;

        public final int caption;
        public final String captionCustom;
        public final String url;
        public final int required;

        @Keep
        public Agreement(int caption, String captionCustom, String url, int required) {
            this.caption = caption;
            this.captionCustom = captionCustom;
            this.url = url;
            this.required = required;
        }

        /// Parcelable impl.
        public int describeContents() {
            return 0;
        }

        /**
         * The write order caption, captionCustom, url, required must match the read order in
         * Agreement(Parcel).
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(caption);
            out.writeString(captionCustom);
            out.writeString(url);
            out.writeInt(required);
        }

        protected Agreement(Parcel in){
            caption = in.readInt();
            captionCustom = in.readString();
            url = in.readString();
            required = in.readInt();
        }

        public static final Parcelable.Creator<Agreement> CREATOR = new Parcelable.Creator<Agreement>() {
            public Agreement createFromParcel(Parcel in) {
                return new Agreement(in);
            }

            public Agreement[] newArray(int size) {
                return new Agreement[size];
            }
        };

        /**
         * Indexed by caption code 0 to 8. Index 0 (CAPTION_CUSTOM) holds the client agreement
         * text, which getCaption returns when a custom caption has empty text.
         */
        private static final int[] _sAgreementCaptions = {
                ResourceIds4.agr_caption_client_agr,
                ResourceIds4.agr_caption_client_agr,
                ResourceIds4.agr_caption_risk,
                ResourceIds4.agr_caption_riskdis_agr,
                ResourceIds4.agr_caption_compprocedure,
                ResourceIds4.agr_caption_order_exec_policy,
                ResourceIds4.agr_caption_client_categorisation,
                ResourceIds4.agr_caption_conflic_interst_policy,
                ResourceIds4.agr_caption_data_protection_policy,
        };

        /**
         * Custom text is returned only for CAPTION_CUSTOM with non-empty captionCustom. Otherwise
         * the caption code indexes _sAgreementCaptions, so a code outside 0 to 8 throws
         * ArrayIndexOutOfBoundsException. A null Resources gives an empty string instead of a
         * lookup.
         */
        public String getCaption(Resources context){
            if (caption == CAPTION_CUSTOM
                    && !TextUtils.isEmpty(captionCustom)){
                return captionCustom;
            }
            return (context != null)
                    ? context.getString(_sAgreementCaptions[caption])
                    : "";
        }

        /**
         * Any value other than exactly 1, including 2 or -1, counts as not required.
         */
        public boolean isRequired() {
            return required == 1;
        }
    }
}
