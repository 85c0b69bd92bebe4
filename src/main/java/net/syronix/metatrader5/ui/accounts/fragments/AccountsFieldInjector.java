/*
 * Sets the dialogManager field of AccountsFragment to the given PopupController, replacing any
 * previous value, with no null check.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.PopupController;

public final class AccountsFieldInjector {
    public static void injectAccountsHelper(AccountsFragment accountsFragment, PopupController dialogManager) {
        accountsFragment.dialogManager = dialogManager;
    }
}
