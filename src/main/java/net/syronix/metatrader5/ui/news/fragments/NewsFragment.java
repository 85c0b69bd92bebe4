/*
 * Shows one message of the terminal's news list, chosen by position, in a WebView, with a
 * favorites toggle and, on phones, previous and next actions in the options menu. showNewsAt
 * resolves the message: a cached body goes to showNewsBody; otherwise the body is requested and a
 * loading page is shown until event 12 makes the listener show it. MIME bodies are parsed by a
 * MimeLoader thread. loaderThread marks the current one, and stopLoader interrupts, joins and
 * clears it so that a late result is discarded. Higher positions are previous news, lower ones
 * next.
 */
package net.syronix.metatrader5.ui.news.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNews;
import net.syronix.metatrader5.types.NewsMessage;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.LocaleFormatter;
import unnamed.MenuIconProvider;
import unnamed.MimeParser;
import unnamed.NewsHtmlBuilder;
import unnamed.ReferralApi;

/**
 * News content
 */
public class NewsFragment extends BaseToolbarFragment {
    /**
     * Shared with MimeLoader, which parses MIME bodies with it on the loader thread, and with
     * MimeDisplayTask. Its charset is used both in the MIME type and as the encoding of every page
     * this fragment loads.
     */
    final MimeParser htmlHelper = new MimeParser();
    // Current news position
    private int newsPosition = -1;
    // Current news html view
    WebView webView = null;
    // Whether the body is loading
    private boolean bodyLoading = false;
    // News html loader thread
    Thread loaderThread = null;
    // Whether the current news is in the favorites
    private boolean isFavorite = false;
    /**
     * Child 0 holds the news page; child 1 is shown by showNewsAt when there is no terminal or the
     * position is out of range.
     */
    private ViewFlipper viewFlipper;

    /**
     * News update listener
     */
    private EventListener newsUpdateListener = new EventListener() {
        // On event 12 the body of the current position is read again and shown. Nothing happens
        // before a position is set or without a terminal, and a body that is still null is ignored
        // by showNewsBody.
        @Override
        public void onEvent(int action, int id, Object data) {
            final TerminalNews news = Terminal.peekInstance();
            if (news == null || newsPosition < 0)
                return;
            final NewsMessage message = news.newsGetByPosition(newsPosition);
            if (message != null)
                showNewsBody(message, news.newsBodyGetText(message.id));
        }
    };

    /**
     * Constructor
     */
    public NewsFragment() {
        super(2);
    }

    static String getHtmlCacheDir(final Context context) {
        if (context == null)
            return null;

        final File cacheDir = context.getCacheDir();
        if (cacheDir == null)
            return null;

        final String dir = cacheDir.getPath() + "/html/";
        final File file = new File(dir);
        file.deleteOnExit();

        if (!file.exists() && !file.mkdir())
            return null;

        return dir;
    }

    /**
     * The time is formatted in UTC with the locale for the message language: the day without
     * padding, the full month name, the year, then 24-hour time. If the formatter rejects the time
     * value with IllegalArgumentException, an empty string is returned.
     */
    private String formatNewsDate(final NewsMessage message) {
        String html = "";
        try {
            final Locale locale = LocaleFormatter.forLanguage(message.language);
            final SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy, HH:mm", locale);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String date = format.format(message.time);
            if (date != null)
                html = date;
        } catch (final IllegalArgumentException exc) {
            // return an empty string
        }
        return html;
    }

    /**
     * Add/remove favorite message
     */
    private void toggleFavorite(final int position, final boolean isFavorite, final MenuItem item) {
        final TerminalNews news = Terminal.peekInstance();
        if (news == null)
            return;
        final NewsMessage message = news.newsGetByPosition(position);
        if (message != null) {

            MenuIconProvider iconProvider = new MenuIconProvider(getContext());
            if (isFavorite) {
                news.newsRemoveFromFavorites(message.id);
                ReferralApi.logSilentTripleTwo(
                        "news_favorite",
                        "delete",
                        null);
                item.setIcon(iconProvider.getIcon(R.drawable.ic_favorite));
                item.setTitle(R.string.add_to_favorites);
            } else {
                news.newsAddToFavorites(message.id);
                ReferralApi.logSilentTripleTwo(
                        "news_favorite",
                        "add",
                        message.by);
                item.setIcon(iconProvider.getTintedIcon(R.drawable.ic_favorite, R.color.favorite));
                item.setTitle(R.string.remove_from_favorites);
            }
            // The message and the shown state are flipped. 1031 is published afterwards and the
            // menu rebuilt from the new state.
            this.isFavorite = message.isFavorite = !isFavorite;
            Publisher.publish(1031);

            updateOptionsMenu();
        }
    }

