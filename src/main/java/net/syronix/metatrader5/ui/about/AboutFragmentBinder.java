/*
 * Lets injection set AboutFragment's package-private browser field from outside the fragment.
 */
package net.syronix.metatrader5.ui.about;

import unnamed.UrlLauncher;

public final class AboutFragmentBinder {
    public static void setBrowser(AboutFragment fragment, UrlLauncher browser) {
        fragment.browser = browser;
    }
}
