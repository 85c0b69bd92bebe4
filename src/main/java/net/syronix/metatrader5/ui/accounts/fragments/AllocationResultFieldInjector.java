/*
 * Assigns the given UrlLauncher to the urlLauncher field of AllocationResultFragment, overwriting
 * any earlier value and accepting null as well.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.UrlLauncher;

public final class AllocationResultFieldInjector {
    public static void injectDocumentViewer(AllocationResultFragment allocationResultFragment, UrlLauncher urlLauncher) {
        allocationResultFragment.urlLauncher = urlLauncher;
    }
}
