/*
 * Immutable header of one mail message: ids, subject, sender and recipient names and ids, time,
 * and a read flag.
 */
package net.syronix.metatrader5.types;

import android.text.TextUtils;

import net.syronix.tools.Keep;

@Keep
public class MailMessage {
    public final long id;
    public final String subject;
    public final String from;
    public final long fromId;
    public final String to;
    public final long toId;
    public final long time;
    public final boolean isReaded;

    @Keep
    public MailMessage(long id, String subject, String from, long fromId, String to, long toId, long time, boolean isReaded) {
        this.id = id;
        this.subject = subject;
        this.from = from;
        this.fromId = fromId;
        this.to = to;
        this.toId = toId;
        this.time = time;
        this.isReaded = isReaded;
    }

    public boolean isWelcome() {
        // True only when the sender id is 0 and the sender text exactly equals "Trading Platform".
        // TextUtils.equals treats a null sender as unequal instead of throwing.
        return fromId == 0 && TextUtils.equals("Trading Platform", from);
    }
}
