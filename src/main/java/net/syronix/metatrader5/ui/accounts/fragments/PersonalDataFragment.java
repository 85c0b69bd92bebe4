/*
 * Runs the personal-data step of opening a demo or real account. It fills inputs from the
 * AccountRegistration singleton and the device, lets the user pick server, account group,
 * leverage, deposit, country, language and birth date, and then either registers or opens the
 * preliminary-data screen. Choosing a server loads its groups (applyServerRecord, showGroups, the
 * static hedge and plain lists, refreshGroupAdapter with a country filter, then selectGroup). The
 * selected group then drives the currency, agreements, leverages, deposit and button state. When
 * the group needs confirmation, registerAccount sends a verification request and subscribes a
 * VerifyCallback to event 49; its onEvent retries on another server, shows an error, or shows code
 * fields whose watchers finish through onVerified.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.syronix.channels.MaterialCheckedView;
import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.RobotoTextView;
import net.syronix.common.ui.StackedWidget;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.PhoneValidator;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.VerifyInfo;
import net.syronix.metatrader5.ui.accounts.controls.AgreementsList;
import net.syronix.metatrader5.ui.accounts.controls.BrokerServerView;
import net.syronix.metatrader5.ui.accounts.controls.ValueField;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AccountParams;
import unnamed.AccountPrefs;
import unnamed.AccountRegistration;
import unnamed.DateTimePickerDialog;
import unnamed.DepositAdapter;
import unnamed.EventListener;
import unnamed.LanguageItem;
import unnamed.LeverageItem;
import unnamed.LocaleFormatter;
import unnamed.PeriodFormatter;
import unnamed.PersonalDataArgs;
import unnamed.PersonalInfo;
import unnamed.ProfileSaver;
import unnamed.ServerDialogArgs;
import unnamed.UrlLauncher;
import unnamed.UserInfoValidator;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

/**
 * View references are looked up in onViewCreated, and many helpers return early when one is null,
 * so they tolerate layouts that lack a field.
 */
public class PersonalDataFragment extends PersonalDataFragmentBase {

    /**
     * Static, so these two lists are shared by every instance of the fragment; showGroups clears
     * and refills both, and refreshGroupAdapter reads one of them depending on hedgeOnly.
     */
    private static final Vector<ServerLabelInfo.Group> hedgeGroups = new Vector<>();
    private static final Vector<ServerLabelInfo.Group> plainGroups = new Vector<>();
    /**
     * Each evaluation of a method reference creates a new object, so the listeners are kept in
     * fields to give subscribe and unsubscribe the same instance.
     */
    private final View.OnClickListener clickListener = this::onLinkClick;
    private final View.OnClickListener checkListener = this::onAgreementChecked;
    private final DateTimePickerDialog.OnDateSelectedListener dateListener = this::onBirthDateSet;
    private final EventListener verifyEventListener = this::onServerEvent;
    UrlLauncher webOpener;
    private DepositAdapter depositAdapter;
    private AgreementsList agreementsList;
    private MaterialCheckedView hedgeCheckBox;
    private StackedWidget accountDetails;
    private View accountParamsView;
    private Spinner serverSpinner;
    private MetaTraderSpinner.ItemAdapter<ServerLabelInfo.Group> groupAdapter;
    private Spinner groupSpinner;
    private ValueField countryField;
    private Spinner leverageSpinner;
    private Spinner depositSpinner;
    ScrollView scrollView;
    private TextInput firstNameInput;
    private TextInput middleNameInput;
    private TextInput lastNameInput;
    private ValueField languageField;
    private ValueField birthDateField;
    TextInput phoneInput;
    TextInput emailInput;
    private Spinner genderSpinner;
    ServerLabelInfo.Group selectedGroup;
    RobotoTextView confirmationHint;
    View confirmationBlock;
    private String defaultCurrency;
    /**
     * Written only by updateNextButton from the selected group, and read by proceedRegistration
     * and proceedWithGroup to choose between sending codes and continuing directly.
     */
    private boolean confirmationRequired;
    View allocDemoButton;
    View allocNextButton;
    private BrokerServerView brokerServerView;
    private View loader;
    /**
     * Null until the first registerAccount; VerifyCallback sets it back to null before a retry so
     * that the next registerAccount builds a callback for the new server.
     */
    private EventListener verifyCallback = null;
    /**
     * Expected phone and email hashes from AccountsBase; cleared when a request is sent and filled
     * by VerifyCallback.onEvent on success, and the code watchers read it.
     */
    VerifyInfo verifyInfo = null;
    /**
     * Index into the company's server list for the next retry; it starts at 1, so the first retry
     * takes the second entry.
     */
    int recordIndex = 1;
    RobotoTextView confirmationSentHint;
    private boolean demoMode = false;
    /**
     * A value of zero or below means no date is set yet; updateBirthDate replaces it with a stored
     * or default date.
     */
    private long birthDateMillis = -1;
    /**
     * Picks which static list feeds the group spinner: true for hedgeGroups, false for
     * plainGroups.
     */
    private boolean hedgeOnly = true;
    private ServerRecord serverRecord;
    private String countryName = null;
    private Locale locale = null;

    /**
     * Called from the server spinner, from event 1028 and at the end of onViewCreated. In demo
     * mode it reads the registration's groups for the server hash and then refreshes leverages,
     * deposit and currency; otherwise it shows all groups of the server.
     */
    private void applyServerRecord(ServerRecord server, boolean isDemo) {
        if (server == null) {
            return;
        }

        AccountRegistration registration = AccountRegistration.getInstance();

        if (isDemo) {
            ServerLabelInfo.Group[] groups = registration.getGroups(server.hash, true);

            // A null array and an empty one are handled apart: null shows page 0 of the details
            // widget, while an empty array shows the no-groups page.
            if (groups == null) {
                accountDetails.setCurrentPage(0);
            } else if (groups.length == 0) {
                showNoGroups();
            } else {
                showGroups(groups, true);
            }

            fillLeverages(server);
            updateDepositFromSelection();
            showCurrency(server);
        } else {
            showGroups(registration.getAllGroups(server), false);
        }
    }

