/*
 * Describes chart drawing objects (lines, channels, Gann and Fibonacci tools, Elliott waves,
 * shapes) and maps an integer type code to a display group, an icon resource, a localized or
 * English name, and whether that type carries levels. Instances are Serializable value holders.
 * The constructor stores every argument as given, including the raw data byte array and the list
 * of Level entries. All static lookups switch on the same OBJ_TYPE_* codes 0 to 23, so adding a
 * type means adding a case to getGroup, getIcon, both getType overloads and, if it has levels,
 * hasLevels.
 */
package net.syronix.metatrader5.types;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.syronix.tools.Keep;

import unnamed.ObjectIcons;
import unnamed.ResourceIds4;

/**
 * The type field holds one of the OBJ_TYPE_* codes, which run contiguously from 0 to 23. Each
 * lookup method below decodes that code separately; none of them reads the other fields.
 */
@Keep
public class ObjectInfo implements Serializable {
    // Object types:
    public static final int OBJ_TYPE_LINE_VERTICAL = 0;
    public static final int OBJ_TYPE_LINE_HORIZONTAL = 1;
    public static final int OBJ_TYPE_TREND = 2;
    public static final int OBJ_TYPE_TREND_ANGLE = 3;

    public static final int OBJ_TYPE_CYCLES = 4;
    public static final int OBJ_TYPE_ARROWED_LINE = 5;

    public static final int OBJ_TYPE_CHANNEL = 6;
    public static final int OBJ_TYPE_CHANNEL_STDDEV = 7;
    public static final int OBJ_TYPE_CHANNEL_REGRESSION = 8;
    public static final int OBJ_TYPE_CHANNEL_PITCHFORK = 9;

    public static final int OBJ_TYPE_GANN_LINE = 10;
    public static final int OBJ_TYPE_GANN_FAN = 11;
    public static final int OBJ_TYPE_GANN_GRID = 12;

    public static final int OBJ_TYPE_FIBO = 13;
    public static final int OBJ_TYPE_FIBO_TIMES = 14;
    public static final int OBJ_TYPE_FIBO_FAN = 15;
    public static final int OBJ_TYPE_FIBO_ARC = 16;
    public static final int OBJ_TYPE_FIBO_CHANNEL = 17;
    public static final int OBJ_TYPE_FIBO_EXPANSION = 18;

    public static final int OBJ_TYPE_ELLIOTT_WAVE_5 = 19;
    public static final int OBJ_TYPE_ELLIOTT_WAVE_3 = 20;

    public static final int OBJ_TYPE_SHAPE_RECTANGLE = 21;
    public static final int OBJ_TYPE_SHAPE_TRIANGLE  = 22;
    public static final int OBJ_TYPE_SHAPE_ELLIPSE   = 23;

    /**
     * Default favourite tools, in this order: vertical line, trend, horizontal line, trend by
     * angle, cycles, arrowed line. It is a public, mutable static list filled once when the class
     * loads, so any code that adds to or removes from it changes the defaults for every later
     * reader in the process.
     */
    public static final ArrayList<Integer> _sDefaultFavorites;
    static {
        _sDefaultFavorites = new ArrayList<>();
        _sDefaultFavorites.add(OBJ_TYPE_LINE_VERTICAL);
        _sDefaultFavorites.add(OBJ_TYPE_TREND);
        _sDefaultFavorites.add(OBJ_TYPE_LINE_HORIZONTAL);
        _sDefaultFavorites.add(OBJ_TYPE_TREND_ANGLE);
        _sDefaultFavorites.add(OBJ_TYPE_CYCLES);
        _sDefaultFavorites.add(OBJ_TYPE_ARROWED_LINE);
    }

    /**
     * Per-object payload kept as an uninterpreted byte array. getData and setData pass the same
     * array reference in both directions, so a caller that changes the returned array also changes
     * this object's payload.
     */
    private byte[] data;

    @Keep public String symbol;
    @Keep public String name;
    @Keep public int type;
    @Keep public int color;
    @Keep public boolean draw_background;
    @Keep public int width;
    @Keep public int[] periods;
    /**
     * Levels are stored whatever the type; hasLevels decides by type alone, not by whether this
     * list is null or empty.
     */
    @Keep public List<Level> levels;

