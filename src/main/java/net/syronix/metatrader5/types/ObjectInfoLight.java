/*
 * A read-only record of a chart object's name, symbol and type, built by native code through the
 * kept constructor and fixed after that.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

/**
 * A chart object as the objects list shows it; type is one of ObjectInfo's OBJ_TYPE_*.
 */
@Keep
public class ObjectInfoLight {
    public final String name;
    public final String symbol;
    public final int type;

    @Keep
    public ObjectInfoLight(String name, String symbol, int type) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
    }
}
