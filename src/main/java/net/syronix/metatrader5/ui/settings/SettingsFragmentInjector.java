/*
 * Static setters assign each injected helper to the matching SettingsFragment field, so those
 * fields must stay package-visible for these assignments to compile. Each setter assigns without
 * checks, so a null argument leaves the field null.
 */
package net.syronix.metatrader5.ui.settings;

import unnamed.DownloadPolicy;
import unnamed.PermissionHelper;
import unnamed.PushNotificationHelper;
import unnamed.TradeController;
import unnamed.UiRefresher;

public final class SettingsFragmentInjector {
    public static void injectSettingsRefresher(SettingsFragment instance, UiRefresher settingsRefresher) {
        instance.settingsRefresher = settingsRefresher;
    }

    public static void injectDownloadPolicy(SettingsFragment instance, DownloadPolicy downloadPolicy) {
        instance.downloadPolicy = downloadPolicy;
    }

    public static void injectDisclaimerDialogs(SettingsFragment instance, TradeController disclaimerDialogs) {
        instance.disclaimerDialogs = disclaimerDialogs;
    }

    public static void injectPermissionChecker(SettingsFragment instance, PermissionHelper permissionChecker) {
        instance.permissionChecker = permissionChecker;
    }

    public static void injectRingtoneHelper(SettingsFragment instance, PushNotificationHelper ringtoneHelper) {
        instance.ringtoneHelper = ringtoneHelper;
    }
}
