/*
 * Stores the given UrlLauncher in the fragment's documentViewer field by a direct field write, so
 * that field cannot be private.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.UrlLauncher;

public final class RealExperienceFragmentInjector {
    public static void setSource(
            RealExperienceFragment fragment,
            UrlLauncher source
    ) {
        fragment.documentViewer = source;
    }
}
