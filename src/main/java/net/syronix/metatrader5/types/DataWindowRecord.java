/*
 * One title and value text pair, created only through the private kept constructor and
 * unchangeable afterwards.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class DataWindowRecord {
    public final String title;
    public final String value;

    @Keep
    private DataWindowRecord(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
