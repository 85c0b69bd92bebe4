/*
 * One news item: id, author text, payload, time, a new flag and a language code, all fixed at
 * construction. Only isFavorite can change afterwards.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class NewsMessage {
    public final long id;
    public final String by;
    public final String payload;
    public final long time;
    public final boolean isNew;
    public final int language;
    public boolean isFavorite;

    /**
     * The parameters put isFavorite before language, unlike the field order, so callers must
     * follow the signature.
     */
    @Keep
    public NewsMessage(long id, String by, String payload, long time, boolean isNew, boolean isFavorite, int language) {
        this.id = id;
        this.by = by;
        this.payload = payload;
        this.time = time;
        this.isNew = isNew;
        this.isFavorite = isFavorite;
        this.language = language;
    }
}
