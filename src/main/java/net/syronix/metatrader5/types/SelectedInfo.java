/*
 * Mutable summary of profit, position and pending counts, and an actual flag that stays false
 * until update sets it.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class SelectedInfo {
    public double profit;
    public int positions;
    public int pending;
    public boolean actual = false;

    @Keep
    public void update(double profit, int positions, int pending, boolean actual) {
        this.profit = profit;
        this.positions = positions;
        this.pending = pending;
        this.actual = actual;
    }
}
