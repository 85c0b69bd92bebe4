/*
 * Three mutable counters for history entries: total, filled and canceled.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class HistoryInfoRecord {
    @Keep public int total;
    @Keep public int filled;
    @Keep public int canceled;
}
