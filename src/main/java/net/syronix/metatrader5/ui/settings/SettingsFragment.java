/*
 * Builds the settings screen as an expandable list of five fixed groups of toggle and choice rows,
 * drawn by the nested adapter from stored settings and terminal state. A child click is routed by
 * the row's key, which the adapter returns as the child id, to a toggle, a single-choice dialog,
 * the ringtone picker, or navigation to the language or OTP screens. After every click the list is
 * invalidated so rows re-read their values. Helpers are injected into the package-visible fields
 * on attach, and Publisher events of type 1009 refresh the list only between onResume and onPause.
 */
package net.syronix.metatrader5.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.DeviceUtils;
import unnamed.DownloadPolicy;
import unnamed.LanguageItem;
import unnamed.LocaleFormatter;
import unnamed.OtpAccountCheck;
import unnamed.PermissionHelper;
import unnamed.PublisherListener;
import unnamed.PushNotificationHelper;
import unnamed.ReferralApi;
import unnamed.TradeController;
import unnamed.TradeDialogResult;
import unnamed.UiRefresher;

public class SettingsFragment extends SettingsFragmentBase implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        View.OnClickListener {

    // Keep keys unique
    final static int SCREEN_VIEW                = 0;
    /**
     * Keys also serve as child ids in the adapter, and the theme row uses R.id.settings_theme as
     * its key, so that id must differ from every value here or onChildClick would take the wrong
     * branch.
     */
    final static int SCREEN_ORDERS_SOUND        = 1;
    final static int SCREEN_ONE_CLICK           = 2;
    final static int SCREEN_PUSH_ID             = 3;
    final static int SCREEN_VIBRATION           = 4;
    final static int SCREEN_RINGTONE            = 5;
    final static int SCREEN_DOWNLOAD_POLICY     = 6;
    final static int SCREEN_LANGUAGE            = 7;
    final static int SCREEN_TABLET              = 8;
    final static int SCREEN_ENABLE_NEWS         = 9;
    final static int SCREEN_OTP                 = 10;

    /**
     * Set on attach through SettingsFragmentInjector, so they are null until then; onCreate is the
     * earliest callback that can rely on them.
     */
    DownloadPolicy downloadPolicy;
    protected TradeController disclaimerDialogs;
    PushNotificationHelper ringtoneHelper;
    PermissionHelper permissionChecker;
    UiRefresher settingsRefresher;

    private SettingsAdapter adapter;

    /**
     * Renderers for rows that have no SCREEN_ key, looked up by row key; the same map instance is
     * passed to the adapter, so entries added in onCreate are seen by both getChildView and the
     * default branch of onChildClick.
     */
    private final Map<Integer, SettingsItemRenderer> customItemHandlers = new HashMap<>();

