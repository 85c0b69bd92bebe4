/*
 * Keeps one news base per path, filled from news.json the first time that path loads and reused
 * after that, and makes it the open base; loading and each body request post event 12 through
 * Publisher. view() gives the favourites, or the items outside the hidden categories, newest
 * first, with the higher id first when times are equal. find, count and message read the open
 * base, and count expects one to be open.
 */
package net.syronix.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.metatrader5.types.NewsMessage;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the terminal's news base (part of the native library, see NativeCore): a base per
 * news file, filled with the categories and items of news.json. The list shows the favourites, or
 * the items of the checked categories, newest first. A body comes on request: event 12 tells that
 * it (or the base) is there.
 */
public final class NewsCore {
    static final class Item {
        long id, time;
        String by, payload, category, body;
        boolean isNew = true, favorite, bodyLoaded;
    }

    static final class Base {
        final List<Item> items = new ArrayList<>();
        final List<String> categories = new ArrayList<>();
        final Set<String> hidden = new HashSet<>();
        boolean favoritesOnly;
    }

    private static final Map<String, Base> bases = new HashMap<>();
    /** The base open now, null when the news base is shut. */
    static Base base;

    private NewsCore() {}

    public static void reset() {
        bases.clear();
        base = null;
    }

    static boolean load(String path) {
        if (!NativeCore.loadBase("news", path))
            return false;
        base = bases.computeIfAbsent(path, p -> seed());
        Publisher.pumpMessage(12, 0, 0, null);
        return true;
    }

    static void shutdown() {
        NativeCore.shutdownBase("news");
        base = null;
    }

    private static Base seed() {
        Base news = new Base();
        try (InputStream in = NewsCore.class.getResourceAsStream("/news.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray categories = data.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++)
                news.categories.add(categories.getString(i));
            JSONArray items = data.getJSONArray("news");
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                Item item = new Item();
                item.id = json.getLong("id");
                item.time = json.getLong("time");
                item.by = json.getString("by");
                item.payload = json.getString("payload");
                item.category = json.getString("category");
                item.body = json.getString("body");
                news.items.add(item);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("news.json: " + e.getMessage(), e);
        }
        return news;
    }

    /** What the list shows now. */
    static List<Item> view() {
        List<Item> view = new ArrayList<>();
        if (base == null)
            return view;
        for (Item item : base.items)
            if (base.favoritesOnly ? item.favorite : !base.hidden.contains(item.category))
                view.add(item);
        view.sort(Comparator.comparingLong((Item item) -> item.time).thenComparingLong(item -> item.id).reversed());
        return view;
    }

    static Item find(long id) {
        if (base != null)
            for (Item item : base.items)
                if (item.id == id)
                    return item;
        return null;
    }

    static int count(String category) {
        int count = 0;
        for (Item item : base.items)
            if (category.equals(item.category))
                count++;
        return count;
    }

    static NewsMessage message(Item item) {
        return item == null ? null
                : new NewsMessage(item.id, item.by, item.payload, item.time, item.isNew, item.favorite, NativeCore.newsLanguage);
    }

    /** The body comes from the server: event 12 once it is there. */
    static boolean requestBody(long id) {
        Item item = find(id);
        if (item == null)
            return false;
        item.bodyLoaded = true;
        Publisher.pumpMessage(12, 0, 0, null);
        return true;
    }
}
