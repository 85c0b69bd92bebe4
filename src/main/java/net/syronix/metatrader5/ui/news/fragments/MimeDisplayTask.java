package net.syronix.metatrader5.ui.news.fragments;

class MimeDisplayTask implements Runnable {
    final MimeLoader loader;
    final String html;
    final String cacheDir;
    /** The loader's thread, which builds this task. */
    final Thread thread = Thread.currentThread();

    MimeDisplayTask(MimeLoader loader, String html, String cacheDir) {
        this.loader = loader;
        this.html = html;
        this.cacheDir = cacheDir;
    }

    @Override
    public void run() {
        // Runs on the UI thread, unless another body was shown since. A null or empty parse result
        // falls back to the template without a body.
        if (loader.fragment.loaderThread != thread)
            return;
        loader.fragment.webView.clearCache(true);
        if (html == null || html.isEmpty())
            loader.fragment.loadNewsHtml(loader.message, loader.fragment.getResources(), null);
        else
            loader.fragment.webView.loadDataWithBaseURL("file://" + cacheDir, html, "text/html; " + loader.fragment.htmlHelper.getCharset(), loader.fragment.htmlHelper.getCharset(), null);
    }
}
