/*
 * Immutable VerificationInfo for a registration form. getStatus returns the same group as
 * getGroup. isVerified and needsLeverageAndDeposit both return the demo flag, so a demo form
 * counts as verified and requires leverage and deposit, while a real one needs neither.
 */
package unnamed;

import net.syronix.metatrader5.types.ServerLabelInfo;

/**
 * The trade settings of a registration form; a demo account needs its leverage and deposit.
 */
public class AccountParams implements VerificationInfo {
    private final ServerLabelInfo.Group group;
    private final LeverageItem leverage;
    /**
     * Boxed, so it can be null when no deposit is given.
     */
    private final Integer deposit;
    private final boolean demo;

    public AccountParams(ServerLabelInfo.Group group, LeverageItem leverage, Integer deposit, boolean demo) {
        this.group = group;
        this.leverage = leverage;
        this.deposit = deposit;
        this.demo = demo;
    }

    @Override
    public ServerLabelInfo.Group getGroup() {
        return group;
    }

    @Override
    public ServerLabelInfo.Group getStatus() {
        return group;
    }

    @Override
    public LeverageItem getLeverage() {
        return leverage;
    }

    @Override
    public Integer getDeposit() {
        return deposit;
    }

    @Override
    public boolean isVerified() {
        return demo;
    }

    @Override
    public boolean needsLeverageAndDeposit() {
        return demo;
    }
}
