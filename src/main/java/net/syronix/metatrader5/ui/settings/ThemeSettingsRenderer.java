/*
 * Renders the theme entry of the settings list and lets the user switch between system, light and
 * dark night modes. The chosen mode is stored under the "UI.Theme" setting, and applyStoredTheme
 * pushes it into AppCompatDelegate. The row's hint shows the mode AppCompatDelegate currently
 * holds, so hint and setting agree only after applyStoredTheme or a dialog choice has run. Picking
 * a dialog entry saves the mode, applies it and then notifies the caller's callback.
 */
package net.syronix.metatrader5.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

public class ThemeSettingsRenderer implements SettingsItemRenderer {
    private final Context context;


    public ThemeSettingsRenderer(Context context) {
        this.context = context;
    }

    /**
     * Reads the live default night mode rather than the stored setting. Any mode other than yes or
     * no, including follow-system, is shown with the system label.
     */
    @Nullable
    private String getThemeName(@NonNull Resources resources) {
        return switch (AppCompatDelegate.getDefaultNightMode()) {
            case AppCompatDelegate.MODE_NIGHT_YES -> resources.getString(R.string.theme_dark);
            case AppCompatDelegate.MODE_NIGHT_NO -> resources.getString(R.string.theme_light);
            default -> resources.getString(R.string.settings_theme_system);
        };
    }

    public static void applyStoredTheme() {
        AppCompatDelegate.setDefaultNightMode(Settings.getInt("UI.Theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    /**
     * Maps the dialog index to a mode in the same order as the items built in showThemeDialog: 0
     * is follow-system, 1 is light, 2 is dark. Any other index falls back to follow-system.
     */
    private static void onThemeSelected(@Nullable ThemeChangeCallback callback,
                                        @NonNull DialogInterface dialog,
                                        int which) {
        dialog.dismiss();
        final int selected = switch (which) {
            case 1 -> AppCompatDelegate.MODE_NIGHT_NO;
            case 2 -> AppCompatDelegate.MODE_NIGHT_YES;
            default -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        };

        // Saved before it is applied, so activities recreated by setDefaultNightMode, and any
        // later applyStoredTheme call, see the new mode.
        Settings.setInt("UI.Theme", selected);
        AppCompatDelegate.setDefaultNightMode(selected);

        if (callback != null) {
            callback.onThemeChanged();
        }
    }


    @Override
    public void showThemeDialog(@Nullable ThemeChangeCallback callback) {
        final DialogInterface.OnClickListener onClickListener = (dialog, which) ->
                onThemeSelected(callback, dialog, which);
        // A missing setting reads as -1 and, like follow-system, preselects index 0.
        final int currentMode = Settings.getInt("UI.Theme", -1);
        final int checkedItem = switch (currentMode) {
            case AppCompatDelegate.MODE_NIGHT_NO -> 1;
            case AppCompatDelegate.MODE_NIGHT_YES -> 2;
            default -> 0;
        };

        final String[] items = {
                context.getString(R.string.settings_theme_system),
                context.getString(R.string.settings_theme_light),
                context.getString(R.string.settings_theme_dark)
        };

        // Tapping an item commits at once through the listener; there is no confirm button, and
        // Cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_choose_theme)
                .setSingleChoiceItems(items, checkedItem, onClickListener)
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }


    /**
     * Always inflates a fresh row and does not reuse the passed view. The checkbox is hidden, and
     * the hint carries the current theme name instead.
     */
    @Override
    public View createItemView(@NonNull SettingsItem item, View view, ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.record_settings_checkbox, parent, false);
        final TextView title = root.findViewById(R.id.title);
        final TextView hint = root.findViewById(R.id.hint);
        final CheckBox check = root.findViewById(R.id.check);

        if (title != null)
            title.setText(item.getTitle());

        if (check != null)
            check.setVisibility(View.GONE);

        String hintText = getThemeName(context.getResources());
        if (hintText != null && hint != null)
            hint.setText(hintText);
        return root;
    }


}
