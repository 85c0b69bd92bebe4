/*
 * Thin Java surface over the native news store. The constructor sets the news language once, from
 * LocaleFormatter. Messages are read either by position in the current list or by their long idx.
 * Category toggles and the favorites view change which messages the list shows.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import net.syronix.metatrader5.types.NewsCategory;
import net.syronix.metatrader5.types.NewsMessage;

import unnamed.LocaleFormatter;

public class TerminalNews extends TerminalHistory {

    /**
     * The language is applied only here. A later locale change needs an explicit newsSetLanguage
     * call.
     */
    public TerminalNews(Context context) {
        super(context);
        newsSetLanguage(LocaleFormatter.getLanguageId());
    }

    /**
     * Load and shutdown are protected, so the base lifecycle is driven by subclasses.
     */
    protected native void newsBaseShutdown();
    protected native boolean newsLoad(String filename, int security);

    public native boolean newsDelete(long idx);
    public native void newsDeleteAll();
    public native void setReaded(long idx);
    public final native int newsTotal();
    public final native int newsGetCount();
    public final native int newsGetCategoriesCount();
    public final native NewsCategory newsGetCategory(int item);
    /**
     * Takes an int position in the current list, while newsGetByIndex takes the long idx of a
     * message.
     */
    public final native NewsMessage newsGetByPosition(int position);
    public final native NewsMessage newsGetByIndex(long idx);
    public native boolean newsRebuild();

    public final native boolean newsToggleCategory(int category);
    public final native int newsByCategoriesCount();

    public native boolean newsSetLanguage(int language);
    /**
     * Reports only success. The text is then read separately with newsBodyGetText for the same
     * idx.
     */
    public native boolean newsBodyGet(long idx);
    public native String newsBodyGetText(long idx);

    // Favorites

    public native int newsFavoritesCount();
    public native void newsShowFavorites(boolean visible);
    /**
     * Favorites and deletion are keyed by idx (the message id), like reading messages and bodies.
     */
    public native boolean newsAddToFavorites(long idx);
    public native boolean newsRemoveFromFavorites(long idx);
    public native boolean newsNeedFavorites();
}