    /**
     * Show news body
     */
    private void showNewsBody(final NewsMessage message, final String content) {
        final FragmentActivity activity = getActivity();
        // A null body has not been fetched yet; without a view or activity there is nowhere to
        // show it.
        if (content == null || webView == null || activity == null)
            return;

        // interrupt the previous loading
        stopLoader();

        // stopLoader has already run, so an earlier MIME parse can't replace this page. An empty
        // body shows the template with the date and payload only.
        if (content.length() == 0) {
            loadNewsHtml(message, getResources(), null);
            return;
        }
        bodyLoading = true;

        // avoid inserting the message body into HTML
        if (content.regionMatches(true, 0, "<html", 0, 5) ||
            content.regionMatches(true, 0, "<!DOCTYPE html", 0, 14)) {
            // The prefix check ignores case, so "<HTML" or "<!doctype html" at the very start
            // counts, while leading whitespace does not match. Such a document is loaded unchanged
            // with the cache dir as base.
            final String cacheDir = getHtmlCacheDir(getActivity());
            webView.clearCache(true);
            webView.loadDataWithBaseURL("file://" + cacheDir, content, "text/html; " + htmlHelper.getCharset(), htmlHelper.getCharset(), null);
        } else if (content.contains("MIME-Version:") && content.contains("Content-Type:")) {
            // call the news html loader in the background
            loaderThread = new Thread(new MimeLoader(this, content, message));
            // loaderThread is assigned before start, so the MimeDisplayTask this loader posts
            // passes its check that it is still current. MIME is detected only when both header
            // names appear somewhere in the text.
            loaderThread.start();
        } else {
            // Any other text, such as an HTML fragment or plain text, is inserted into the
            // template as extra content.
            loadNewsHtml(message, getResources(), content);
        }
    }

