/*
 * Read-only view of a registration's trade settings: group and status as ServerLabelInfo groups, a
 * leverage, a deposit that may be null, and two flags.
 */
package unnamed;

import net.syronix.metatrader5.types.ServerLabelInfo;

/**
 * The trade settings a registration asks for: group, leverage and deposit.
 */
public interface VerificationInfo {
    ServerLabelInfo.Group getGroup();

    ServerLabelInfo.Group getStatus();

    LeverageItem getLeverage();

    Integer getDeposit();

    boolean isVerified();

    boolean needsLeverageAndDeposit();
}
