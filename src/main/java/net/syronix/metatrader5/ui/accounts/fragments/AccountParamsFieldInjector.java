/*
 * Writes collaborators straight into package-visible fields of AccountParamsFragment; each static
 * method sets one field and replaces any earlier value. The parameter names differ from the
 * fields: accountHelper goes to permissionRequester, recordHelper to popupController, serverHelper
 * to urlLauncher.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.PermissionChecker;
import unnamed.PopupController;
import unnamed.UrlLauncher;

public final class AccountParamsFieldInjector {
    public static void injectAccountHelper(AccountParamsFragment accountParamsFragment, PermissionChecker accountHelper) {
        accountParamsFragment.permissionRequester = accountHelper;
    }

    public static void injectRecordHelper(AccountParamsFragment accountParamsFragment, PopupController recordHelper) {
        accountParamsFragment.popupController = recordHelper;
    }

    public static void injectServerHelper(AccountParamsFragment accountParamsFragment, UrlLauncher serverHelper) {
        accountParamsFragment.urlLauncher = serverHelper;
    }
}
