/*
 * Mutable holder of account money figures: balance, profit, swap, commission, commission fee,
 * buysell, credit, deposit and withdrawal. Every double starts at zero and digitsCurrency starts
 * at 2. The update method overwrites all ten values in a single call.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class PositionViewInfo {
    public double balance = 0;
    public double profit = 0;
    public double swap = 0;
    public double commission = 0;
    public double commission_fee = 0;
    public double buysell = 0;
    public double credit = 0;
    public double deposit = 0;
    public double withdrawal = 0;
    public int digitsCurrency = 2;

    /**
     * Assigns every field in one call, so a partial update is not possible. Callers must pass
     * current values even for figures that did not change.
     */
    @Keep
    public void update(double balance, double profit, double swap, double commission, double commission_fee, double buysell, double credit, double deposit, double withdrawal, int digitsCurrency) {
        this.balance = balance;
        this.profit = profit;
        this.swap = swap;
        this.commission = commission;
        this.commission_fee = commission_fee;
        this.buysell = buysell;
        this.credit = credit;
        this.deposit = deposit;
        this.withdrawal = withdrawal;
        this.digitsCurrency = digitsCurrency;
    }
}
