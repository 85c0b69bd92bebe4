/*
 * Mutable, Serializable settings of one chart indicator. They include a raw data buffer, an apply
 * code, a period array, two calculation flags, and lists of graph and level descriptions. The
 * nested GraphInfo and LevelInfo classes each provide copy, which overwrites one instance from
 * another in place without replacing any object references held elsewhere.
 */
package net.syronix.metatrader5.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.syronix.tools.Keep;

@Keep
public class IndicatorInfo implements Serializable {
    /**
     * Preallocated at 256 bytes, but public and non-final, so the whole array can be replaced.
     */
    @Keep public byte[] data = new byte[256];
    @Keep public int apply;
    @Keep public int[] periods;
    @Keep public boolean canCalculateFromBase;
    @Keep public boolean canCalculateFromPrevious;
    /**
     * Final, so the two list references never change, while their contents can be added to or
     * cleared freely.
     */
    @Keep final public List<GraphInfo> graph = new ArrayList<>();
    @Keep final public List<LevelInfo> levels = new ArrayList<>();

    @Keep
    public static class GraphInfo implements Serializable {
        @Keep public String name;
        @Keep public int width;
        @Keep public int colorsTotal;
        @Keep public int shift;
        @Keep final public int[] colors = new int[16];

        /**
         * Copies field by field. Colours are copied into this object's own array, so the two
         * objects never share one, while the name String reference is shared.
         */
        public void copy(GraphInfo other) {
            this.name = other.name;
            this.width = other.width;
            this.colorsTotal = other.colorsTotal;
            this.shift = other.shift;
            // Copies this.colors.length entries, 16. The source array is created the same way, so
            // the lengths match.
            System.arraycopy(other.colors, 0, this.colors, 0, this.colors.length);
        }
    }

    @Keep
    public static class LevelInfo implements Serializable {
        @Keep public double level;
        @Keep public String name;
        @Keep public int color;
        @Keep public int width;
        @Keep public int style;

        @Keep
        public LevelInfo(String name, double level, int color, int width, int style) {
            this.name = name;
            this.level = level;
            this.color = color;
            this.width = width;
            this.style = style;
        }

        /**
         * Overwrites all five fields from other, keeping this object's identity for anyone holding
         * a reference to it.
         */
        public void copy(LevelInfo other) {
            this.level = other.level;
            this.name = other.name;
            this.color = other.color;
            this.width = other.width;
            this.style = other.style;
        }
    }
}