    /**
     * The parameter order is not the field order: width comes after color but before
     * draw_background, and data and levels come before symbol and periods. Callers must match this
     * order, because several neighbouring parameters share a type and the compiler will not catch
     * a swap.
     */
    @Keep
    public ObjectInfo(String name, int type, int color, int width, boolean draw_background, byte[] data, List<Level> levels, String symbol, int[] periods) {
        this.name = name;
        this.type = type;
        this.color = color;
        this.draw_background = draw_background;
        this.width = width;
        this.levels = levels;
        this.symbol = symbol;
        this.periods = periods;
        
        this.data = data;
    }

    /**
     * Returns a localized group name for a type code. Types in the same group fall through to a
     * single getString call; for example, getGroup(ctx, OBJ_TYPE_FIBO_ARC), which is code 16,
     * reaches the Fibonacci group resource. A code with no case, such as -1 or 24, keeps the
     * default "?".
     */
    public static String getGroup(Context context, int type){
        String result = "?";

        try {
            switch (type){
                case OBJ_TYPE_CYCLES:
                case OBJ_TYPE_LINE_VERTICAL:
                case OBJ_TYPE_LINE_HORIZONTAL:
                case OBJ_TYPE_TREND:
                case OBJ_TYPE_TREND_ANGLE:
                    // Every getString call sits inside the try, so a missing resource
                    // (Resources.NotFoundException) or a null context (NullPointerException)
                    // leaves result as "?" instead of throwing to the caller.
                    result = context.getString(ResourceIds4.obj_group_default);
                    break;
                case OBJ_TYPE_CHANNEL:
                case OBJ_TYPE_CHANNEL_STDDEV:
                case OBJ_TYPE_CHANNEL_REGRESSION:
                case OBJ_TYPE_CHANNEL_PITCHFORK:
                    result = context.getString(ResourceIds4.obj_group_channels);
                    break;
                case OBJ_TYPE_GANN_LINE:
                case OBJ_TYPE_GANN_FAN:
                case OBJ_TYPE_GANN_GRID:
                    result = context.getString(ResourceIds4.obj_group_gann);
                    break;
                case OBJ_TYPE_FIBO:
                case OBJ_TYPE_FIBO_ARC:
                case OBJ_TYPE_FIBO_FAN:
                case OBJ_TYPE_FIBO_CHANNEL:
                case OBJ_TYPE_FIBO_TIMES:
                case OBJ_TYPE_FIBO_EXPANSION:
                    result = context.getString(ResourceIds4.obj_group_fibo);
                    break;
                case OBJ_TYPE_ELLIOTT_WAVE_5:
                case OBJ_TYPE_ELLIOTT_WAVE_3:
                    result = context.getString(ResourceIds4.obj_group_elliot);
                    break;
                case OBJ_TYPE_SHAPE_RECTANGLE:
                case OBJ_TYPE_SHAPE_TRIANGLE:
                case OBJ_TYPE_SHAPE_ELLIPSE:
                    result = context.getString(ResourceIds4.obj_group_shapes);
                    break;
            }
        }
        catch (Resources.NotFoundException cant_find_resource) { }
        catch (NullPointerException no_resources) { }

        return result;
    }
    
    public byte[] getData() {
        return data;
    }

    /**
     * Maps a type code to its toolbar icon id from ObjectIcons. Each code from 0 to 23 has its own
     * case, and each case returns directly, so no break statements are needed.
     */
    public static int getIcon(int type) {
        switch (type) {
            case OBJ_TYPE_LINE_VERTICAL:
				return ObjectIcons.tb_vertical_line;

            case OBJ_TYPE_LINE_HORIZONTAL:
                return ObjectIcons.tb_horizontal_line;
                
            case OBJ_TYPE_TREND:
                return ObjectIcons.tb_trend_line;

            case OBJ_TYPE_TREND_ANGLE:
                return ObjectIcons.tb_trend_by_angle;
                
            case OBJ_TYPE_CYCLES:
                return ObjectIcons.tb_cycles;

            case OBJ_TYPE_ARROWED_LINE:
                 return ObjectIcons.tb_arrowed_line;
                 
                
            case OBJ_TYPE_CHANNEL:
                return ObjectIcons.tb_channel;
                
            case OBJ_TYPE_CHANNEL_STDDEV:
                return ObjectIcons.tb_std_dev_channel;

            case OBJ_TYPE_CHANNEL_REGRESSION:
                return ObjectIcons.tb_regression_channel;

            case OBJ_TYPE_CHANNEL_PITCHFORK:
                return ObjectIcons.tb_andrews_pitchfork;
                
            case OBJ_TYPE_GANN_LINE:
                return ObjectIcons.tb_gann_line;

            case OBJ_TYPE_GANN_FAN:
                return ObjectIcons.tb_gann_fan;

            case OBJ_TYPE_GANN_GRID:
                return ObjectIcons.tb_gann_grid;

            case OBJ_TYPE_FIBO:
                return ObjectIcons.tb_fibo;

            case OBJ_TYPE_FIBO_TIMES:
                return ObjectIcons.tb_fibo_time_zones;

            case OBJ_TYPE_FIBO_FAN:
                return ObjectIcons.tb_fibo_fan;

            case OBJ_TYPE_FIBO_ARC:
                return ObjectIcons.tb_fibo_arcs;

            case OBJ_TYPE_FIBO_CHANNEL:
                return ObjectIcons.tb_fibo_channel;

            case OBJ_TYPE_FIBO_EXPANSION:
                return ObjectIcons.tb_fibo_expansion;

            case OBJ_TYPE_ELLIOTT_WAVE_5:
                return ObjectIcons.tb_elliot_wave_5;
                
            case OBJ_TYPE_ELLIOTT_WAVE_3:
                return ObjectIcons.tb_elliot_wave_3;

            case OBJ_TYPE_SHAPE_RECTANGLE:
                return ObjectIcons.tb_rectangle;

            case OBJ_TYPE_SHAPE_TRIANGLE:
                return ObjectIcons.tb_triangle;

            case OBJ_TYPE_SHAPE_ELLIPSE:
                return ObjectIcons.tb_ellipse;
        }
        
        // Reached only for codes outside 0–23. Callers must check for -1 before using the result
        // as a resource id.
        return -1;
    }