    /**
     * Interrupt the previous loading
     */
    private void stopLoader() {
        // The wait lasts until the loader's run returns. If the waiting thread is itself
        // interrupted, the wait ends early and the reference is still cleared.
        if (loaderThread != null) {
            // The previous loader is interrupted and joined on the UI thread, and is no longer
            // current, so a result it already posted is not shown over this body.
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException exc) {
                // skip
            }
            loaderThread = null;
        }
    }

    /**
     * Load news html
     */
    final void loadNewsHtml(final NewsMessage message, final Resources resources, final String body) {
        // Package-private so MimeDisplayTask can fall back to it; webView must already exist. The
        // page is the template with the formatted date, the payload and an optional body (null
        // adds none), loaded with the cache dir as base. A null message or resources loads
        // nothing.
        if (message == null || resources == null)
            return;
        final String html = new NewsHtmlBuilder()
                .withDate(formatNewsDate(message))
                .withPayload(message.payload)
                .withExtra(body)
                .build(getResources());
        final String cacheDir = getHtmlCacheDir(getActivity());
        webView.clearCache(true);
        webView.loadDataWithBaseURL("file://" + cacheDir, html, "text/html; " + htmlHelper.getCharset(), htmlHelper.getCharset(), null);
    }

    /**
     * Mark news as read
     */
    private void markAsRead(final NewsMessage message) {
        // Tells the terminal the message is read; on tablets the payload is also passed to
        // setTitle2. A null message, resources or terminal skips both steps.
        if (message == null)
            return;
        final android.content.res.Resources resources = getResources();
        if (resources == null)
            return;
        final TerminalNews news = Terminal.peekInstance();
        if (news == null)
            return;
        news.setReaded(message.id);
        if (DeviceUtils.isTablet())
            setTitle2(message.payload);
    }

    /**
     * On resume action
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(R.string.menu_news);
        resetMainActivity();
        // Paired with the unsubscribe in onPause, so body updates are handled only while the
        // fragment is resumed.
        Publisher.subscribe(12, newsUpdateListener);
        if (webView != null) {
            // Undoes onPause; pauseTimers and resumeTimers act on every WebView in the process,
            // not just this one.
            webView.onResume();
            webView.resumeTimers();
        }
        // The argument position is applied until a position is set; later resumes reshow the
        // current position. A missing key reads as 0.
        final Bundle state = getArguments();
        if (state != null)
            showNewsAt(newsPosition >= 0 ? newsPosition : state.getInt("NewsPosition"));
    }

    /**
     * On pause action
     */
    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(12, newsUpdateListener);
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Called immediately after onCreateView has returned
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewFlipper = view.findViewById(R.id.view_flipper);

        // initialize html view
        webView = view.findViewById(R.id.news_view);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-null URL the page navigates to is handed to an app chooser, and true
                // stops the WebView from loading it. Failures to start the chooser are written to
                // the journal.
                if (url != null) {
                    try {
                        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)), getString(R.string.select_application));
                        startActivity(intent);
                    } catch (ActivityNotFoundException | IllegalStateException exc) {
                        Journal.add("News", "Unable to open browser: " + exc);
                    } catch (SecurityException exc) {
                        Journal.add("News", "Can't open link. It's prohibited by security settings: " + exc);
                    }
                    // We have processed the link, it's not for the WebView
                    return true;
                }
                // Or return false, when the Web View itself will process it
                return false;
            }
        });
        final WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // Scripts may run, but pages from file URLs can read neither other file URLs nor other
            // origins.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.setBackgroundResource(R.color.web_view_background);
        }
    }

    /**
     * Add menu actions
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // The favorites item reflects isFavorite; previous and next exist only on phones. Previous
        // goes to a higher position and next to a lower one, matching onOptionsItemSelected.
        final TerminalNews news = Terminal.peekInstance();
        final MenuIconProvider iconProvider = new MenuIconProvider(getContext());
        MenuItem item = menu.add(0, R.id.menu_news_favorites, 0, R.string.add_to_favorites);
        item.setIcon(isFavorite ?
                iconProvider.getTintedIcon(R.drawable.ic_favorite, R.color.favorite) :
                iconProvider.getIcon(R.drawable.ic_favorite));
        item.setTitle(isFavorite ? R.string.remove_from_favorites : R.string.add_to_favorites);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (!DeviceUtils.isTablet()) {
            item = menu.add(0, R.id.menu_previous_news, 0, R.string.news_previous);
            item.setIcon(iconProvider.getIcon(R.drawable.ic_arrow_left));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Previous is enabled while a higher position exists. In favorites mode with the
            // current message not a favorite, it is also enabled while the position is in range,
            // because that case first steps the position down by one.
            item.setEnabled(news != null && (newsPosition + 1 < news.newsGetCount() ||
                    newsPosition < news.newsGetCount() && !isFavorite && news.newsNeedFavorites()));
            item = menu.add(0, R.id.menu_next_news, 0, R.string.news_next);
            item.setIcon(iconProvider.getIcon(R.drawable.ic_arrow_right));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setEnabled(newsPosition > 0);
        }
    }

    /**
     * Attach to activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Processing the view creation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bodyLoading = false;
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    /**
     * Show news by the message position
     */
    public void showNewsAt(int position) {
        // save the current position
        newsPosition = position;
        final TerminalNews news = Terminal.peekInstance();
        // The position is saved before the check, so an out-of-range one stays current; that path
        // shows child 1 and returns without rebuilding the menu.
        if (news == null || position < 0 || position >= news.newsGetCount()) {
            viewFlipper.setDisplayedChild(1);
            return;
        }

        viewFlipper.setDisplayedChild(0);

        // body isn't loading now
        bodyLoading = false;

        // Show the news body
        final NewsMessage message = news.newsGetByPosition(position);
        if (message != null) {
            final String body = news.newsBodyGetText(message.id);
            // A cached body is shown at once. Otherwise the body is requested, any MIME loader is
            // stopped, and a centered loading notice is shown in the template until event 12
            // brings the body to the listener.
            if (body != null) {
                markAsRead(message);
                showNewsBody(message, body);
            } else {
                news.newsBodyGet(message.id);
                stopLoader();
                final String loading = "<p align=\"center\">" +
                        getResources().getString(R.string.news_loading) + "</p>";
                loadNewsHtml(message, getResources(), loading);
                markAsRead(message);
            }
            // isFavorite is taken from the message before the menu is rebuilt, so the favorites
            // item matches it.
            isFavorite = message.isFavorite;
        }

        updateOptionsMenu();
    }

    /**
     * Destroy fragment view
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Processing the menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;

        final TerminalNews news = Terminal.peekInstance();
        if (news == null)
            return false;

        switch (item.getItemId()) {
            case R.id.menu_news_favorites:
                // Add to or remove from favorites
                toggleFavorite(newsPosition, isFavorite, item);
                return true;

            case R.id.menu_previous_news:
                // Move to the previous news list item
                if (news.newsNeedFavorites() && !isFavorite)
                    newsPosition--;
                // In favorites mode with the current message not a favorite, the position drops
                // first. At position 2 of 3 it becomes 1, and position 2 is shown again. Otherwise
                // position 2 of 3 stays put, since 3 is out of range.
                if (newsPosition + 1 < news.newsGetCount())
                    showNewsAt(newsPosition + 1);
                return true;

            case R.id.menu_next_news:
                // Move to the next news list item
                if (newsPosition > 0)
                    showNewsAt(newsPosition - 1);
                return true;
        }
        return false;
    }

    /**
     * Save current state
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Only positions above 0 are written; position 0 and the unset -1 leave the key out.
        super.onSaveInstanceState(savedState);
        // save the current position
        if (newsPosition > 0)
            savedState.putInt("NewsPosition", newsPosition);
    }
}