    /**
     * Leverage choices are picked in this order: the selected group's positive defaultLeverage
     * alone, then the group's own non-empty list, then the server label info list, and an empty
     * list when no label info exists. Example: a group with defaultLeverage 100 offers only 100,
     * whatever the server lists.
     */
    private void fillLeverages(ServerRecord server) {
        if (server == null) {
            return;
        }

        ServersBase serverBase = ServersBase.getInstance();
        ServerLabelInfo serverInfo = serverBase.getLabelInfo(server.hash);
        MetaTraderSpinner.ItemAdapter<LeverageItem> adapter = new MetaTraderSpinner.ItemAdapter<>(
                getActivity(), R.layout.record_register_spinner, R.id.param_title);

        adapter.setDropDownViewResource(R.layout.record_dropdown);
        adapter.setTitle(R.string.leverage);

        int[] value = serverInfo == null ? new int[0] : serverInfo.leverages;

        if (selectedGroup != null) {
            if (selectedGroup.defaultLeverage > 0) {
                value = new int[] { selectedGroup.defaultLeverage };
            } else if (selectedGroup.leverages != null && selectedGroup.leverages.length > 0) {
                value = selectedGroup.leverages;
            }
        }

        for (int leverage : value) {
            adapter.add(new LeverageItem(leverage));
        }

        leverageSpinner.setAdapter(adapter);

        // The loop has no break, so if the stored leverage appears twice the last match is
        // selected; when nothing matches the spinner keeps its default position.
        int leverage = AccountRegistration.getInstance().getLeverage();

        for (int i = 0; i < adapter.getCount(); i++) {
            LeverageItem item = adapter.getItem(i);
            if (item.value == leverage) {
                leverageSpinner.setSelection(i);
            }
        }
    }

