/*
 * Holds the language list and the current selection as LiveData for the language picker.
 * loadLanguages builds a device-default entry with no locale, then one entry per locale from the
 * LocaleSource, and posts the list. select posts the chosen item, and findLanguage maps a tag back
 * to an item.
 */
package net.syronix.channels;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.LanguageItem;
import unnamed.LocaleSource;
import unnamed.StringIds;
import unnamed.StringResolver;

public class LanguageListViewModel extends ViewModel {
    private final StringResolver resources;
    private final LocaleSource localeSource;

    private final MutableLiveData<List<LanguageItem>> languagesLive;
    private final MutableLiveData<LanguageItem> selectedLive;

    public LanguageListViewModel(final StringResolver resources,
                                 final LocaleSource localeSource) {
        super();

        this.resources = resources;

        this.localeSource = localeSource;

        languagesLive = new MutableLiveData<>(new ArrayList<>());
        selectedLive = new MutableLiveData<>();
    }

    public LiveData<List<LanguageItem>> getLanguages() {
        return languagesLive;
    }

    /**
     * Scans linearly and returns the first item whose locale's toString() equals the tag.
     * TextUtils.equals treats two nulls as equal, so a null tag matches an item with no locale.
     * The tag "en_US" matches Locale("en", "US").
     */
    public LanguageItem findLanguage(String languageTag,
                                     List<LanguageItem> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            final LanguageItem item = list.get(i);
            final Locale itemLocale = item.getLocale();
            String itemTag = itemLocale == null ? null : itemLocale.toString();
            if (TextUtils.equals(languageTag, itemTag)) {
                return list.get(i);
            }
        }

        return null;
    }

    public LiveData<LanguageItem> getSelected() {
        return selectedLive;
    }

    public void loadLanguages() {
        List<LanguageItem> currentLanguages = new ArrayList<>();
        final String defaultLabel = resources.getString(StringIds.default_device);
        // Added before the locales, so the default entry is always index 0 of the posted list.
        currentLanguages.add(new LanguageItem(defaultLabel, null));

        for (Locale locale : localeSource.getLocales()) {
            final String title = localeSource.getDisplayName(locale);
            final LanguageItem l = new LanguageItem(
                    title,
                    locale);
            currentLanguages.add(l);
        }

        // postValue delivers on the main thread later, so observers see the list after this method
        // returns, and the method may be called from any thread.
        languagesLive.postValue(currentLanguages);
    }

    public void select(LanguageItem language) {
        // Asynchronous like the list post. If several selects are posted before delivery,
        // observers see only the last one.
        selectedLive.postValue(language);
    }
}