    // Permissions launcher on >= 13 Android
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), SettingsFragment::onPermissionResult);

    /**
     * Redraws the rows when a subscribed event arrives; the null check covers the time before
     * onViewCreated has built the adapter.
     */
    private final PublisherListener publisherListener = new PublisherListener() {
        @Override
        public void onEvent(int type, int param, Object object) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled here so the map already holds the theme renderer when onViewCreated builds the
        // adapter that shares it.
        customItemHandlers.put(R.id.settings_theme, new ThemeSettingsRenderer(requireContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscribe in onResume, so terminal events stop refreshing the list while
        // the screen is not in the foreground.
        Publisher.unsubscribe(1009, publisherListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter and group list are built on each view creation, so the rows reflect the
        // account current at that moment.
        adapter = new SettingsAdapter(view.getContext(), downloadPolicy, buildSettingsGroups(), customItemHandlers);

        final ExpandableListView list = view.findViewById(R.id.settings_list);
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);

            // Opens every group up front; onGroupClick re-expands on tap, so groups stay open.
            for (int i = 0; i < adapter.getGroupCount(); ++i) {
                list.expandGroup(i);
            }
        }
    }

    /**
     * Group ids matter beyond order: the adapter hides checkboxes in groups 1 and 4, which hold
     * the notification, language and OTP rows. List position comes from insertion order, so the
     * groups show as 0, 1, 4, 2, 3.
     */
    private List<SettingsGroup> buildSettingsGroups() {
        List<SettingsGroup> groups = new ArrayList<>();

        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(SCREEN_VIEW, R.string.view_mode_advanced, R.string.view_mode_advanced_summary, R.id.view_mode_advanced));
        items.add(new SettingsItem(SCREEN_ORDERS_SOUND, R.string.order_sounds, R.string.order_sounds_hint, R.id.order_sounds));
        // One-click trading is offered only while an account is current; toggleOneClickTrading
        // also returns early without one.
        if (AccountsBase.getInstance().accountCurrent() != null) {
            items.add(new SettingsItem(SCREEN_ONE_CLICK, R.string.one_click_trading, R.string.one_click_trading_summary, R.id.one_click_trading));
        }
        groups.add(new SettingsGroup(0, R.string.tab_quotes, items));


        items = new ArrayList<>();
        items.add(new SettingsItem(SCREEN_PUSH_ID, R.string.push_id, R.string.not_registered, R.id.push_id));

        items.add(new SettingsItem(SCREEN_VIBRATION, R.string.vibration, null, R.id.vibration));
        items.add(new SettingsItem(SCREEN_RINGTONE, R.string.ringtone, R.string.silent, R.id.ringtone));

        items.add(new SettingsItem(SCREEN_DOWNLOAD_POLICY, R.string.download_policy, null, R.id.download_policy));

        items.add(new SettingsItem(SCREEN_LANGUAGE, R.string.language, null, R.id.language_select));

        groups.add(new SettingsGroup(1, R.string.push_notifications, items));

        items = new ArrayList<>();
        items.add(new SettingsItem(SCREEN_OTP, R.string.otp_title, R.string.otp_menu_title, R.id.settings_otp));
        groups.add(new SettingsGroup(4, R.string.otp_title, items));

        items = new ArrayList<>();
        items.add(new SettingsItem(SCREEN_ENABLE_NEWS, R.string.enable_news, R.string.enable_news_hint, R.id.enable_news));
        groups.add(new SettingsGroup(2, R.string.menu_news, items));

        items = new ArrayList<>();
        items.add(new SettingsItem(SCREEN_TABLET, R.string.settings_widescreen_ui, R.string.settings_widescreen_ui_hint, R.id.settings_widescreen_ui));
        // This row's key is a resource id rather than a SCREEN_ constant, so its clicks and its
        // rendering fall to the default branches and use the renderer stored under that id.
        items.add(new SettingsItem(R.id.settings_theme, R.string.settings_choose_theme, null, R.id.settings_theme));
        groups.add(new SettingsGroup(3, R.string.settings_interface_group, items));

        return groups;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns true even when there is no terminal or activity, so the click is consumed and
        // nothing changes.
        final Terminal terminal = Terminal.peekInstance();
        final Context context = getActivity();
        if (terminal == null || context == null) {
            return true;
        }

        // The id is the row key supplied by SettingsAdapter.getChildId, not a list position.
        switch ((int) id) {
            case SCREEN_VIEW:
                // Flips between modes 1 and 0: a current mode of 1 becomes 0 and is logged as off,
                // and any other value becomes 1 and is logged as on.
                int viewMode = Settings.getViewMode() == 1 ? 0 : 1;
                ReferralApi.logSilentSetting("marketwatch_extended",
                        viewMode == 1 ? "on" : "off", getScreenName());
                Settings.setInt("MarketWatch.ViewMode", viewMode);
                Publisher.publish(1000);
                break;
            case SCREEN_ORDERS_SOUND:
                // Defaults to true, so the first tap with nothing stored writes false.
                boolean isEnabled = !Settings.getBoolean("Trade.Sound", true);
                Settings.setBoolean("Trade.Sound", isEnabled);
                ReferralApi.setBoolSetting("orders_sound", isEnabled);
                break;

            case SCREEN_PUSH_ID:
                ringtoneHelper.onPushIdClick(getActivity());
                // On Android 13 and later this also asks for the notification permission if it has
                // not been granted.
                requestNotificationPermission();
                break;

            case SCREEN_VIBRATION:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The stored mode, defaulting to 2, preselects the matching entry;
                // onVibrationSelected writes the new choice.
                final int vibrationMode = Settings.getInt("GCM.Vibration", 2);
                builder.setTitle(R.string.vibration)
                        .setSingleChoiceItems(R.array.vibration_modes, vibrationMode, this::onVibrationSelected);
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;

            case SCREEN_RINGTONE:
                final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                final String defaultValue = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                // An empty stored string means silent (see onActivityResult); an unset value falls
                // back to the system default notification sound.
                String uriString = Settings.getString("GCM.Sound", defaultValue);
                Uri uri = Uri.parse(uriString);
                if (uriString != null) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                }
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getResources().getString(R.string.ringtone));
                try {
                    // onActivityResult does not check request code 0 and treats any result as a
                    // ringtone pick.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException anfe) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, "Ringtones not found", 0).show();
                }
                break;

            case SCREEN_DOWNLOAD_POLICY:
                builder = new AlertDialog.Builder(getActivity());
                // The policy's current mode preselects the dialog entry; onDownloadModeSelected
                // writes the chosen index back.
                final int downloadMode = downloadPolicy.getMode();
                builder.setTitle(R.string.download_policy)
                        .setSingleChoiceItems(R.array.download_modes, downloadMode, this::onDownloadModeSelected);
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;

            case SCREEN_LANGUAGE:
                openLanguageSelection();
                break;

            case SCREEN_TABLET:
                // A full UI refresh follows only when storing the new tablet flag reports success.
                if (toggleTabletScreen()) {
                    settingsRefresher.refresh();
                }
                break;

            case SCREEN_ENABLE_NEWS:
                toggleNewsLoading(terminal);
                break;

            case SCREEN_ONE_CLICK:
                toggleOneClickTrading(terminal, AccountsBase.getInstance().accountCurrent());
                break;
            case SCREEN_OTP:
                openOtpSetup();
                break;
            // Rows without a SCREEN_ key, such as the theme row, go to their registered renderer,
            // which receives refreshList as its callback.
            default: {
                SettingsItemRenderer renderer = customItemHandlers.get((int) id);
                if (renderer != null) {
                    renderer.showThemeDialog(this::refreshList);
                }
                break;
            }
        }

        // Invalidating makes the list rebuild every row, so checkboxes and summaries re-read their
        // stored values; the dialogs invalidate again once a choice is made.
        adapter.notifyDataSetInvalidated();
        return true;
    }

    /**
     * Positions in R.array.download_modes map directly to policy modes, the same mapping
     * getDownloadModeName uses.
     */
    private void onDownloadModeSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        downloadPolicy.setMode(which);
        adapter.notifyDataSetInvalidated();
    }

    private void onVibrationSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Clamps the choice to the three modes 0 to 2: which = -1 stores 0 and which = 5 stores 2.
        if (which < 0) which = 0;
        Settings.setInt("GCM.Vibration", (which > 2 ? 2 : which));
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Always expands the group and reports the click as handled, so the default collapse never
        // runs and groups cannot be closed.
        if (parent != null) {
            parent.expandGroup(groupPosition);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitleRes(R.string.menu_settings);

        // Terminal events
        Publisher.subscribe(1009, publisherListener);

        // Update list
        if (adapter != null) {
            // Redraws the rows so that values changed while the fragment was paused, for example
            // by the language list, are shown.
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        openHome();
        // Drawable
        setBarColors(R.drawable.accounts_background, R.color.nav_bar_background);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no intent the stored sound is kept and the list is not redrawn.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The picker gives a null URI when silent is chosen; it is stored as an empty string,
            // which getRingtoneName turns into no title, so the row keeps its silent summary.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Settings.setString("GCM.Sound", uri.toString());
            } else {
                Settings.setString("GCM.Sound", "");
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openLanguageSelection() {
        // The result comes back through the settings back stack entry's SavedStateHandle under the
        // key "language", so the observer is attached before navigating and is tied to this
        // fragment's lifecycle.
        final NavController navController = NavHostFragment.findNavController(this);
        final NavBackStackEntry graph = navController.getBackStackEntry(R.id.nav_settings);

        Bundle args = new Bundle();
        // Captured now so onLanguageResult can compare against the value in force when the list
        // was opened; null shows as the system language.
        final String language = Settings.getString("UI.Language", null);
        args.putString("INITIAL_LANGUAGE", language);
        args.putInt("BACK_STACK_ENTRY", R.id.nav_settings);

        graph.getSavedStateHandle().getLiveData("language").observe(this, (o) -> onLanguageResult(language, o));

        navController.navigate(R.id.nav_language_list, args);
    }

    public void openOtpSetup() {
        final NavController navController = NavHostFragment.findNavController(this);
        // The OTP screen is told whether this is a first setup, which is the case when no account
        // has OTP set.
        boolean firstLogin = !AccountsBase.getInstance().accountsOTPIsSet();

        Bundle args = new OtpAccountCheck(firstLogin).toBundle();
        navController.navigate(R.id.nav_otp_password, args);
    }

    private void onLanguageResult(String initialLanguage, Object result) {
        // The posted value must be a LanguageItem; applyLanguage handles a null locale.
        applyLanguage(initialLanguage, ((LanguageItem) result).getLocale());
    }

    private void applyLanguage(String initialLanguage, Locale selected) {
        if (isSameLanguage(initialLanguage, selected)) return;

        // A null locale is stored as an empty string. Example: with an initial "de", picking
        // Locale("fr") stores "fr" and refreshes the UI, while picking Locale("de") changes
        // nothing.
        Settings.setString("UI.Language", selected == null ? "" : selected.toString());
        settingsRefresher.refresh();
    }

    private boolean isSameLanguage(String initialLanguage, Locale selected) {
        // Equal when both are null, or when the stored string matches the locale's toString, as
        // "en_US" matches Locale("en", "US"); null on only one side counts as different.
        return initialLanguage == null && selected == null ||
                (initialLanguage != null && selected != null && TextUtils.equals(initialLanguage, selected.toString()));
    }

    private void refreshList() {
        adapter.notifyDataSetInvalidated();
    }

    private static boolean isTabletScreen() {
        // A stored flag wins; with nothing stored, the device's own tablet detection decides.
        return Settings.getBoolean("UI.TabletScreen", DeviceUtils.isTabletDevice());
    }

    private boolean toggleTabletScreen() {
        final boolean isTablet = !isTabletScreen();
        DeviceUtils.setTabletMode(isTablet);
        // The start screen is reset to quotes whenever the layout mode changes.
        Settings.setInt("UI.FirstFragment", R.id.nav_quotes);
        // Returns the result of storing the flag, which onChildClick uses to decide whether to
        // refresh the UI.
        return Settings.setBoolean("UI.TabletScreen", isTablet);
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions are not asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionChecker.isGranted()) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public String getScreenName() {
        return "settings";
    }

    private void onLanguageDialogResult(TradeDialogResult result) {
        // Only a dismissed disclaimer redraws the list; other results leave it as the click
        // invalidated it.
        if (result == TradeDialogResult.DISMISS) {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleOneClickTrading(Terminal terminal, AccountRecord account) {
        // Without a terminal or a current account the method does nothing.
        if (terminal == null || account == null) return;

        // Turning the feature off needs no dialog; turning it on requires accepting the
        // disclaimer, whose result is observed for the lifetime of the view.
        if (terminal.isOneClickTradingDisclaimerAccepted()) {
            terminal.acceptOneClickTradingDisclaimer(false);
            ReferralApi.setBoolSetting("one_click_trading", false);
        } else {
            final NavController navController = NavHostFragment.findNavController(this);

            disclaimerDialogs.showOneClickDisclaimer(navController, false)
                    .observe(getViewLifecycleOwner(), this::onLanguageDialogResult);
        }
    }

    private void toggleNewsLoading(Terminal terminal) {
        if (terminal != null) {
            boolean enable = !Settings.getBoolean("News.LoadEnabled", true);
            Settings.setBoolean("News.LoadEnabled", enable);

            // The connection is dropped and reopened after the flag is stored, so the new
            // connection starts with the updated value in place.
            terminal.networkDisconnect();
            terminal.networkConnect();

            ReferralApi.setBoolSetting("news_receive", enable);
        }
    }

    private static void onPermissionResult(Boolean granted) {}


    /**
     * Draws groups as uppercase headers and each child as a checkbox row whose state and summary
     * are read from settings on every call; views are inflated anew rather than recycled.
     */
    private static class SettingsAdapter extends BaseExpandableListAdapter {
        private final List<SettingsGroup> groups;
        private final LayoutInflater inflater;
        private final DownloadPolicy downloadPolicy;
        private final Map<Integer, SettingsItemRenderer> handlers;

        public SettingsAdapter(Context context,
                               DownloadPolicy downloadPolicy,
                               List<SettingsGroup> groups,
                               Map<Integer, SettingsItemRenderer> handlers) {
            this.downloadPolicy = downloadPolicy;
            this.groups = groups;
            this.handlers = handlers;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groups.get(groupPosition).getId();
        }

        /**
         * Row keys double as child ids, which is how onChildClick identifies a row; with
         * hasStableIds returning true, keys must not repeat.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition).getKey();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is not reused; a new header is inflated on each call.
            View view = inflater.inflate(R.layout.control_list_title, parent, false);
            final TextView title = view.findViewById(R.id.title);
            if (title == null) return view;

            title.setAllCaps(true);
            title.setText(groups.get(groupPosition).getTitleRes());

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.record_settings_checkbox, parent, false);
            final TextView caption = view.findViewById(R.id.title);
            final TextView description = view.findViewById(R.id.hint);
            final CheckBox checkBox = view.findViewById(R.id.check);

            // Without the expected views or a running terminal, the row is returned as inflated
            // and shows the layout defaults.
            final boolean properView = caption != null && description != null && checkBox != null;
            final TerminalTrade trade = Terminal.peekInstance();
            if (!properView || trade == null) {
                return view;
            }

            View divider = view.findViewById(R.id.divider);
            // The first row of each group has no divider above it.
            if (divider != null && childPosition == 0) {
                divider.setVisibility(View.GONE);
            }

            final Resources resources = view.getResources();

            final SettingsGroup group = groups.get(groupPosition);
            final SettingsItem item = group.getItems().get(childPosition);

            caption.setText(item.getTitle());
            // Rows with a null description keep the layout's hint text unless a case below fills
            // it.
            if (item.getDescription() != null) {
                description.setText(item.getDescription());
            }

            // Checkboxes are hidden for groups 1 and 4; cases that need one make it visible again
            // after this.
            if (group.getId() == 1 || group.getId() == 4) {
                checkBox.setVisibility(View.GONE);
            }

            switch (item.getKey()) {
                case SCREEN_VIEW:
                    checkBox.setChecked(Settings.getViewMode() == 1);
                    break;
                case SCREEN_ORDERS_SOUND:
                    checkBox.setChecked(Settings.getBoolean("Trade.Sound", true));
                    checkBox.setVisibility(View.VISIBLE);
                    break;

                case SCREEN_PUSH_ID:
                    // ID
                    String id = AccountsBase.getGcmUid();
                    // Replaces the not_registered summary with the push id once one exists.
                    if (!TextUtils.isEmpty(id)) {
                        description.setText(id);
                    }
                    break;

                case SCREEN_VIBRATION:
                    String mode = getVibrationModeName(resources);
                    if (mode != null) {
                        description.setText(mode);
                    }
                    break;

                case SCREEN_RINGTONE:
                    String ringtone = getRingtoneName(description.getContext());
                    if (ringtone != null) {
                        description.setText(ringtone);
                    }
                    break;

                case SCREEN_DOWNLOAD_POLICY:
                    final String currentMode = getDownloadModeName(resources);
                    if (currentMode != null) {
                        description.setText(currentMode);
                    }
                    break;

                case SCREEN_LANGUAGE:
                    final String currentLanguage = getLanguageName(resources);
                    if (currentLanguage != null) {
                        description.setText(currentLanguage);
                    }
                    break;

                case SCREEN_TABLET:
                    checkBox.setChecked(isTabletScreen());
                    checkBox.setVisibility(View.VISIBLE);
                    break;

                case SCREEN_ONE_CLICK:
                    checkBox.setChecked(trade.isOneClickTradingDisclaimerAccepted());
                    checkBox.setVisibility(View.VISIBLE);
                    break;
                case SCREEN_ENABLE_NEWS:
                    checkBox.setChecked(Settings.isNewsEnabled());
                    break;
                default:
                    SettingsItemRenderer renderer = handlers.get(item.getKey());
                    if (renderer != null) {
                        // A custom renderer supplies the whole row view, built from the item and
                        // convertView.
                        view = renderer.createItemView(item, convertView, parent);
                    }
                    break;
            }

            // Applied to whichever view is returned, including one from a renderer.
            view.setId(item.getFlags());

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private String getVibrationModeName(Resources resources) {
            final String[] modesList = resources.getStringArray(R.array.vibration_modes);
            final int vibrationMode = Settings.getInt("GCM.Vibration", 2);
            // An out-of-range stored mode yields null, so the row keeps its default summary; for
            // example, a stored 3 with three entries changes nothing.
            return modesList != null && vibrationMode >= 0 && vibrationMode < modesList.length ? modesList[vibrationMode] : null;
        }

        private String getLanguageName(Resources resources) {
            String currentLanguageName;
            String currentLanguage = Settings.getString("UI.Language", null);
            try {
                // Starts from the system language label, then takes the display name of the locale
                // whose toString equals the stored value; a null stored value matches none. Any
                // failure returns null.
                currentLanguageName = resources.getString(R.string.system_language);
                for (int i = 0; i < LocaleFormatter.LOCALES.length; i++) {
                    if (TextUtils.equals(currentLanguage, LocaleFormatter.LOCALES[i].toString())) {
                        currentLanguageName = LocaleFormatter.getDisplayName(LocaleFormatter.LOCALES[i]);
                    }
                }
            } catch (Throwable ignored) {
                return null;
            }
            return currentLanguageName;
        }

        private String getRingtoneName(Context context) {
            final String defaultValue = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            final String uriString = Settings.getString("GCM.Sound", defaultValue);
            // An empty value means silent, as stored by onActivityResult, so null is returned and
            // the row keeps its silent summary.
            if (TextUtils.isEmpty(uriString)) return null;

            Uri uri = Uri.parse(uriString);
            try {
                // An unresolvable URI or a lookup error gives null instead of breaking the row.
                final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                return ringtone != null ? ringtone.getTitle(context) : null;
            } catch (RuntimeException ignored) {}
            return null;
        }

        private String getDownloadModeName(Resources resources) {
            final String[] modesList = resources.getStringArray(R.array.download_modes);
            final int downloadMode = downloadPolicy.getMode();
            return modesList != null && downloadMode >= 0 && downloadMode < modesList.length ? modesList[downloadMode] : null;
        }
    }
}
