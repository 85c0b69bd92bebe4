/*
 * Parses a MIME news body into HTML on the loader thread that NewsFragment starts, passing it the
 * HTML cache directory, then posts a MimeDisplayTask to the UI thread.
 */
package net.syronix.metatrader5.ui.news.fragments;

import android.app.Activity;

import net.syronix.metatrader5.types.NewsMessage;

class MimeLoader implements Runnable {
    final NewsFragment fragment;
    final String html;
    final NewsMessage message;

    MimeLoader(NewsFragment fragment, String html, NewsMessage message) {
        this.fragment = fragment;
        this.html = html;
        this.message = message;
    }

    @Override
    public void run() {
        final String cacheDir = NewsFragment.getHtmlCacheDir(fragment.getActivity());
        final String html = fragment.htmlHelper.parse(this.html, cacheDir);
        final Activity activity = fragment.getActivity();
        if (activity == null)
            return;
        // The task is built on this thread, so it records this loader and shows nothing if a newer
        // loader has replaced it.
        activity.runOnUiThread(new MimeDisplayTask(this, html, cacheDir));
    }
}
