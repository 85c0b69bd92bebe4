/*
 * Contract for drawing a settings entry as a list row and for opening a theme picker that reports
 * a finished change through an optional callback.
 */
package net.syronix.metatrader5.ui.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface SettingsItemRenderer {

    void showThemeDialog(@Nullable ThemeChangeCallback callback);

    View createItemView(
            @NonNull SettingsItem record,
            View view,
            ViewGroup parent);

    interface ThemeChangeCallback {
        void onThemeChanged();
    }
}
