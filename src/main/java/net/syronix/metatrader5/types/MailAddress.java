/*
 * Pairs a numeric id with a display name, both fixed by the kept constructor.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class MailAddress {
    public final long id;
    public final String name;

    @Keep
    public MailAddress(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
