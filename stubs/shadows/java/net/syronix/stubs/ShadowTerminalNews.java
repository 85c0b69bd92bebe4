package net.syronix.stubs;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalNews;
import net.syronix.metatrader5.types.NewsCategory;
import net.syronix.metatrader5.types.NewsMessage;

/**
 * Stand-in for the natives of TerminalNews (see NativeCore; the news base is NewsCore's).
 */
@Implements(value = TerminalNews.class, isInAndroidSdk = false)
public class ShadowTerminalNews extends ShadowTerminalHistory {
    @Implementation
    protected boolean newsLoad(String filename, int language) {
        return NewsCore.load(filename);
    }

    @Implementation
    protected void newsBaseShutdown() {
        NewsCore.shutdown();
    }

    @Implementation
    protected boolean newsSetLanguage(int language) {
        NativeCore.newsLanguage = language;
        return true;
    }

    /** The view is read from the base at each call. */
    @Implementation
    protected boolean newsRebuild() {
        return NewsCore.base != null;
    }

    @Implementation
    protected int newsTotal() {
        return NewsCore.base == null ? 0 : NewsCore.base.items.size();
    }

    @Implementation
    protected int newsGetCount() {
        return NewsCore.view().size();
    }

    @Implementation
    protected NewsMessage newsGetByPosition(int position) {
        List<NewsCore.Item> view = NewsCore.view();
        return position < 0 || position >= view.size() ? null : NewsCore.message(view.get(position));
    }

    @Implementation
    protected NewsMessage newsGetByIndex(long id) {
        return NewsCore.message(NewsCore.find(id));
    }

    @Implementation
    protected void setReaded(long id) {
        NewsCore.Item item = NewsCore.find(id);
        if (item != null)
            item.isNew = false;
    }

    @Implementation
    protected boolean newsDelete(long id) {
        NewsCore.Item item = NewsCore.find(id);
        return item != null && NewsCore.base.items.remove(item);
    }

    @Implementation
    protected void newsDeleteAll() {
        if (NewsCore.base != null)
            NewsCore.base.items.clear();
    }

    @Implementation
    protected boolean newsBodyGet(long id) {
        return NewsCore.requestBody(id);
    }

    @Implementation
    protected String newsBodyGetText(long id) {
        NewsCore.Item item = NewsCore.find(id);
        return item == null || !item.bodyLoaded ? null : item.body;
    }

    @Implementation
    protected int newsGetCategoriesCount() {
        return NewsCore.base == null ? 0 : NewsCore.base.categories.size();
    }

    @Implementation
    protected NewsCategory newsGetCategory(int position) {
        if (position < 0 || position >= newsGetCategoriesCount())
            return null;
        String name = NewsCore.base.categories.get(position);
        return new NewsCategory(name, NewsCore.count(name), !NewsCore.base.hidden.contains(name));
    }

    @Implementation
    protected boolean newsToggleCategory(int position) {
        if (position < 0 || position >= newsGetCategoriesCount())
            return false;
        String name = NewsCore.base.categories.get(position);
        if (!NewsCore.base.hidden.remove(name))
            NewsCore.base.hidden.add(name);
        return true;
    }

    @Implementation
    protected int newsByCategoriesCount() {
        int count = 0;
        for (int i = 0; i < newsGetCategoriesCount(); i++)
            if (!NewsCore.base.hidden.contains(NewsCore.base.categories.get(i)))
                count += NewsCore.count(NewsCore.base.categories.get(i));
        return count;
    }

    @Implementation
    protected int newsFavoritesCount() {
        int count = 0;
        if (NewsCore.base != null)
            for (NewsCore.Item item : NewsCore.base.items)
                if (item.favorite)
                    count++;
        return count;
    }

    @Implementation
    protected void newsShowFavorites(boolean visible) {
        if (NewsCore.base != null)
            NewsCore.base.favoritesOnly = visible;
    }

    @Implementation
    protected boolean newsNeedFavorites() {
        return NewsCore.base != null && NewsCore.base.favoritesOnly;
    }

    @Implementation
    protected boolean newsAddToFavorites(long id) {
        NewsCore.Item item = NewsCore.find(id);
        if (item != null)
            item.favorite = true;
        return item != null;
    }

    @Implementation
    protected boolean newsRemoveFromFavorites(long id) {
        NewsCore.Item item = NewsCore.find(id);
        if (item != null)
            item.favorite = false;
        return item != null;
    }
}
