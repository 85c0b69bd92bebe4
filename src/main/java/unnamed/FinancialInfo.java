/*
 * An immutable value: a tax id string, four choice positions and three amounts as longs, all fixed
 * by the constructor and only read through getters.
 */
package unnamed;

/**
 * The finances a real account's registration gives; the choices are list positions (0 none).
 */
public class FinancialInfo {
    /**
     * Taken as given, with no check, so it may be null or empty if the caller passes that.
     */
    private final String taxId;
    private final int employment;
    private final int industry;
    private final int education;
    private final int incomeSource;
    private final long annualIncome;
    private final long netWorth;
    private final long annualDeposit;

    /**
     * The argument order must match the fields. The four int choices come before the three longs,
     * and swapping two arguments of the same type still compiles.
     */
    public FinancialInfo(String taxId, int employment, int industry, int education, int incomeSource,
                         long annualIncome, long netWorth, long annualDeposit) {
        this.taxId = taxId;
        this.employment = employment;
        this.industry = industry;
        this.education = education;
        this.incomeSource = incomeSource;
        this.annualIncome = annualIncome;
        this.netWorth = netWorth;
        this.annualDeposit = annualDeposit;
    }

    public String getTaxId() {
        return taxId;
    }

    public int getEmployment() {
        return employment;
    }

    public int getIndustry() {
        return industry;
    }

    public int getEducation() {
        return education;
    }

    public int getIncomeSource() {
        return incomeSource;
    }

    public long getAnnualIncome() {
        return annualIncome;
    }

    public long getNetWorth() {
        return netWorth;
    }

    public long getAnnualDeposit() {
        return annualDeposit;
    }
}
