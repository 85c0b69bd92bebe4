/*
 * Plain mutable holder of int colour values, one per chart element, plus an int type field. The
 * SCHEME_ constants number four colour schemes from 1 to 4. All fields are public and kept, so
 * other code can fill them by name.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
@SuppressWarnings("unused")
public class ChartColorInfo {
    public static final int SCHEME_GREEN_ON_BLACK = 1;
    public static final int SCHEME_BLACK_ON_WHITE = 2;
    public static final int SCHEME_CUSTOM = 3;
    public static final int SCHEME_COLOR_ON_WHITE = 4;

    @Keep public int background;
    @Keep public int foreground;
    @Keep public int grid;
    @Keep public int chartUp;
    @Keep public int chartDown;
    @Keep public int chartLine;
    @Keep public int bearCandle;
    @Keep public int bullCandle;
    @Keep public int bid;
    @Keep public int ask;
    @Keep public int last;
    @Keep public int stopLevel;
    @Keep public int volume;
    @Keep public int type;
}