    /**
     * True only for the pitchfork (9) and the six Fibonacci types (13 to 18). The method is final,
     * so a subclass cannot change which types count as having levels.
     */
    public final boolean hasLevels(){
        switch (type){
            case OBJ_TYPE_CHANNEL_PITCHFORK:
            case OBJ_TYPE_FIBO:
            case OBJ_TYPE_FIBO_TIMES:
            case OBJ_TYPE_FIBO_FAN:
            case OBJ_TYPE_FIBO_ARC:
            case OBJ_TYPE_FIBO_CHANNEL:
            case OBJ_TYPE_FIBO_EXPANSION:
                return true;
        }
        return false;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
    
    @Override
    public String toString() {
        // Returns the object's own name rather than its type, so this is null when the object was
        // built with a null name.
        return name;
    }

    /**
     * Localized name for a type code. Unlike getGroup, each code from 0 to 23 has its own string
     * resource. Unknown codes, missing resources and a null context all return "?", using the same
     * catch pattern as getGroup.
     */
    public static String getType(Context context, int type){
        String result = "?";

        try {
            switch (type){
                case OBJ_TYPE_CHANNEL:
                    result = context.getString(ResourceIds4.obj_channel);
                    break;
                case OBJ_TYPE_CHANNEL_STDDEV:
                    result = context.getString(ResourceIds4.obj_stddev_channel);
                    break;
                case OBJ_TYPE_CHANNEL_REGRESSION:
                    result = context.getString(ResourceIds4.obj_regression_channel);
                    break;
                case OBJ_TYPE_CHANNEL_PITCHFORK:
                    result = context.getString(ResourceIds4.obj_pitchfork);
                    break;

                case OBJ_TYPE_TREND:
                    result = context.getString(ResourceIds4.obj_trend);
                    break;
                case OBJ_TYPE_TREND_ANGLE:
                    result = context.getString(ResourceIds4.obj_trend_angle);
                    break;
                case OBJ_TYPE_CYCLES:
                    result = context.getString(ResourceIds4.obj_cycles);
                    break;
                case OBJ_TYPE_ARROWED_LINE:
                    result = context.getString(ResourceIds4.obj_arrowed_line);
                    break;

                case OBJ_TYPE_GANN_LINE:
                    result = context.getString(ResourceIds4.obj_gann_line);
                    break;
                case OBJ_TYPE_GANN_FAN:
                    result = context.getString(ResourceIds4.obj_fan);
                    break;
                case OBJ_TYPE_GANN_GRID:
                    result = context.getString(ResourceIds4.obj_grid);
                    break;

                case OBJ_TYPE_FIBO:
                    result = context.getString(ResourceIds4.obj_fibo);
                    break;
                case OBJ_TYPE_FIBO_TIMES:
                    result = context.getString(ResourceIds4.obj_fibo_time_zones);
                    break;
                case OBJ_TYPE_FIBO_FAN:
                    result = context.getString(ResourceIds4.obj_fibo_fan);
                    break;
                case OBJ_TYPE_FIBO_ARC:
                    result = context.getString(ResourceIds4.obj_fibo_arcs);
                    break;
                case OBJ_TYPE_FIBO_CHANNEL:
                    result = context.getString(ResourceIds4.obj_fibo_channel);
                    break;
                case OBJ_TYPE_FIBO_EXPANSION:
                    result = context.getString(ResourceIds4.obj_fibo_expansion);
                    break;

                case OBJ_TYPE_ELLIOTT_WAVE_5:
                    result = context.getString(ResourceIds4.obj_elliot_motive_wave);
                    break;
                case OBJ_TYPE_ELLIOTT_WAVE_3:
                    result = context.getString(ResourceIds4.obj_elliot_corrective_wave);
                    break;

                case OBJ_TYPE_LINE_VERTICAL:
                    result = context.getString(ResourceIds4.obj_vline);
                    break;
                case OBJ_TYPE_LINE_HORIZONTAL:
                    result = context.getString(ResourceIds4.obj_hline);
                    break;

                case OBJ_TYPE_SHAPE_RECTANGLE:
                    result = context.getString(ResourceIds4.obj_rectangle);
                    break;
                case OBJ_TYPE_SHAPE_TRIANGLE:
                    result = context.getString(ResourceIds4.obj_triangle);
                    break;
                case OBJ_TYPE_SHAPE_ELLIPSE:
                    result = context.getString(ResourceIds4.obj_ellipse);
                    break;
            }
        }
        catch (Resources.NotFoundException cant_find_resource) { }
        catch (NullPointerException no_resources) { }

        return result;
    }

    /**
     * Fixed English names that need no Context. Unlike the localized overload, a code with no case
     * returns null rather than "?", so callers must handle null.
     */
    public static String getType(int type) {
        switch (type) {
            case OBJ_TYPE_LINE_VERTICAL:
                return "Vertical Line";

            case OBJ_TYPE_LINE_HORIZONTAL:
                return "Horizontal Line";

            case OBJ_TYPE_TREND:
                return "Trendline";

            case OBJ_TYPE_TREND_ANGLE:
                return "Trend By Angle";

            case OBJ_TYPE_CYCLES:
            case OBJ_TYPE_ARROWED_LINE:
                return "Cycle Lines";

            case OBJ_TYPE_CHANNEL:
                return "Channel";

            case OBJ_TYPE_CHANNEL_STDDEV:
                return "StdDev Channel";

            case OBJ_TYPE_CHANNEL_REGRESSION:
                return "Regression Channel";

            case OBJ_TYPE_CHANNEL_PITCHFORK:
                return "Andrews Pitchfork";

            case OBJ_TYPE_GANN_LINE:
                return "Gann Line";

            case OBJ_TYPE_GANN_FAN:
                return "Gann Fan";

            case OBJ_TYPE_GANN_GRID:
                return "Gann Grid";

            case OBJ_TYPE_FIBO:
                return "Fibo";

            case OBJ_TYPE_FIBO_TIMES:
                return "Fibo TimeZones";

            case OBJ_TYPE_FIBO_FAN:
                return "Fibo Fan";

            case OBJ_TYPE_FIBO_ARC:
                return "Fibo Arcs";

            case OBJ_TYPE_FIBO_CHANNEL:
                return "Fibo Channel";

            case OBJ_TYPE_FIBO_EXPANSION:
                return "Expansion";

            case OBJ_TYPE_ELLIOTT_WAVE_5:
                return "Elliott Motive Wave";

            case OBJ_TYPE_ELLIOTT_WAVE_3:
                return "Elliott Corrective Wave";
                
            case OBJ_TYPE_SHAPE_RECTANGLE:
                return "Rectangle";
                
            case OBJ_TYPE_SHAPE_TRIANGLE:
                return "Triangle";
                
            case OBJ_TYPE_SHAPE_ELLIPSE:
                return "Ellipse";
        }

        return null;
    }

    /**
     * One level of a levels-bearing object: a label, the numeric level value, and its own color,
     * width and line style. It implements Serializable because it is stored in ObjectInfo's levels
     * list, which is serialized along with the ObjectInfo.
     */
    @Keep
    public static class Level implements Serializable {
        @Keep public String name;
        @Keep public double level;
        @Keep public int color;
        @Keep public int width;
        @Keep public int style;

        @Keep
        public Level(String name, double level, int color, int width, int style){
            this.name = name;
            this.level = level;
            this.color = color;
            this.width = width;
            this.style = style;
        }
    }
}
