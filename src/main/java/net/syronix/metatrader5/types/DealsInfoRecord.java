/*
 * Mutable totals of an account's deals: balance, credit, deposits, withdrawals, profit,
 * commissions, buy and sell, and swap, plus a digits count.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class DealsInfoRecord {
    @Keep public double balance;
    @Keep public double credit;
    @Keep public double deposit;
    @Keep public double withdrawal;
    @Keep public double profit;
    @Keep public double commission;
    @Keep public double commission_fee;
    @Keep public double buysell;
    @Keep public double swap;
    @Keep public int digits;
}
