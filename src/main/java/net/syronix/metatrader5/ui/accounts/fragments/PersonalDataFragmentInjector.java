/*
 * Writes the given UrlLauncher straight into the fragment's webOpener field, so that field cannot
 * be private.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.UrlLauncher;

public final class PersonalDataFragmentInjector {
    public static void setDataSource(
            PersonalDataFragment fragment,
            UrlLauncher dataSource
    ) {
        fragment.webOpener = dataSource;
    }
}
