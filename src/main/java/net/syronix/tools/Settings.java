/*
 * Static key-value access to one private SharedPreferences file, reached through the application
 * context. Typed getters return the stored value or the given default. Setters write with commit,
 * so they block until the write finishes and return whether it succeeded. Serializable values go
 * through Java serialization and Base64 into string entries; the list of favourite chart objects
 * is stored this way. A few named accessors fix the key and the default for particular settings.
 */
package net.syronix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.MetaTrader5;

/**
 * The app's settings, kept in the application's SharedPreferences so that every value survives a
 * restart. Values are read from the preferences on each call, never cached. The short names
 * (l/u, f/s, e/r, b) are the same calls under the names some callers use.
 */
public final class Settings {
    private static final String FILE = "settings";

    private Settings() {}

    private static SharedPreferences prefs() {
        // Every accessor goes through here, so the application context must already be set before
        // any setting is read or written.
        return MetaTrader5.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean setString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static boolean setLong(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean setInt(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean setBoolean(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static boolean setFloat(String key, float value) {
        return prefs().edit().putFloat(key, value).commit();
    }

    /**
     * A serializable value, stored as its Java serialization in Base64. Null when nothing is
     * stored or the stored value can't be read back.
     */
    public static Object getObject(String key) {
        String text = prefs().getString(key, null);
        if (text == null)
            return null;
        // Bad Base64, a class that is not there or a broken stream is logged to the journal and
        // gives null, the same as an absent key.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Journal.add("Settings", "Can't read '%1$s': %2$s", key, e.getMessage());
            return null;
        }
    }

    public static boolean setObject(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed by the try before toByteArray is taken below, so everything
        // ObjectOutputStream buffered is in bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            Journal.add("Settings", "Can't store '%1$s': %2$s", key, e.getMessage());
            // A value with a field that can't be serialized fails in writeObject and is reported
            // as false, leaving the old entry unchanged.
            return false;
        }
        return setString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * The SyroNixID (hex), also called the uid: the ID the push token is bound to, which the
     * settings show as the push ID (AccountsBase.getGcmUid).
     */
    public static String getMqid() {
        // Null when never stored.
        return getString("GCM.Uid", null);
    }

    public static boolean setMqid(String mqid) {
        return setString("GCM.Uid", mqid);
    }

    public static String getUid() {
        // Same key, so the uid and the mqid are always the same value.
        return getMqid();
    }

    /**
     * 0 simple, 1 extended (the settings' advanced mode).
     */
    public static int getViewMode() {
        return getInt("MarketWatch.ViewMode", 0);
    }

    public static boolean isNewsEnabled() {
        // News loading is on until something stores false under this key.
        return getBoolean("News.LoadEnabled", true);
    }

    /**
     * Object types last added to a chart, most recent first, at most six.
     */
    @SuppressWarnings("unchecked")
    public static List<Integer> getFavoriteObjects() {
        Object stored = getObject("Objects.Favorites");
        // Anything other than an ArrayList, including null from a missing or unreadable entry,
        // gives a new empty list; the element types are not checked.
        return stored instanceof ArrayList ? (List<Integer>) stored : new ArrayList<>();
    }

    public static void setLastObjectType(int type) {
        ArrayList<Integer> favorites = new ArrayList<>(getFavoriteObjects());
        // remove(Integer) removes by value, not by index. With [3, 7, 5] and type 7 the list
        // becomes [3, 5], then [7, 3, 5]; a plain remove(7) would mean index 7.
        favorites.remove(Integer.valueOf(type));
        favorites.add(0, type);
        // Dropping from the end removes the least recent type, so a seventh distinct type pushes
        // out the oldest.
        while (favorites.size() > 6)
            favorites.remove(favorites.size() - 1);
        setObject("Objects.Favorites", favorites);
    }

    /**
     * Aliases that forward to the matching set method; set(key, long) stores a long.
     */
    public static boolean putString(String key, String value) { return setString(key, value); }
    public static boolean putLong(String key, long value) { return setLong(key, value); }
    public static boolean putInt(String key, int value) { return setInt(key, value); }
    public static boolean putBoolean(String key, boolean value) { return setBoolean(key, value); }
    public static boolean set(String key, long value) { return setLong(key, value); }
}