    /**
     * The adapter is set before the null check, so a null adapter clears the spinner. Servers are
     * matched by name, not by identity, because the list is built fresh from ServersBase.
     */
    private void selectServer(Spinner spinner, MetaTraderSpinner.ItemAdapter<ServerRecord> adapter, ServerRecord server) {
        spinner.setAdapter(adapter);
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            ServerRecord rec = adapter.getItem(i);
            if (rec != null && server != null && TextUtils.equals(rec.name, server.name)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Demo mode shows the server, leverage and deposit pickers and hides the country field; real
     * mode does the reverse. A stored deposit of zero or less falls back to 100000.
     */
    private void setAccountMode(ServerRecord server, boolean isDemo) {
        if (isDemo) {
            showView(serverSpinner);
            hideView(countryField);
            showView(leverageSpinner);
            showView(depositSpinner);
            fillLeverages(server);
            showCurrency(server);

            int deposit = AccountRegistration.getInstance().getDeposit();
            if (deposit <= 0) {
                deposit = 100000;
            }

            setDeposit(deposit);
        } else {
            hideView(serverSpinner);
            showView(countryField);
            hideView(leverageSpinner);
            hideView(depositSpinner);
        }
    }

    /**
     * The demo layout drops the underline background. With no current email, the name of the first
     * device account of type "com.google" is used; if there is none, the field is left unchanged.
     */
    private void fillEmail(String currentEmail) {
        if (emailInput == null) {
            return;
        }

        if (demoMode) {
            emailInput.setBackgroundResource(0);
        } else {
            emailInput.setBackgroundResource(R.drawable.underline_gray);
        }

        if (TextUtils.isEmpty(currentEmail)) {
            Context context = getActivity();
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType("com.google");

            if (accounts.length == 0) {
                return;
            }

            currentEmail = accounts[0].name;
        }

        emailInput.setText(currentEmail);
    }

    /**
     * Falls back to the number AccountRegistration reads from the device, and adds a leading plus
     * when it is missing, e.g. "4412345" becomes "+4412345"; an empty result leaves the field
     * untouched.
     */
    private void fillPhone(String currentPhone) {
        if (TextUtils.isEmpty(currentPhone)) {
            currentPhone = AccountRegistration.getPhoneNumber(getActivity(), "");
            if (TextUtils.isEmpty(currentPhone)) {
                return;
            }
        }

        if (!currentPhone.startsWith("+")) {
            currentPhone = "+" + currentPhone;
        }

        phoneInput.setText(currentPhone);
    }

    /**
     * Checked case by case, the agreements list ends up visible, and is filled with the group's
     * agreements, only in demo mode. The next button is re-evaluated afterwards because acceptance
     * of the list feeds it.
     */
    private void setupAgreements(ServerLabelInfo.Agreement[] agreements, int serverFlags) {
        if ((serverFlags & 1) != 0 && !demoMode) {
            agreementsList.setVisibility(View.GONE);
        } else {
            agreementsList.setVisibility(demoMode ? View.VISIBLE : View.GONE);
            if (demoMode) {
                agreementsList.setupAgreements(agreements);
            }
        }

        updateNextButton();
    }

    /**
     * Only positive values count as set. The order is the current field value, then the
     * registration's stored date, then the validator's adult birth date, so the field always shows
     * some date.
     */
    private void updateBirthDate() {
        if (birthDateField == null) {
            return;
        }

        if (birthDateMillis <= 0) {
            birthDateMillis = AccountRegistration.getInstance().getBirthDate();
            if (birthDateMillis <= 0) {
                birthDateMillis = UserInfoValidator.getAdultBirthDateMillis();
            }
        }

        String formatted = PeriodFormatter.formatDate(new Date(birthDateMillis), birthDateField.getContext());

        birthDateField.setText(formatted);
    }

    /**
     * The country name comes from the value already chosen, then the registration's stored
     * country, then the default locale's English country name passed through
     * Terminal.getStatusText. It is written back to the registration only when the registration
     * had no country.
     */
    private void updateCountry() {
        if (countryField == null) {
            return;
        }

        AccountRegistration registration = AccountRegistration.getInstance();
        String accountSetting = registration.getCountry();

        if (TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(accountSetting)) {
            countryName = accountSetting;
        }

        if (TextUtils.isEmpty(countryName)) {
            countryName = LocaleFormatter.getDefaultLocale().getDisplayCountry(Locale.ENGLISH);
            countryName = Terminal.getStatusText(countryName);
        }

        if (!TextUtils.isEmpty(countryName) && TextUtils.isEmpty(accountSetting)) {
            registration.setCountry(countryName);
        }

        // The group list is filtered by country, so it is rebuilt before the new name is shown.
        refreshGroupAdapter();

        countryField.setText(countryName);
    }

    private String countryCodeOf(String countryName) {
        List<String> countries = new LinkedList<>();

        return LocaleFormatter.getCountryCode(countryName);
    }

    // Keeps groups without country restrictions and groups open to the given country
    private LinkedList<ServerLabelInfo.Group> filterGroups(Vector<ServerLabelInfo.Group> source, String countryCode) {
        LinkedList<ServerLabelInfo.Group> filtered = new LinkedList<>();

        for (ServerLabelInfo.Group group : source) {
            List<String> countries = group.getCountries();
            // Example: with code "DE", a group limited to ["FR"] is dropped, while a group with no
            // country list, or a check with an empty code, keeps the group.
            boolean acceptable = !TextUtils.isEmpty(countryCode) && !countries.isEmpty() && !countries.contains(countryCode);
            if (!acceptable) {
                filtered.add(group);
            }
        }

        return filtered;
    }

    /**
     * Null or empty text shows nothing, so passing a validator's null result through here is
     * harmless.
     */
    private void showToast(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    final void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    final void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Used both to fill the server spinner and, from VerifyCallback, to pick a server for a retry.
     */
    final List<ServerRecord> findServers(String accountName) {
        ServersBase serversBase = ServersBase.getInstance();
        List<ServerRecord> serverList = serversBase.getServers2(accountName);

        return serverList;
    }

    private void fillServers(String company, ServerRecord current, boolean demoEnable) {
        if (company == null) {
            return;
        }

        MetaTraderSpinner.ItemAdapter<ServerRecord> adapter
                = new MetaTraderSpinner.ItemAdapter<>(getActivity(), R.layout.record_register_spinner, R.id.param_title);

        List<ServerRecord> list = findServers(company);

        for (int i = 0; i < list.size(); i++) {
            ServerRecord server = list.get(i);
            // With demoEnable set, only servers that allow demo accounts are kept; otherwise every
            // server is listed.
            if (!server.demoEnable && demoEnable) {
                continue;
            }

            // Called for each kept server, so after the loop the broker view shows the last server
            // added, replacing what onViewCreated set.
            if (brokerServerView != null) {
                brokerServerView.setBroker(server);
            }

            adapter.add(server);
        }

        adapter.setDropDownViewResource(R.layout.record_dropdown);
        adapter.setTitle(R.string.server);
        selectServer(serverSpinner, adapter, current);
    }

    final void setProgressVisible(boolean isVisible) {
        if (loader != null) {
            loader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Agreement links carry their URL as a String tag; views with any other tag are ignored.
     */
    private void onLinkClick(View view) {
        Object tag = view.getTag();

        if (tag instanceof String) {
            String link = (String)tag;

            openLinkedSite(link);
        }
    }

    private void onAgreementChecked(View view) {
        updateNextButton();
    }

    /**
     * The picker may report zero or a negative value, which leaves the current date in place.
     */
    private void onBirthDateSet(long selection) {
        if (selection <= 0) {
            return;
        }

        birthDateMillis = selection;
        updateBirthDate();
    }

    /**
     * Whatever the event's arguments, this re-reads the server and demo flag from the fragment
     * arguments and reloads the groups.
     */
    private void onServerEvent(int event, int arg, Object obj) {
        PersonalDataArgs dataArgs = new PersonalDataArgs(getArguments());
        ServerRecord server = dataArgs.getServer();
        boolean isDemo = dataArgs.isDemo();

        applyServerRecord(server, isDemo);
    }

    private void onCountrySelected(final LocaleFormatter.LocaleInfo [] locales, DialogInterface dialog, int id) {
        // The dialog is dismissed first; id indexes the same locales array that built the dialog's
        // list.
        dialog.dismiss();

        // The dialog lists country names, as the registration stores them.
        countryName = locales[id].name;

        updateCountry();
    }

    /**
     * The language list screen sends a LanguageItem back through the saved-state handle observed
     * in onResume.
     */
    private void onLanguageResult(Object id) {
        LanguageItem result = (LanguageItem) id;

        locale = result.getLocale();

        updateLanguage();
    }

    private void onHedgeClick(View view) {
        toggleHedge();
    }

    private void onBirthDateClick(View view) {
        openBirthDatePicker();
    }

    private void onCountryClick(View view) {
        openCountryDialog();
    }

    private void onLanguageClick(View view) {
        openLanguageList();
    }

    private void onFallbackClick(View view) {
        openWebsite();
    }

    /**
     * The arguments are the ones captured in onViewCreated, so the company, server and demo flag
     * do not follow later spinner changes.
     */
    private void onAllocDemoClick(PersonalDataArgs args, View view) {
        String companyName = args.getCompanyName();

        proceedRegistration(companyName, args.getServer(), args.isDemo());
    }

    private void onAllocNextClick(PersonalDataArgs args, View view) {
        String companyName = args.getCompanyName();

        proceedWithGroup(companyName, args.getServer(), args.isDemo());
    }

    /**
     * Without a selected group the demo button is disabled. With one, it is enabled only when
     * every agreement is accepted, and its label shows "next" for groups that need confirmation
     * and "register" otherwise.
     */
    private void updateNextButton() {
        if (allocDemoButton == null || agreementsList == null) {
            return;
        }

        if (selectedGroup == null) {
            allocDemoButton.setEnabled(false);
        } else {
            boolean allAccepted = agreementsList.isAllAccepted();

            allocDemoButton.setEnabled(allAccepted);
            // Stored so that a later button press knows whether to send verification codes first.
            confirmationRequired = selectedGroup.isConfirmationGroup();

            if (confirmationRequired) {
                ((Button)allocDemoButton).setText(R.string.next);
            } else {
                ((Button)allocDemoButton).setText(R.string.register);
            }
        }
    }

    /**
     * Groups that need confirmation go through code verification first; VerifyCallback.onVerified
     * calls submitRegistration once the codes check out.
     */
    private void proceedRegistration(String company, ServerRecord server, boolean isDemo) {
        if (confirmationRequired) {
            registerAccount(company, server, isDemo);
        } else {
            submitRegistration(server, isDemo);
        }
    }

    /**
     * Used by the real-account button: without a selected group it only logs and stops; otherwise
     * it sends codes or opens the preliminary-data screen.
     */
    private void proceedWithGroup(String company, ServerRecord server, boolean isDemo) {
        ServerLabelInfo.Group group = selectedGroup;

        if (group == null) {
            String name = server == null ? "Unknown" : server.name;
            // Example: company "Acme" with a null server logs "Group not defined: Broker: [Acme],
            // Server [Unknown]".
            String message = String.format("Group not defined: Broker: [%s], Server [%s]", company, name);
            Journal.add("Account Registration", message);

            return;
        }

        if (confirmationRequired) {
            registerAccount(company, server, isDemo);
        } else {
            openPreliminaryData(server, group);
        }
    }

    /**
     * The maximum date is the validator's adult birth date, so the picker cannot choose a date
     * that makes the user younger than that limit.
     */
    private void openBirthDatePicker() {
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(R.string.birth_date, new Date(birthDateMillis), false);
        dialog.setOnDateSelectedListener(dateListener);
        dialog.setMaxDate(new Date(UserInfoValidator.getAdultBirthDateMillis()));

        navigationController.show(dialog);
    }

    /**
     * The dialog lists the English country names held in countryName; checkedItem ends on the last
     * matching entry, or 0 when the current name is not in the list.
     */
    private void openCountryDialog() {
        Context context = getActivity();
        LocaleFormatter.LocaleInfo [] locales = LocaleFormatter.getLocaleInfos();
        String[] displayNames = new String[locales.length];

        for (int i = 0; i < displayNames.length; i++) {
            displayNames[i] = locales[i].name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int checkedItem = 0;

        for (int i = 0; i < locales.length; i++) {
            if (TextUtils.equals(countryName, locales[i].name)) {
                checkedItem = i;
            }
        }

        DialogInterface.OnClickListener listener
                = (dialog, which) -> onCountrySelected(locales, dialog, which);

        builder.setSingleChoiceItems(displayNames, checkedItem, listener);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * The checkbox state after the click becomes the filter, and the group spinner is rebuilt from
     * the matching list.
     */
    private void toggleHedge() {
        if (hedgeCheckBox != null) {
            boolean isHedge = hedgeCheckBox.isChecked();

            setHedgeFilter(isHedge);
        }
    }

    private void setHedgeFilter(boolean isHedge) {
        hedgeOnly = isHedge;
        refreshGroupAdapter();
    }

    /**
     * A spinner with nothing selected returns null, which is not an Integer, so the registration's
     * stored deposit is used; setDeposit then reapplies the group's default deposit.
     */
    private void updateDepositFromSelection() {
        AccountRegistration registration = AccountRegistration.getInstance();
        Object item = depositSpinner.getSelectedItem();
        int deposit =
                item instanceof Integer ? (Integer) item : registration.getDeposit();

        setDeposit(deposit);
    }

    /**
     * The locale comes from the user's choice, then the registration's stored language, then the
     * language of the default locale alone, e.g. a default of en_US gives "en". It is shown by its
     * English display name.
     */
    private void updateLanguage() {
        if (languageField == null) {
            return;
        }

        if (locale == null) {
            AccountRegistration registration = AccountRegistration.getInstance();
            locale = LocaleFormatter.localeOf(registration.getLanguage());

            if (locale == null) {
                Locale def = LocaleFormatter.getDefaultLocale();
                locale = new Locale(def.getLanguage());
            }
        }

        String displayName = LocaleFormatter.displayName(locale, Locale.ENGLISH);

        languageField.setText(displayName);
    }

    /**
     * Without a current destination there is no id to hand over, so the list is not opened.
     */
    private void openLanguageList() {
        NavController navController = NavHostFragment.findNavController(this);
        NavDestination current = navController.getCurrentDestination();

        if (current == null) {
            return;
        }

        // Passes the current locale (null if none) and the current destination id. The choice comes
        // back under key "language" to the listener set in y1.
        Bundle args = new Bundle();

        args.putString("INITIAL_LANGUAGE", locale == null ? null : locale.toString());
        args.putInt("BACK_STACK_ENTRY", current.getId());

        navController.navigate(R.id.nav_language_list, args);
    }

    /**
     * Page 2 of the details widget is shown, and the demo button is hidden because there is no
     * group to register into.
     */
    private void showNoGroups() {
        if (accountDetails != null) {
            accountDetails.setCurrentPage(2);
        }

        if (allocDemoButton != null) {
            allocDemoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Groups are split into the static lists by isHedge, and null entries are skipped. The hedge
     * checkbox is shown only when both kinds exist, and the hedge filter stays on only if the box
     * is checked and hedge groups exist. Example: only plain groups gives hedgeOnly false and the
     * plain list.
     */
    private void showGroups(ServerLabelInfo.Group [] groups, boolean isDemo) {
        if (groups == null || groups.length == 0) {
            return;
        }

        if (allocNextButton != null) {
            allocNextButton.setEnabled(true);
        }

        hedgeGroups.clear();
        plainGroups.clear();

        for (ServerLabelInfo.Group group : groups) {
            if (group != null) {
                if (group.isHedge()) {
                    hedgeGroups.add(group);
                } else {
                    plainGroups.add(group);
                }
            }
        }

        if (accountDetails != null) {
            accountDetails.setCurrentPage(1);
        }

        if (allocDemoButton != null && agreementsList != null) {
            // Both an accepted agreement list and a selected group are needed before registering
            // is allowed.
            allocDemoButton.setEnabled(agreementsList.isAllAccepted() && selectedGroup != null);
        }

        if (accountParamsView != null) {
            accountParamsView.setVisibility(View.VISIBLE);
        }

        hedgeCheckBox.setVisibility(
                hedgeGroups.size() > 0 && plainGroups.size() > 0 ? View.VISIBLE : View.GONE);

        boolean selectedFilter = hedgeCheckBox.isChecked() && hedgeGroups.size() > 0;
        setHedgeFilter(selectedFilter);
    }

    /**
     * Reuses one adapter across refreshes, fills it from the active static list filtered by
     * country, and then attaches it, syncs the checkbox and selects a group when those views
     * exist.
     */
    private void refreshGroupAdapter() {
        Vector<ServerLabelInfo.Group> groups = hedgeOnly ? hedgeGroups : plainGroups;

        if (groupAdapter == null) {
            groupAdapter = new MetaTraderSpinner.ItemAdapter<>(getActivity(), R.layout.record_register_spinner, R.id.param_title);
        }

        groupAdapter.setDropDownViewResource(R.layout.record_dropdown);
        groupAdapter.setTitle(R.string.account_type);
        groupAdapter.clear();

        // A saved "Country.Code" setting wins; otherwise the code is derived from the
        // registration's country name.
        String country = Settings.getString("Country.Code", null);

        if (TextUtils.isEmpty(country)) {
            String countryName = AccountRegistration.getInstance().getCountry();
            country = countryCodeOf(countryName);
        }

        LinkedList<ServerLabelInfo.Group> filteredGroups = filterGroups(groups, country);

        groupAdapter.addAll(filteredGroups);
        groupAdapter.notifyDataSetChanged();

        if (hedgeCheckBox != null && groupSpinner != null) {
            if (groupSpinner.getAdapter() != groupAdapter) {
                groupSpinner.setAdapter(groupAdapter);
            }

            hedgeCheckBox.setChecked(hedgeOnly);
            // findSelectedGroup returns an adapter item, so when the current group is still listed
            // selectGroup sees the same object and returns early.
            selectGroup(findSelectedGroup(), serverRecord);
        }
    }

    /**
     * Looks for the name of the current group, or of the stored registration group; with no name
     * at all it looks for the default currency. It falls back to the first item, or null for an
     * empty adapter.
     */
    private ServerLabelInfo.Group findSelectedGroup() {
        if (groupAdapter == null) {
            return null;
        }

        AccountRegistration registration = AccountRegistration.getInstance();
        String selectedGroupName
                = selectedGroup == null ? registration.getGroupName() : selectedGroup.name;

        if (selectedGroupName == null) {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (TextUtils.equals(defaultCurrency, groupAdapter.getItem(i).currency)) {
                    return groupAdapter.getItem(i);
                }
            }
        } else {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (TextUtils.equals(selectedGroupName, groupAdapter.getItem(i).name)) {
                    return groupAdapter.getItem(i);
                }
            }
        }

        return groupAdapter.getCount() > 0 ? groupAdapter.getItem(0) : null;
    }

    /**
     * The identity check also stops the loop that starts when setSelection below fires the group
     * spinner listener, which calls back here with the same object.
     */
    private void selectGroup(ServerLabelInfo.Group group, ServerRecord server) {
        if (group == null || group == selectedGroup) {
            return;
        }

        selectedGroup = group;
        hideView(confirmationBlock);
        hideView(confirmationSentHint);

        // Example: a group needing only the phone shows the phone hint, one needing only the email
        // shows the email hint, and one needing both shows the general hint.
        if (group.isConfirmationGroup()) {
            showView(confirmationHint);

            int hintId;
            if (!group.needConfirmEmail()) {
                hintId = R.string.confirmation_hint_phone;
            } else if (!group.needConfirmPhone()) {
                hintId = R.string.confirmation_hint_email;
            } else {
                hintId = R.string.confirmation_hint;
            }

            confirmationHint.setText(hintId);
        } else {
            hideView(confirmationHint);
        }

        // selectedGroup is already set, which matters because setupAgreements, fillLeverages and
        // setDeposit all read it.
        setCurrency(group.currency);
        setupAgreements(group.agreements, group.flags);
        fillLeverages(server);
        updateDepositFromSelection();

        // The first pass matches by identity; the second matches name and display name for when
        // the selected object is not an item of the current adapter. Each pass moves the spinner
        // only if it is not already on that position.
        if (groupAdapter != null && groupSpinner != null) {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (selectedGroup == groupAdapter.getItem(i) && groupSpinner.getSelectedItemPosition() != i) {
                    groupSpinner.setSelection(i);
                    return;
                }
            }

            for (int i = 0; i < groupAdapter.getCount(); i++) {
                ServerLabelInfo.Group item = groupAdapter.getItem(i);

                if (TextUtils.equals(selectedGroup.name, item.name)
                        && TextUtils.equals(selectedGroup.displayName, item.displayName)
                        && groupSpinner.getSelectedItemPosition() != i) {
                    groupSpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * The URL is adjusted by LocaleFormatter against the given list of language codes before it
     * opens.
     */
    private void openLinkedSite(String url) {
        String openUrl = LocaleFormatter.toSupportedLanguage(
            url, "en|ru|es|pt|zh|ar|cs|fr|it|de|el|id|jp|pl|tr");

        webOpener.open(getContext(), openUrl, true);
    }

    private void openWebsite() {
        if (serverRecord != null && !TextUtils.isEmpty(serverRecord.website)) {
            String siteAddress = serverRecord.website;
            if (!siteAddress.startsWith("http://") && !siteAddress.startsWith("https://")) {
                siteAddress = "http://" + serverRecord.website;
            }

            webOpener.open(getContext(), siteAddress, true);
        }
    }

    /**
     * Personal data is saved and the preliminary-data screen opened only when validation returns
     * no error; otherwise the error is shown as a toast.
     */
    final void openPreliminaryData(ServerRecord server, ServerLabelInfo.Group group) {
        PersonalInfo personalInfo = buildPersonalData();
        UserInfoValidator validator = new UserInfoValidator();
        Context context = requireContext();

        String error = validator.validatePersonalInfo(context, personalInfo);

        if (error == null) {
            ProfileSaver saver = new ProfileSaver();

            saver.savePersonalInfo(personalInfo);

            ServerDialogArgs args = new ServerDialogArgs(server, group);
            NavHostFragment.findNavController(this).navigate(R.id.nav_account_preliminary_data, args.toBundle());
        } else {
            showToast(context, error);
        }
    }

    /**
     * Copies the form into the registration singleton, normalizes the phone through PhoneValidator
     * and shows the loader, then asks the registration to send verification codes. The outcome
     * arrives later in VerifyCallback.onEvent.
     */
    final void registerAccount(String company, ServerRecord server, boolean demo) {
        AccountRegistration registration = AccountRegistration.getInstance();

        registration.selectServer(server);
        registration.setGroupName(selectedGroupName());
        registration.setFirstName(firstNameInput.getText().toString());
        registration.setEmail(emailInput.getText().toString());

        String textPhone = phoneInput.getText().toString();
        PhoneValidator validator = new PhoneValidator();
        String validPhone = validator.normalize(textPhone);

        registration.setPhone(validPhone);

        setProgressVisible(true);

        // Cleared so that the watchers never compare against hashes from an earlier request;
        // onEvent fills it with the new ones.
        verifyInfo = null;

        // The callback is built on the first call only, and again for a retry on another server.
        // Later calls reuse its company, demo flag and server.
        if (verifyCallback == null) {
            verifyCallback = new VerifyCallback(this, company, demo, registration, server);
        }

        // Checked first so that pressing the button twice does not subscribe the same callback
        // twice.
        if (!Publisher.hasHandler(49, verifyCallback)) {
            Publisher.subscribe(49, verifyCallback);
        }

        // When sending fails at once no event will arrive, so the subscription and the loader are
        // undone here.
        boolean result = registration.sendVerification();
        if (!result) {
            Publisher.unsubscribe(49, verifyCallback);
            setProgressVisible(false);
            verifyInfo = null;
        }
    }

    /**
     * Only demo registrations with every agreement accepted go on. Personal data and trade
     * settings are validated in that order, the first error shown stops the flow, and the data is
     * saved before the server is selected and the account allocated.
     */
    final void submitRegistration(ServerRecord server, boolean demo) {
        if (!demo) {
            return;
        }

        if (!agreementsList.isAllAccepted()) {
            return;
        }

        PersonalInfo personalInfo = buildPersonalData();
        AccountParams accountParams = buildAccountParams();
        UserInfoValidator validator = new UserInfoValidator();
        Context context = requireContext();

        String error = validator.validatePersonalInfo(context, personalInfo);

        if (error != null) {
            showToast(context, error);
            return;
        }

        error = validator.validateTradeSettings(accountParams);

        if (error != null) {
            showToast(context, error);
            return;
        }

        ProfileSaver saver = new ProfileSaver();
        saver.savePersonalInfo(personalInfo);
        saver.saveVerificationStatus(accountParams);

        AccountRegistration registration = AccountRegistration.getInstance();
        boolean selected = registration.selectServer(server);

        if (!selected) {
            return;
        }

        // The mask of checked mandatory agreements becomes the allocation mode.
        int allocMode = agreementsList.getMandatoryFlagCheckedMask();
        registration.setAllocMode(allocMode);

        boolean result = registration.allocateForRegistration();

        if (result) {
            AccountPrefs executionResult = new AccountPrefs(server, true);
            NavController navController = NavHostFragment.findNavController(this);

            NavOptions.Builder builder = new NavOptions.Builder();
            // Popping up to the broker search inclusive removes the registration screens from the
            // back stack, so Back from the result screen does not return to this form.
            builder.setPopUpTo(R.id.nav_broker_search, true);

            navController.navigate(
                    R.id.nav_account_allocation_result, executionResult.toBundle(), builder.build());
        }
    }

    /**
     * With no group selected the name "preliminary" is used.
     */
    private String selectedGroupName() {
        ServerLabelInfo.Group group = (ServerLabelInfo.Group) groupSpinner.getSelectedItem();
        String groupName = group == null ? "preliminary" : group.name;

        return groupName;
    }

    /**
     * Spinner items are cast directly; a spinner without a selection gives null for that
     * parameter.
     */
    private AccountParams buildAccountParams() {
        return new AccountParams(
                (ServerLabelInfo.Group)groupSpinner.getSelectedItem(),
                (LeverageItem)leverageSpinner.getSelectedItem(),
                (Integer)depositSpinner.getSelectedItem(),
                demoMode
        );
    }

    /**
     * Gender is passed as the spinner position, which follows the order set in setupGenderSpinner:
     * 0 unknown, 1 male, 2 female.
     */
    private PersonalInfo buildPersonalData() {
        return new PersonalInfo(
                firstNameInput.getText().toString(),
                lastNameInput.getText().toString(),
                middleNameInput.getText().toString(),
                genderSpinner.getSelectedItemPosition(),
                emailInput.getText().toString(),
                phoneInput.getText().toString(),
                birthDateMillis,
                locale,
                countryName
        );
    }

    /**
     * Shows the currency of the first group in the server's label info, if there is one; nothing
     * changes without label info or groups.
     */
    private void showCurrency(ServerRecord server) {
        if (server == null) {
            return;
        }

        ServerLabelInfo serverInfo = ServersBase.getInstance().getLabelInfo(server.hash);

        if (serverInfo != null) {
            ServerLabelInfo.Group[] groups = serverInfo.groups;

            if (groups != null && groups.length > 0) {
                setCurrency(groups[0].currency);
            }
        }
    }

    /**
     * The adapter is updated first, then the text is also written into the selected view already
     * on screen, if that view has a deposit_currency field.
     */
    private void setCurrency(String currencyName) {
        depositAdapter.setCurrency(currencyName);
        if (depositSpinner == null) {
            return;
        }

        View view = depositSpinner.getSelectedView();
        if (view == null) {
            return;
        }

        TextView currency = (TextView)view.findViewById(R.id.deposit_currency);
        if (currency != null) {
            currency.setText(currencyName);
        }
    }

    /**
     * The group's positive default deposit is set on the adapter, or cleared. The adapter is
     * reattached and the first item equal to deposit is selected; with no match the spinner keeps
     * its default position.
     */
    private void setDeposit(int deposit) {
        if (depositSpinner == null) {
            return;
        }

        if (selectedGroup != null && selectedGroup.defaultDeposit > 0) {
            depositAdapter.setDefaultDeposit(selectedGroup.defaultDeposit);
        } else {
            depositAdapter.clearDefaultDeposit();
        }

        depositSpinner.setAdapter(depositAdapter);

        for (int i = 0; i < depositAdapter.getCount(); i++) {
            // The comparison unboxes ref, so values are compared, not Integer objects.
            Integer ref = (Integer)depositAdapter.getItem(i);

            if (ref == deposit) {
                depositSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Demo accounts hide gender. The stored gender is used directly as the position, matching the
     * three items added below.
     */
    private void setupGenderSpinner() {
        if (demoMode) {
            genderSpinner.setVisibility(View.GONE);
            return;
        }

        Context context = getActivity();
        if (context == null) {
            return;
        }

        MetaTraderSpinner.ItemAdapter<String> adapter
                = new MetaTraderSpinner.ItemAdapter<>(context, R.layout.record_register_spinner, R.id.param_title);

        adapter.setDropDownViewResource(R.layout.record_dropdown);
        adapter.setTitle(R.string.gender);
        adapter.add(context.getString(R.string.gender_unknown));
        adapter.add(context.getString(R.string.gender_male));
        adapter.add(context.getString(R.string.gender_female));

        genderSpinner.setAdapter(adapter);
        genderSpinner.setSelection(AccountRegistration.getInstance().getGender());
        genderSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_register_personal, container, false);
    }

    /**
     * Finds the views, fills them from the arguments and the registration singleton, and wires the
     * listeners. It then loads servers, groups and account mode; applyServerRecord runs last,
     * after every view and value is in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        defaultCurrency = AccountRegistration.getDefaultCurrency();
        scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
        brokerServerView = (BrokerServerView)view.findViewById(R.id.server_info);
        firstNameInput = (TextInput)view.findViewById(R.id.first_name);
        lastNameInput = (TextInput)view.findViewById(R.id.last_name);
        middleNameInput = (TextInput)view.findViewById(R.id.middle_name);
        languageField = (ValueField)view.findViewById(R.id.language);
        birthDateField = (ValueField)view.findViewById(R.id.birth_date);
        phoneInput = (TextInput)view.findViewById(R.id.phone);
        emailInput = (TextInput)view.findViewById(R.id.email);
        genderSpinner = (Spinner)view.findViewById(R.id.gender);
        confirmationHint = (RobotoTextView)view.findViewById(R.id.confirmation_hint);
        confirmationBlock = view.findViewById(R.id.confirmation_block);
        loader = view.findViewById(R.id.loader);
        confirmationSentHint = (RobotoTextView)view.findViewById(R.id.confirmation_sent_hint);
        View hintView = view.findViewById(R.id.personal_data_hint);
        accountParamsView = view.findViewById(R.id.sub_page_account_params);
        accountDetails = (StackedWidget)view.findViewById(R.id.account_details);
        hedgeCheckBox = (MaterialCheckedView)view.findViewById(R.id.is_hedge);
        groupSpinner = (Spinner)view.findViewById(R.id.group);
        countryField = (ValueField)view.findViewById(R.id.country);
        leverageSpinner = (Spinner)view.findViewById(R.id.leverage);
        depositSpinner = (Spinner)view.findViewById(R.id.deposit);
        View siteFallback = view.findViewById(R.id.web_site_fallback);
        agreementsList = (AgreementsList)view.findViewById(R.id.agreements_demo);
        allocDemoButton = view.findViewById(R.id.alloc_demo);
        allocNextButton = view.findViewById(R.id.alloc_next);

        depositAdapter = new DepositAdapter(view.getContext());

        // A saved "birth_date" setting overrides the initial -1; updateBirthDate below replaces
        // any value that is still not positive.
        birthDateMillis = Settings.getLong("birth_date", birthDateMillis);

        if (firstNameInput != null) {
            // Both name fields get the same right-hand hint, built from the text_length_hint
            // resource with the argument 2.
            String hint = getString(R.string.text_length_hint, 2);
            firstNameInput.setRightHint(hint);
        }

        if (lastNameInput != null) {
            String hint = getString(R.string.text_length_hint, 2);
            lastNameInput.setRightHint(hint);
        }

        PersonalDataArgs args = new PersonalDataArgs(getArguments());

        demoMode = args.isDemo();
        serverRecord = args.getServer();
        if (brokerServerView != null) {
            brokerServerView.setBroker(serverRecord);
        }

        AccountRegistration registration = AccountRegistration.getInstance();

        if (firstNameInput != null) {
            firstNameInput.setText(registration.getFirstName());
        }

        if (lastNameInput != null) {
            lastNameInput.setText(registration.getLastName());
        }

        if (middleNameInput != null) {
            middleNameInput.setText(registration.getMiddleName());
            middleNameInput.setVisibility(args.isDemo()? View.GONE : View.VISIBLE);
        }

        serverSpinner = (Spinner)view.findViewById(R.id.server_register);
        if (serverSpinner != null) {
            // Each server picked from the spinner reloads its groups; the demo flag still comes
            // from the arguments.
            serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ServerRecord server = (ServerRecord)parent.getItemAtPosition(position);
                    boolean isDemo = args.isDemo();

                    applyServerRecord(server, isDemo);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        if (groupSpinner != null) {
            // Spinner positions index groupAdapter, the adapter refreshGroupAdapter attaches, so
            // the item at that position is the picked group.
            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (groupAdapter != null) {
                        ServerLabelInfo.Group group = groupAdapter.getItem(position);

                        selectGroup(group, serverRecord);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        if (hedgeCheckBox != null) {
            hedgeCheckBox.setOnClickListener(this::onHedgeClick);
        }

        if (birthDateField != null) {
            birthDateField.setOnClickListener(this::onBirthDateClick);
        }

        if (countryField != null) {
            countryField.setOnClickListener(this::onCountryClick);
        }

        if (languageField != null) {
            languageField.setOnClickListener(this::onLanguageClick);
        }

        if (siteFallback != null) {
            siteFallback.setOnClickListener(this::onFallbackClick);
        }

        if (agreementsList != null) {
            agreementsList.setOnClickListener(clickListener);
            agreementsList.setOnChecked(checkListener);
        }

        if (allocDemoButton != null) {
            allocDemoButton.setOnClickListener((v) -> onAllocDemoClick(args, v));
        }

        if (allocNextButton != null) {
            allocNextButton.setOnClickListener((v) -> onAllocNextClick(args, v));
        }

        if (allocDemoButton != null) {
            allocDemoButton.setEnabled(false);
        }

        ServerRecord server = serverRecord;

        // Reset so that findSelectedGroup starts from the registration's stored group name instead
        // of a group kept from an earlier view.
        selectedGroup = null;
        fillServers(args.getCompanyName(), server, args.isDemo());
        refreshGroupAdapter();
        // The arguments' hedge flag overrides the checkbox state and rebuilds the group list once
        // more.
        setHedgeFilter(args.isHedgeOnly());

        if (args.isDemo()) {
            birthDateField.setVisibility(View.GONE);
            languageField.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else {
            birthDateField.setVisibility(View.VISIBLE);
            languageField.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        }

        updateBirthDate();

        if (args.isDemo()) {
            showView(allocDemoButton);
            hideView(allocNextButton);
        } else {
            hideView(allocDemoButton);
            showView(allocNextButton);
        }

        setAccountMode(server, args.isDemo());
        fillPhone(registration.getPhone());
        fillEmail(registration.getEmail());

        setupGenderSpinner();
        updateBirthDate();
        updateLanguage();
        updateCountry();
        // Loads the groups of the argument server, which starts the chain from showGroups through
        // selectGroup.
        applyServerRecord(args.getServer(), args.isDemo());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unsubscribe in onStop, so server events are handled only while the
        // fragment is started.
        Publisher.subscribe(1028, verifyEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A pending verification subscription is also dropped here, so a result that arrives while
        // stopped is not delivered to this callback.
        Publisher.unsubscribe(1028, verifyEventListener);
        if (Publisher.hasHandler(49, verifyCallback)) {
            Publisher.unsubscribe(49, verifyCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The date picker is dismissed on pause so it does not stay open over another screen.
        navigationController.dismiss(DateTimePickerDialog.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        PersonalDataArgs args = new PersonalDataArgs(getArguments());
        int title = args.isDemo() ? R.string.open_demo_account_title : R.string.open_real_account_title;

        setTitleRes(title);
        setSubtitle(getString(R.string.personal_info));
        NavController navController = NavHostFragment.findNavController(this);
        // The language list writes its choice under key "language" on this screen's back stack
        // entry; observing with the view lifecycle owner stops delivery when the view is
        // destroyed.
        navController.getBackStackEntry(R.id.nav_account_personal_data).getSavedStateHandle().getLiveData("language").observe(getViewLifecycleOwner(), this::onLanguageResult);
    }

    /**
     * Handles one verification result: shows errors, retries real registration on the company's
     * next server, or shows the code inputs and installs their watchers. It keeps the company,
     * demo flag and server chosen when it was built.
     */
    class VerifyCallback implements EventListener {

        final PersonalDataFragment fragment;
        final String companyName;
        final boolean demo;
        final AccountRegistration registration;
        final ServerRecord serverRecord;
        /**
         * The last code typed into each confirmation field; they go to setAllocLimits when
         * verification completes.
         */
        long phoneCode, emailCode;
        NumericTextWatcher phoneWatcher;
        NumericTextWatcher emailWatcher;

        VerifyCallback(PersonalDataFragment host, String company, boolean isDemo, AccountRegistration accountRegistration, ServerRecord server) {
            fragment = host;
            companyName = company;
            demo = isDemo;
            registration = accountRegistration;
            serverRecord = server;
            phoneWatcher = null;
            emailWatcher = null;
        }

        /**
         * Shows a message dialog with one OK button that only dismisses it.
         */
        private void showError(Context context, int resourceId) {
            final AlertDialog alert = new AlertDialog.Builder(context).create();

            alert.setMessage(fragment.getString(resourceId));
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> dismissDialog(dialog, which));
            alert.show();
        }

        final char[] textChars(TextInput text) {
            return text.getText().toString().toCharArray();
        }

        /**
         * True as soon as any byte is non-zero; null, empty or all-zero arrays give false, which
         * here means that code was not asked for.
         */
        private boolean hasNonZeroByte(byte[] values) {
            if (values == null) {
                return false;
            }

            for (byte value : values) {
                if (value != 0) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares byte by byte; arrays of different lengths are unequal.
         */
        final boolean hashesEqual(byte[] first, byte[] second) {
            if (first.length != second.length) {
                return false;
            }

            for (int i = 0; i < first.length; i++) {
                if (first[i] != second[i]) {
                    return false;
                }
            }

            return true;
        }

        private static void dismissDialog(DialogInterface dialogInterface, int id) {
            dialogInterface.dismiss();
        }

        /**
         * Demo accounts register at once; real accounts go on to the preliminary-data screen with
         * the group selected at that moment.
         */
        final void onVerified() {
            if (demo) {
                fragment.submitRegistration(serverRecord, true);
            } else {
                fragment.openPreliminaryData(serverRecord, fragment.selectedGroup);
            }
        }

        /**
         * Scrolls to the view's top offset within its parent.
         */
        private void scrollToView(View view) {
            if (fragment.scrollView != null) {
                fragment.scrollView.smoothScrollTo(0, view.getTop());
            }
        }

        @Override
        public void onEvent(int type, int code, Object custom) {
            // Unsubscribing first means each subscription handles one result; a retry subscribes
            // again through registerAccount.
            Publisher.unsubscribe(49, this);

            fragment.setProgressVisible(false);

            // Once the fragment is detached there is nothing to show, so the handler stops after
            // hiding the loader.
            Context context = fragment.getContextOrNull();
            if (context == null) {
                return;
            }

            // Types 1033 and 1032 show the phone and email send errors. Other errors during real
            // registration may retry on another server, and anything else shows the general error.
            if (type != 0) { // an error occurred
                boolean openErrorUI = true;

                if (type == 1033) {
                    showError(context, R.string.confirmation_code_send_error_phone);
                    openErrorUI = false;
                } else if (type == 1032) {
                    showError(context, R.string.confirmation_code_send_error_email);
                    openErrorUI = false;
                } else {
                    AccountRegistration.RegistrationState state = AccountRegistration.getInstance().getRegistrationState();

                    if (state == AccountRegistration.RegistrationState.REAL_REGISTRATION) {
                        List<ServerRecord> servers = fragment.findServers(companyName);

                        // retry on the next server of the same company
                        if (servers.size() > fragment.recordIndex) {
                            // Example: with three servers, recordIndex 1 retries on servers[1] and
                            // becomes 2, the next error retries on servers[2], and a third error
                            // shows the general dialog.
                            ServerRecord server = servers.get(fragment.recordIndex++);

                            AccountRegistration.getInstance().startRealRegistration(servers);
                            // a new callback holds the server the codes are asked on
                            fragment.verifyCallback = null;
                            fragment.registerAccount(companyName, server, demo);
                            openErrorUI = false;
                        }
                    }
                }

                if (openErrorUI) {
                    showError(context, R.string.confirmation_code_send_error);
                }

                // Every error is logged, including those that lead to a retry.
                String message = "Verify socket error. Code=" + type;

                Journal.debug(message);

                return;
            }

            AccountsBase base = AccountsBase.getInstance();

            // Only a non-zero hash counts as a requested code; when neither is requested,
            // verification is skipped below.
            fragment.verifyInfo = base.accountsGetVerifyInfo();

            boolean hasPhone = hasNonZeroByte(fragment.verifyInfo.phoneHash);
            boolean hasEmail = hasNonZeroByte(fragment.verifyInfo.emailHash);

            if (hasPhone || hasEmail) {
                Resources resources = context.getResources();

                scrollToView(fragment.confirmationHint);
                fragment.hideView(fragment.confirmationHint);
                fragment.showView(fragment.confirmationBlock);
                fragment.showView(fragment.confirmationSentHint);
                // Both buttons are disabled while codes are entered; the watchers finish through
                // onVerified instead of a button press.
                fragment.allocDemoButton.setEnabled(false);
                fragment.allocNextButton.setEnabled(false);

                int hintId;
                if (!hasEmail) {
                    hintId = R.string.confirmation_sent_hint_phone;
                } else if (!hasPhone) {
                    hintId = R.string.confirmation_sent_hint_email;
                } else {
                    hintId = R.string.confirmation_sent_hint;
                }

                fragment.confirmationSentHint.setText(hintId);

                int cHint = resources.getColor(R.color.verify_error);
                int cValidHint = resources.getColor(R.color.verify_ok);
                View view = fragment.getView();

                if (view == null) {
                    return;
                }

                TextInput phone = (TextInput)view.findViewById(R.id.phone_confirmation);
                TextInput email = (TextInput)view.findViewById(R.id.email_confirmation);

                if (hasPhone) {
                    fragment.showView(phone);
                    phone.setText(null);

                    // Removing the old watcher before adding the new one keeps a watcher from an
                    // earlier request from checking codes against old hashes.
                    if (phoneWatcher != null) {
                        phone.removeTextWatcher(phoneWatcher);
                    }

                    // needsOther is set when the email code is also required, so a matching phone
                    // code alone does not finish verification.
                    phoneWatcher = new PhoneCodeWatcher(this, base, phone, cValidHint, cHint, hasEmail);
                    phone.addTextWatcher(phoneWatcher);
                } else {
                    fragment.hideView(phone);
                }

                if (hasEmail) {
                    fragment.showView(email);
                    email.setText(null);

                    if (emailWatcher != null) {
                        email.removeTextWatcher(emailWatcher);
                    }

                    emailWatcher = new EmailCodeWatcher(this, base, email, cValidHint, cHint, hasPhone);
                    email.addTextWatcher(emailWatcher);
                } else {
                    fragment.hideView(email);
                }
            } else {
                // No codes were requested, so both limits are passed as 0 and registration
                // continues at once.
                registration.setAllocLimits(0, 0);
                onVerified();
            }
        }

        /**
         * Runs checkCode on every text change and remembers whether the latest text matched.
         */
        abstract class NumericTextWatcher implements android.text.TextWatcher {
            private boolean changed = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reset first, so clearing the field leaves the result false without calling
                // checkCode.
                changed = false;

                if (s.length() > 0) {
                    long valueCode = parseCode(s);
                    changed = checkCode(valueCode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            protected abstract boolean checkCode(long valueCode);

            /**
             * Text that is not a valid long, such as "12a" or a value past the long range, parses
             * as 0 and is still checked as a code.
             */
            private long parseCode(CharSequence s) {
                long valueCode;
                try {
                    valueCode = Long.parseLong(s.toString());
                }
                catch (NumberFormatException ex) {
                    valueCode = 0;
                }

                return valueCode;
            }

            /**
             * Returns the result of the latest check; the other watcher reads it to decide whether
             * both codes are confirmed.
             */
            boolean isChanged() {
                return changed;
            }
        }
    }
}
