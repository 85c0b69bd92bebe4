/*
 * Assigns a PopupController to dialogShower and a UrlLauncher to linkOpener on a
 * PreliminaryDataFragment by direct field writes. Each setter touches just one field, so both
 * fields must stay non-private.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.PopupController;
import unnamed.UrlLauncher;

public final class PreliminaryDataFragmentInjector {
    public static void setPrimarySource(
            PreliminaryDataFragment fragment,
            PopupController primarySource
    ) {
        fragment.dialogShower = primarySource;
    }

    public static void setSecondarySource(
            PreliminaryDataFragment fragment,
            UrlLauncher secondarySource
    ) {
        fragment.linkOpener = secondarySource;
    }
}
