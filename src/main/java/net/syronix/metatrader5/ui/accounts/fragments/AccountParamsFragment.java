/*
 * Runs the account-opening form, which collects a name, phone and e-mail and, depending on the
 * "account_type" argument, either an account group, leverage and deposit or two identification
 * document images. onViewCreated fills the form from the AccountRegistration singleton and the
 * server's label info. onStart subscribes to Publisher events and loads the server's groups, which
 * setupAccountGroups splits into hedge and non-hedge spinner adapters. Clicks go through onClick:
 * submitRequest validates the fields and submitAccount writes them back into the singleton, and
 * onStop saves the fields and unsubscribes. Camera and file results come back through
 * onActivityResult, which uses documentRequestCode to decide which document slot the bytes fill.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.regex.Pattern;

import javax.inject.Inject;

import net.syronix.channels.MaterialCheckedView;
import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.common.ContextMenuModel;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AccountRegistration;
import unnamed.DepositAdapter;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import androidx.core.content.FileProvider;
import unnamed.IconLoader;
import unnamed.PermissionChecker;
import unnamed.PermissionUtils;
import unnamed.PopupController;
import unnamed.UriBytesReader;
import unnamed.UrlLauncher;

/// <summary>
///   Class implements UI fragment for
///     - opening new demo account,
///     - opening new preliminary real account.
/// </summary>

public class AccountParamsFragment extends HiltAccountParamsFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher
{
    @Inject
    UrlLauncher urlLauncher;
    @Inject
    PermissionChecker permissionRequester;
    @Inject
    PopupController popupController;

    /**
     * Shows the account groups; its adapter is swapped between the hedge and non-hedge lists by
     * setHedgeMode.
     */
    private Spinner                                     accountTypeSpinner = null;
    private View                                        progressView = null;
    private View                                        accountInfoView = null;
    private View                                        accountDisabledView = null;
    private View                                        requestButton = null;
    private View                                        autoFillButton = null;
    private MaterialCheckedView hedgeView;
    private View                                        demoParamsView = null;
    private View                                        identificationView = null;
    /**
     * Holds R.id.passport or R.id.bill, set just before the source menu is shown, so that
     * onActivityResult knows which document slot the returned bytes belong to.
     */
    private int                                         documentRequestCode = 0;
    /**
     * Target file for the camera intent; it is assigned even when creation fails, so a null here
     * tells onActivityResult that the photo cannot be read.
     */
    private File                                        cameraFile = null;
    /**
     * Accepts a local part of 1 to 256 letters, digits or + . _ % - characters, then @, then a
     * domain label starting with a letter or digit, then at least one dot-separated label;
     * validateEmail also rejects anything shorter than 8 characters.
     */
    private static final Pattern                        EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Currency used to preselect a group when the registration has no stored group name.
     */
    private String                                      defaultCurrency = null;
    /**
     * Server the form opens an account on; it is refreshed in onStart and by accountListener, and
     * submitAccount returns without writing when it is null.
     */
    private ServerRecord                                serverRecord = null;
    /**
     * Document images read in onActivityResult; for account type 2 both must be non-null before
     * submitRequest proceeds.
     */
    private byte[]                                      passportBytes = null;
    private byte[]                                      billBytes = null;
    /**
     * Points at either hedgeAdapter or nonHedgeAdapter; saveFields, submitRequest and
     * onItemSelected read the selected group through it.
     */
    private MetaTraderSpinner.ItemAdapter<ServerLabelInfo.Group>          groupAdapter;
    private MetaTraderSpinner.ItemAdapter<ServerLabelInfo.Group>          nonHedgeAdapter;
    private MetaTraderSpinner.ItemAdapter<ServerLabelInfo.Group>          hedgeAdapter;
    private MetaTraderSpinner.ItemAdapter<Leverage>                       leverageAdapter;
    private DepositAdapter                              depositAdapter;
    private Spinner                                     depositSpinner;
    private Spinner                                     leverageSpinner;
    private MaterialCheckedView          passportView;

    private MaterialCheckedView                                        billView;
    private TextInput emailInput = null;
    private TextInput phoneInput = null;

    /**
     * When event 1028 fires, re-reads the server from the registration, rebinds its header and
     * reloads the groups, which can turn the progress view into the form or into the disabled
     * view.
     */
    private final EventListener accountListener = new EventListener() {
        @Override
        public void onEvent(int type, int command, Object object) {
            serverRecord = AccountRegistration.getInstance().getServer();
            bindServerInfo(getView(), serverRecord);
            loadAccountGroups();
        }
    };

    /**
     * Handles event 1025, which only matters when it carries a permission result for
     * R.id.permission_account.
     */
    private final EventListener eventListener = (type, command, object) -> onPermissionResult(type, command, object);

    /**
     * Spinner item for one leverage value; toString renders it as a ratio, so 100 is shown as
     * "1:100".
     */
    private static class Leverage {
        public final int leverage;

        public Leverage(final int shoulder) {
            leverage = shoulder;
        }

        @Override
        public String toString() {
            return "1:" + leverage;
        }
    }

    private void onPermissionResult(
            final int type,
            final int command,
            final Object object
    ) {
        // Only type 0 with the account-permission command retries the autofill; fillFromAccounts
        // checks the permissions again before it reads anything.
        if (type == 0 && command == R.id.permission_account) {
            fillFromAccounts();
        }
    }

    private void onPopupItemSelected(final @SuppressWarnings("unused") DialogInterface dialog, final int which)
    {
        // Indexes follow the order of the items array built in showDocumentPopup: 0 is the camera
        // entry and 1 is the file entry.
        switch (which) {
            case 0:
                takePhoto();
                break;
            case 1:
                openDocumentPicker();
                break;
        }
    }

    private void onDialogItemSelected(final @SuppressWarnings("unused") DialogInterface dialog, final int which)
    {
        // Same mapping as the popup handler, for the tablet dialog built in showDocumentDialog.
        switch (which) {
            case 0:
                takePhoto();
                break;
            case 1:
                openDocumentPicker();
                break;
        }
    }

    private void openWebsite() {
        // Reached by tapping the disabled-account view; it does nothing when the server has no
        // website.
        if (serverRecord == null || TextUtils.isEmpty(serverRecord.website)) {
            return;
        }

        String url = serverRecord.website;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + serverRecord.website;
        }

        urlLauncher.open(getContext(), url);
    }

    /// <summary>
    ///   Enable or disable hedge mode.
    /// </summary>
    /// <param name="hedgeMode">Setup hedge mode.</param>

    private void setHedgeMode(final boolean hedgeMode)
    {
        // Returns before any change when the views are not bound, which happens when onViewCreated
        // stopped early.
        View view = hedgeView;
        if (view == null || accountTypeSpinner == null) {
            return;
        }

        // Chooses the group list for the mode; a null adapter leaves the spinner's current adapter
        // in place but still becomes groupAdapter.
        MetaTraderSpinner.ItemAdapter<ServerLabelInfo.Group> adapter = hedgeMode ? hedgeAdapter : nonHedgeAdapter;
        groupAdapter = adapter;
        if (adapter != null) {
            accountTypeSpinner.setAdapter(adapter);
        }
        // Registers this fragment as the selection listener, so that onItemSelected updates the
        // deposit currency from the active list.
        accountTypeSpinner.setOnItemSelectedListener(this);
        hedgeView.setChecked(hedgeMode);
        // Setting a new adapter loses the earlier choice, so the stored group or currency is
        // selected again in the new list.
        selectAccountGroup();
    }

    /// <summary>
    ///   Account type selector.
    /// </summary>

    private void selectAccountGroup()
    {
        // Does nothing until groups have loaded; on the first onViewCreated pass groupAdapter is
        // still null, and the selection happens later through setHedgeMode.
        AccountRegistration accountRegistration = AccountRegistration.getInstance();
        if (accountTypeSpinner != null && groupAdapter != null) {
            final String group = accountRegistration.getGroupName();
            // With no stored group name the group whose currency equals defaultCurrency is chosen;
            // the loop has no break, so when several groups match, the last match stays selected.
            if (group == null) {
                for (int i=0; i<groupAdapter.getCount(); i++) {
                    if (TextUtils.equals(defaultCurrency, groupAdapter.getItem(i).currency)) {
                        accountTypeSpinner.setSelection(i);
                    }
                }
            } else {
                // With a stored name, the group with that exact name is selected, for example a
                // stored name that is the third entry selects position 2; if there is no match the
                // spinner keeps its current position.
                for (int i=0; i<groupAdapter.getCount(); i++) {
                    if (TextUtils.equals(group, groupAdapter.getItem(i).name)) {
                        accountTypeSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    /// <summary>
    ///   Show account currency for deposit.
    /// </summary>
    /// <param name="currency">Three chars currency string code.</param>

    private void setDepositCurrency(final String currency)
    {
        // Requires setupDepositSpinner to have run, because depositAdapter is created there;
        // onViewCreated calls the two in that order.
        depositAdapter.setCurrency(currency);

        if (depositSpinner == null) {
            return;
        }

        // The collapsed spinner shows its selected row view, so the currency is also written into
        // that view so that it shows the new value.
        final View view = depositSpinner.getSelectedView();
        if (view == null) {
            return;
        }

        final TextView text = (TextView) view.findViewById(R.id.deposit_currency);
        if (null != text) {
            text.setText(currency);
        }
    }

    /// <summary>
    ///   Initialize spinner with demo account deposit values.
    /// </summary>
    /// <param name="view">UI view with spinner.</param>

    private void setupDepositSpinner(final @NonNull View view, final int deposit)
    {
        // The adapter supplies its own deposit values; the stored deposit only picks which one is
        // preselected.
        depositAdapter = new DepositAdapter(view.getContext());
        depositSpinner.setAdapter(depositAdapter);

        // Select registration data demo deposit value
        for (int i = 0; i < depositAdapter.getCount(); i++) {
            // Items are compared as Integer values; the first match is selected, and if there is
            // none the spinner stays at its default position.
            if ((Integer) depositAdapter.getItem(i) == deposit) {
                depositSpinner.setSelection(i);
                break;
            }
        }
    }

    /// <summary>
    ///   Request available groups for local server.
    /// </summary>

    private void loadAccountGroups()
    {
        // Groups are requested by the server hash, with a flag that is true for every account type
        // other than 2.
        final Bundle arg = getArguments();
        final int accountType = getAccountType(arg);
        final AccountRegistration accountRegistration = AccountRegistration.getInstance();
        final ServerRecord server = serverRecord;
        final ServerLabelInfo.Group[] groups =
                accountRegistration.getGroups(server == null ? null : server.hash, accountType != 2);

        // A null result leaves the progress view showing; an empty array means the server offers
        // no groups, so the disabled view is shown, and otherwise the spinners are built.
        if (groups != null)
        {
            if (groups.length == 0)
                showAccountDisabled();
            else
                setupAccountGroups(groups, requireContext());
        }
    }

    /// <summary>
    ///   Initialize leverage selector spinner.
    /// </summary>

    private void setupLeverageSpinner(final @NonNull View view, final ServerLabelInfo labelInfo) {
        // Builds one Leverage item per value from the server label info, in the same order, so
        // spinner positions match array indexes.
        leverageAdapter = new MetaTraderSpinner.ItemAdapter<>(
                view.getContext(),
                R.layout.record_param_spinner,
                R.id.param_title);
        leverageAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        leverageAdapter.setTitle(R.string.leverage);
        for (int i = 0; i < labelInfo.leverages.length; i++) {
            leverageAdapter.add(new Leverage(labelInfo.leverages[i]));
        }

        final Spinner spinner = (Spinner) view.findViewById(R.id.leverage);
        spinner.setAdapter(leverageAdapter);
    }

    /// <summary>
    ///   Setup server name and company info.
    /// </summary>

    private void bindServerInfo(final @Nullable View view, final @Nullable ServerRecord record) {
        // Called from onViewCreated, onStart and accountListener; a view that is gone or a missing
        // server leaves the header unchanged.
        if (view == null || record == null) {
            return;
        }

        final TextView name = (TextView) view.findViewById(R.id.server_name);
        if (name != null) {
            name.setText(record.name);
        }

        final TextView company = (TextView) view.findViewById(R.id.server_title);
        final int accountType = getAccountType(getArguments());
        if (company != null) {
            // On tablets, except for account type 2, the company name is placed into the formatted
            // open_account_att string instead of being shown alone.
            if (DeviceUtils.isTablet() && accountType != 2) {
                company.setText(String.format(getString(R.string.open_account_att), record.company));
            } else {
                company.setText(record.company);
            }
        }

        IconLoader.load((ImageView) view.findViewById(R.id.icon), record.icon, false);
    }

    private void fillEmail(final String email)
    {
        // An empty stored e-mail falls back to the name of the first account of type "com.google";
        // with no such account the field stays empty.
        if (TextUtils.isEmpty(email)) {
            // If empty, fill with first Google account
            AccountManager am = AccountManager.get(getActivity());
            Account[] accounts = am.getAccountsByType("com.google");
            if (accounts.length == 0) {
                return;
            }

            emailInput.setText(accounts[0].name);
        }
        else
        {
            emailInput.setText(email);
        }
    }

    private void fillPhone(final String phone) {
        // An empty stored phone falls back to the number from AccountRegistration.getPhoneNumber;
        // an empty result leaves the field unchanged.
        if (TextUtils.isEmpty(phone)) {
            final String number = AccountRegistration.getPhoneNumber(getActivity(), "");
            if (!TextUtils.isEmpty(number)) {
                phoneInput.setText(number);
            }
        }
        else {
            phoneInput.setText(phone);
        }
    }

    /// <summary>
    ///   Show error of form filling.
    /// </summary>
    /// <param name="view">Error view.</param>
    /// <param name="text">Error text.</param>

    private void showError(final View view, final int text)
    {
        // Focus moves to the field that failed, so the user lands on it after the toast.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        view.requestFocus();
    }

    private void showErrorText(final View view, final String text)
    {
        // Formatted messages may be empty; in that case only the focus moves.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
        view.requestFocus();
    }

    /// <summary>
    ///   Save form field values to registration data.
    /// </summary>

    private void saveFields()
    {
        // Runs from onStop so that the entered values survive leaving the screen; the inputs are
        // found by id in the current view.
        final AccountRegistration accountRegistration = AccountRegistration.getInstance();
        final View view = getView();
        if (view == null) {
            return;
        }

        accountRegistration.setFirstName(((TextInput) view.findViewById(R.id.name)).getText().toString());
        accountRegistration.setPhone(((TextInput) view.findViewById(R.id.phone)).getText().toString());
        accountRegistration.setEmail(((TextInput) view.findViewById(R.id.email)).getText().toString());

        // Groups may not be loaded yet
        if (accountTypeSpinner == null || groupAdapter == null) {
            return;
        }

        final int account = accountTypeSpinner.getSelectedItemPosition();
        if (account >= 0 && account < groupAdapter.getCount()) {
            accountRegistration.setGroupName(groupAdapter.getItem(account).name);

            final int leverage = leverageSpinner.getSelectedItemPosition();
            accountRegistration.setLeverage(leverageAdapter.getItem(leverage).leverage);

            final int pos = depositSpinner.getSelectedItemPosition();
            accountRegistration.setDeposit((Integer) depositAdapter.getItem(pos));
        }
    }

    /// <summary>
    ///   Check form fields and submit processing.
    /// </summary>

    private void submitRequest()
    {
        // Checks run in order (name, phone, e-mail) and stop at the first failure, which shows a
        // toast and focuses that field.
        final View view = getView();
        final Bundle bundle = getArguments();

        if (view == null || bundle == null) return;
        final int accountType = bundle.getInt("account_type", 0);

        TextInput input = (TextInput) view.findViewById((R.id.name));
        final String name = input.getText().toString();

        int errorText = validateName(name);
        if (errorText != 0) {
            // name_to_short is formatted with 8, the minimum length that validateName enforces.
            if (errorText == R.string.name_to_short) {
                showErrorText(input, getString(errorText, 8));
            } else {
                showError(input, errorText);
            }
            return;
        }

        final String phone = phoneInput.getText().toString();
        errorText = validatePhone(phone);
        if (errorText != 0) {
            showError(phoneInput, errorText);
            return;
        }

        final String email = emailInput.getText().toString();
        errorText = validateEmail(email);
        if (errorText != 0) {
            showError(emailInput, errorText);
            return;
        }

        // The group, leverage and deposit are read from the current spinner positions.
        final int groupPosition = accountTypeSpinner.getSelectedItemPosition();
        final String group = groupAdapter.getItem(groupPosition).name;

        final int leveragePosition = leverageSpinner.getSelectedItemPosition();
        final int leverage = leverageAdapter.getItem(leveragePosition).leverage;

        final int depositPosition = depositSpinner.getSelectedItemPosition();
        final int deposit = (Integer) depositAdapter.getItem(depositPosition);

        // Save values to system settings
        Settings.setString("name", name);
        Settings.setString("phone", phone);
        Settings.setString("email", email);

        // Account type 2 needs both the passport and the bill images before it can go further.
        if (accountType == 2 && (billBytes == null || passportBytes == null)) {
            showError(input, R.string.documents_required);
            return;
        }

        submitAccount(name, phone, email, group, leverage, deposit, accountType == 2);
    }

    /// <summary>
    ///   Take photo with camera.
    /// </summary>

    private void takePhoto()
    {
        // Does nothing when no app can handle the capture intent.
        final Context context = requireContext();
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            // Every capture reuses the fixed name "camera-data", so a new photo overwrites the
            // previous one.
            final File imageFile = createCameraFile(context, "camera-data");
            cameraFile = imageFile;
            if (imageFile == null) {
                return;
            }

            final Uri outputUri;
            // From M up the photo goes to the private cache (see createCameraFile) and is handed
            // to the camera app as a content URI from FileProvider. Below M it is a plain file URI in
            // the external cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               // The authority passed to FileProvider is the package name.
               outputUri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
            } else {
                outputUri = Uri.fromFile(imageFile);
            }

            if (outputUri == null) {
                return;
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // R.id.account_title is the request code that onActivityResult treats as a camera
            // result.
            startActivityForResult(intent, R.id.account_title);
        }
    }

    /// <summary>
    ///   Fill fields with e-mail and phone number in the device's accounts.
    /// </summary>

    private void fillFromAccounts() {
        // Reads the phone number and the Google account e-mail only when both permissions are
        // held; otherwise the permission request's answer arrives through eventListener, which
        // calls this method again.
        final String[] perms = new String[] {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
        };
        if (permissionRequester.checkPermissions(perms, R.id.permission_account)) {
            // Unlike fillPhone and fillEmail, this overwrites whatever the fields already contain.
            phoneInput.setText(AccountRegistration.getPhoneNumber(getContext(), ""));
            emailInput.setText(AccountRegistration.getGoogleAccountEmail(getContext(), ""));
        }
    }

    private boolean needsAccountPermission() {
        // Autofill is offered only when a permission is missing and both the e-mail and phone
        // fields exist and are empty; typing into either field hides it.
        FragmentActivity activity = getActivity();
        boolean hasPermissions =
            PermissionUtils.isGranted(activity, Manifest.permission.GET_ACCOUNTS) &&
            PermissionUtils.isGranted(activity, Manifest.permission.READ_PHONE_STATE);
        if (hasPermissions)
            return false;

        // Need permissions when fields are empty
        return emailInput != null && phoneInput != null &&
               emailInput.getText().length() == 0 &&
               phoneInput.getText().length() == 0;
    }

    private void updateAutoFillVisibility() {
        // Exactly one of the two buttons is visible: autofill while permission is needed, the
        // request button otherwise.
        if (needsAccountPermission()) {
            autoFillButton.setVisibility(View.VISIBLE);
            requestButton.setVisibility(View.GONE);
        } else {
            autoFillButton.setVisibility(View.GONE);
            requestButton.setVisibility(View.VISIBLE);
        }
    }

    /// <summary>
    ///   Validate e-mail address.
    /// </summary>
    /// <param name="email">Value string.</param>
    /// <return>Zero, if the field is populated correctly. String resource error otherwise.</return>

    private int validateEmail(final String email)
    {
        // Returns a string resource id rather than a message, so callers can both show and compare
        // it.
        if (TextUtils.isEmpty(email)) {
            return R.string.email_required;
        }

        if (email.length() < 8 || !EMAIL_PATTERN.matcher(email).matches()) {
            return R.string.incorrect_email_address;
        }

        return 0;
    }

    /// <summary>
    ///   Validate name string.
    /// </summary>
    /// <param name="name">Value string.</param>
    /// <return>Zero, if the field is populated correctly. String resource error otherwise.</return>

    private int validateName(final String name)
    {
        // Letters, hyphens, apostrophes and spaces are allowed, with at least 8 characters in
        // total.
        if (TextUtils.isEmpty(name)) {
            return R.string.name_required;
        }

        if (name.length() < 8) {
            return R.string.name_to_short;
        }

        final int nameLength = name.length();

        for (int i = 0; i < nameLength; i++) {
            final char chr = name.charAt(i);
            if (chr != '-' && chr != '\'' && chr != ' ' && !Character.isLetter(chr)) {
                return R.string.name_incorrect;
            }
        }

        // For each word followed by a space, the scan starts at the word's third letter and
        // rejects any letter equal to the two before it; for "Baaab Cdef" the space is at 5, pos 3
        // holds 'a' with 'a' at 1 and 2, so name_incorrect is returned. Only words that are
        // followed by a space are scanned.
        int pos = 0;
        int next;
        while ((next = name.indexOf(' ', pos)) != -1) {
            pos += 2;
            while (pos < next) {
                final char chr = name.charAt(pos);
                if (name.charAt(pos - 2) == chr && name.charAt(pos - 1) == chr) {
                    return R.string.name_incorrect;
                }
                pos++;
            }
            // Moves to the first character after the space, which is the start of the next word.
            pos = next + 1;
        }

        return 0;
    }

    /// <summary>
    ///   Validate phone string.
    /// </summary>
    /// <param name="phone">Value string.</param>
    /// <return>Zero, if the field is populated correctly. String resource error otherwise.</return>

    private int validatePhone(final String phone)
    {
        if (TextUtils.isEmpty(phone)) {
            return R.string.phone_required;
        }

        // Both under 11 and over 32 characters return phone_to_short; a 10-digit string fails
        // here.
        if (phone.length() < 11 || phone.length() > 32) {
            return R.string.phone_to_short;
        }

        // Only the first character may be '+'; every later one must be a digit, so "+12345678901"
        // passes and "123-4567890" fails at '-'.
        if (phone.charAt(0) != '+' && !Character.isDigit(phone.charAt(0))) {
            return R.string.incorrect_phone_number;
        }

        for (int i = 1; i < phone.length(); i++) {
            if (!Character.isDigit(phone.charAt(i))) {
                return R.string.incorrect_phone_number;
            }
        }

        return 0;
    }

    private int getAccountType(final Bundle bundle) {
        // Missing arguments count as type 0; type 2 is handled as the real-account form
        // throughout.
        return bundle != null ? bundle.getInt("account_type", 0) : 0;
    }

    /// <summary>
    ///   Fragment life cycle handler.
    /// </summary>

    @Override
    public void onStart() {
        super.onStart();

        // Type 2 shows the identification section and hides the demo parameters; every other type
        // does the opposite.
        resetMainActivity();

        final int accountType = getAccountType(getArguments());
        if (accountType == 2) {
            setTitleRes(R.string.open_real_account_title);
            if (demoParamsView != null) {
                demoParamsView.setVisibility(View.GONE);
            }
            if (identificationView != null) {
                identificationView.setVisibility(View.VISIBLE);
            }
        } else {
            setTitleRes(R.string.open_demo_account_title);
            if (demoParamsView != null) {
                demoParamsView.setVisibility(View.VISIBLE);
            }
            if (identificationView != null) {
                identificationView.setVisibility(View.GONE);
            }
        }
        setSubtitle(getString(R.string.personal_info));

        // Account form update and UI events
        Publisher.subscribe(1028, accountListener);
        Publisher.subscribe(1025, eventListener);
        // The server and groups are reloaded on every start because the registration may have
        // changed while the fragment was stopped.
        serverRecord = AccountRegistration.getInstance().getServer();
        bindServerInfo(getView(), serverRecord);
        loadAccountGroups();
    }

    /// <summary>
    ///   Fragment life cycle handler.
    /// </summary>

    @Override
    public void onStop()
    {
        super.onStop();
        // Fields are saved before unsubscribing, while the view still exists.
        saveFields();
        Publisher.unsubscribe(1025, eventListener);
        Publisher.unsubscribe(1028, accountListener);
    }

    /// <summary>
    ///   Fragment life cycle handler.
    /// </summary>
    /// <param name="view">              Output fragment view.</param>
    /// <param name="savedInstanceState">Saved instance.</param>

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState)
    {
        final AccountRegistration accountRegistration = AccountRegistration.getInstance();
        // Read before the early returns, so selectAccountGroup has a currency to match later.
        defaultCurrency = AccountRegistration.getDefaultCurrency();
        final ServerRecord serverRecord = accountRegistration.getServer();
        // Without a server or its label info the method stops before binding any view, leaving the
        // fields null; the later handlers null-check the views they use.
        if (serverRecord == null) {
            return;
        }
        final ServersBase serversBase = ServersBase.getInstance();
        final ServerLabelInfo labelInfo = serversBase.getLabelInfo(serverRecord.hash);
        if (labelInfo == null) {
            return;
        }

        hedgeView = (MaterialCheckedView) view.findViewById(R.id.is_hedge);
        progressView = view.findViewById(R.id.progress);
        accountInfoView = view.findViewById(R.id.account_info);
        accountDisabledView = view.findViewById(R.id.account_disabled);
        accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
        demoParamsView = view.findViewById(R.id.demo_params);
        identificationView = view.findViewById(R.id.identification_documents);

        depositSpinner = view.findViewById(R.id.deposit);
        leverageSpinner = view.findViewById(R.id.leverage);

        if (null != hedgeView) {
            hedgeView.setOnClickListener(this);
        }
        if (null != accountDisabledView) {
            accountDisabledView.setVisibility(View.GONE);
            accountDisabledView.setOnClickListener(this);
        }
        passportView = (MaterialCheckedView) view.findViewById(R.id.passport);
        if (null != passportView) {
            passportView.setOnClickListener(this);
        }
        billView = (MaterialCheckedView) view.findViewById(R.id.bill);
        if (null != billView) {
            billView.setOnClickListener(this);
        }
        TextInput nameView = (TextInput) view.findViewById(R.id.name);
        if (null != nameView) {
            nameView.setText(accountRegistration.getFirstName());
        }

        bindServerInfo(view, serverRecord);
        // The leverage and deposit adapters must exist before the currency and the stored leverage
        // are applied below.
        setupLeverageSpinner(view, labelInfo);
        setupDepositSpinner(view, accountRegistration.getDeposit());

        // The first group's currency is shown until the groups load and a group is selected.
        if (labelInfo.groups != null && labelInfo.groups.length > 0) {
            setDepositCurrency(labelInfo.groups[0].currency);
        }

        selectAccountGroup();
        final Spinner leverageView = (Spinner) view.findViewById(R.id.leverage);
        final int leverage = accountRegistration.getLeverage();
        // Selects the stored leverage in the list; with no break, the last matching entry wins.
        for (int i=0; i<leverageAdapter.getCount(); i++) {
            if (leverageAdapter.getItem(i).leverage == leverage) {
                leverageView.setSelection(i);
            }
        }

        requestButton = view.findViewById(R.id.request_button);
        if (requestButton != null) {
            requestButton.setOnClickListener(this);
        }

        autoFillButton = view.findViewById(R.id.auto_fill);
        if (autoFillButton != null) {
            autoFillButton.setOnClickListener(this);
        }

        emailInput = (TextInput) view.findViewById(R.id.email);
        phoneInput = (TextInput) view.findViewById(R.id.phone);

        if (emailInput != null) {
            // Only the e-mail field gets a watcher; the autofill visibility is recalculated after
            // each edit.
            emailInput.addTextWatcher(this);
        }
        // Stored values are filled first, so the permission prompt appears only if both fields are
        // still empty.
        fillPhone(accountRegistration.getPhone());
        fillEmail(accountRegistration.getEmail());

        if (needsAccountPermission()) {
            fillFromAccounts();
        }

        updateAutoFillVisibility();
    }

    /// <summary>
    ///   Setup account groups into UI.
    /// </summary>
    /// <param name="groups">groups object.</param>

    private void setupAccountGroups(final ServerLabelInfo.Group[] groups, final Context context)
    {
        // Groups are split by isHedge into two adapters; null entries are skipped.
        if (groups == null || groups.length == 0) {
            return;
        }

        hedgeAdapter = new MetaTraderSpinner.ItemAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        hedgeAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        hedgeAdapter.setTitle(R.string.account_type);

        nonHedgeAdapter = new MetaTraderSpinner.ItemAdapter<>(context, R.layout.record_param_spinner, R.id.param_title);
        nonHedgeAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        nonHedgeAdapter.setTitle(R.string.account_type);

        for (final ServerLabelInfo.Group group : groups) {
            if (group != null) {
                if (group.isHedge()) {
                    hedgeAdapter.add(group);
                }
                else {
                    nonHedgeAdapter.add(group);
                }
            }
        }

        // Switches from the progress view to the form and enables the request button once groups
        // exist.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (accountInfoView != null) {
            accountInfoView.setVisibility(View.VISIBLE);
        }
        if (requestButton != null) {
            requestButton.setEnabled(true);
        }
        // The hedge toggle is shown only when both lists are non-empty, because otherwise there is
        // nothing to switch between.
        hedgeView.setVisibility(
            hedgeAdapter.getCount() > 0 && nonHedgeAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        // Hedge mode is used when only hedge groups exist, or when the toggle was checked and hedge
        // groups exist; otherwise the spinner falls back to the non-hedge list.
        setHedgeMode(nonHedgeAdapter.getCount() == 0 || (hedgeView.isChecked() && hedgeAdapter.getCount() > 0));
    }

    /// <summary>
    ///   Show account disabled status to ui.
    /// </summary>

    private void showAccountDisabled()
    {
        // Replaces the progress view with the disabled view, whose click opens the server website.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (accountDisabledView != null) {
            accountDisabledView.setVisibility(View.VISIBLE);
        }
    }

    /// <summary>
    ///   Build a file path in the application camera cache
    ///   sub-directory.
    /// </summary>
    /// <param name="context">Activity context.</param>
    /// <param name="name">File name.</param>

    @Nullable
    private File createCameraFile(final Context context, final String name) {
        final File path;
        // Below M the file goes in a "camera" folder in the external cache; from M on, in the
        // internal cache.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            path = new File(context.getExternalCacheDir(), "camera");
        } else {
            path = new File(context.getCacheDir(), "camera");
        }
        // Returns null when the folder is missing and cannot be created; takePhoto then stops.
        if (!path.exists() && !path.mkdirs()) {
            return null;
        }

        return new File(path, name);
    }

    /// <summary>
    ///   Activity result handler.
    /// </summary>
    /// <param name="requestCode">Request identifier.</param>
    /// <param name="resultCode">Result code.</param>
    /// <param name="data">Result data.</param>

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        // Results that are not RESULT_OK, such as a cancelled capture or picker, change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        byte [] buffer = null;
        // A camera result is read back from the fixed cameraFile path; a null file is logged
        // instead.
        if (requestCode == R.id.account_title) {
            if (cameraFile != null) {
                buffer = UriBytesReader.read(Uri.fromFile(cameraFile), requireContext().getContentResolver());
            } else {
                Journal.add("Accounts", "take photo internal error");
            }
        }
        // A picker result carries the chosen document's URI in the intent data.
        if (requestCode == R.id.account_request_photo && data != null) {
            final Uri uri = data.getData();
            Journal.debug("%1$s",
                    "Attach uri: " + (uri == null ? "(empty)" : uri.toString()));
            buffer = UriBytesReader.read(uri, requireContext().getContentResolver());
        }
        // The bytes go to whichever slot was chosen when the menu opened; a null buffer keeps the
        // previous image.
        int code = documentRequestCode;
        if (code == R.id.passport && buffer != null) {
            passportBytes = buffer;
        }
        if (code == R.id.bill && buffer != null) {
            billBytes = buffer;
        }
        // The checked state of each document view shows whether its bytes are held.
        if (null != passportView) {
            passportView.setChecked(passportBytes != null);
        }
        if (null != billView) {
            billView.setChecked(billBytes != null);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        updateAutoFillVisibility();
    }

    @Override
    public void beforeTextChanged(
            final CharSequence s,
            final int start,
            final int count,
            final int after
    ) {
    }

    /// <summary>
    ///   Open external document selector.
    /// </summary>

    public void openDocumentPicker()
    {
        // Any openable document of any MIME type can be chosen; the result returns with
        // R.id.account_request_photo.
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        try {
            startActivityForResult(intent, R.id.account_request_photo);
        }
        catch (ActivityNotFoundException ex) {
            // No document picker installed
        }
    }

    /// <summary>
    ///   Create fragment view.
    /// </summary>
    /// <param name="inflater">Inflater.</param>
    /// <param name="container">View container.</param>
    /// <param name="savedInstanceState">Saved instance.</param>

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // The layout must contain the ids that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_account_params, container,false);
    }

    /// <summary>
    ///   Click handler.
    /// </summary>
    /// <param name="view">Clicked view.</param>

    @Override
    public void onClick(final View view)
    {
        // Every listener registered in onViewCreated routes here by view id.
        switch (view.getId()) {
            case R.id.account_disabled:
                openWebsite();
                break;
            case R.id.is_hedge:
                if (hedgeView != null) {
                    // The toggle has already changed its checked state when the click arrives, so
                    // its current value is the new mode.
                    setHedgeMode(hedgeView.isChecked());
                }
                break;
            case R.id.request_button:
                submitRequest();
                break;
            case R.id.auto_fill:
                fillFromAccounts();
                break;
            case R.id.passport:
                pickDocument(R.id.passport);
                break;
            case R.id.bill:
                pickDocument(R.id.bill);
                break;
            default:
                break;
        }
    }

    /// <summary>
    ///   Account type selector changed.
    /// </summary>

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long rowId) {
        // Position indexes the active group list, so the deposit shows the selected group's
        // currency.
        setDepositCurrency(groupAdapter.getItem(position).currency);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /// <summary>
    ///   Text watcher functions.
    /// </summary>

    @Override
    public void onTextChanged(
            final CharSequence s,
            final int start,
            final int before,
            final int count
    ) {
    }

    /// <summary>
    ///   Select document photo source.
    /// </summary>
    /// <param name="code">Document view identifier for onActivityResult callback.</param>

    public void pickDocument(final int code) {
        // Tablets get a dialog and other devices a popup; both set documentRequestCode to the slot
        // before showing.
        if (DeviceUtils.isTablet()) {
            showDocumentDialog(code);
        } else {
            showDocumentPopup(code);
        }
    }

    public void showDocumentPopup(final int code) {
        final Context context = getActivity();
        // Returns when the fragment has no activity, before documentRequestCode is changed.
        final Resources resources = context == null ? null : context.getResources();
        if (resources == null) {
            return;
        }
        final ContextMenuModel menu = new ContextMenuModel(context);
        final CharSequence[] items = new CharSequence[] {
                resources.getString(R.string.document_from_camera),
                resources.getString(R.string.document_from_file)
        };
        menu.setTitle(resources.getString(R.string.document_from_title));
        menu.setItems(items, (dialog, which) -> onPopupItemSelected(dialog, which));
        // Set before showing the menu so that the later activity result is routed to this slot.
        documentRequestCode = code;
        popupController.show(menu);
    }

    public void showDocumentDialog(final int code) {
        final Context context = getActivity();
        final Resources resources = context == null ? null : context.getResources();
        if (resources == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CharSequence[] items = new CharSequence[] {
                resources.getString(R.string.document_from_camera),
                resources.getString(R.string.document_from_file)
        };
        builder.setTitle(resources.getString(R.string.document_from_title));
        // Items keep the same order as the popup: camera first, file second.
        builder.setItems(items, (dialog, which) -> onDialogItemSelected(dialog, which)
        );
        documentRequestCode = code;
        builder.show();
    }

    public void submitAccount(
            final String name,
            final String phone,
            final String email,
            final String group,
            final int leverage,
            final int deposit,
            final boolean preliminary
    ) {
        // Only writes the values into the AccountRegistration singleton; it returns with nothing
        // written when there are no arguments or no server.
        final AccountRegistration accountRegistration = AccountRegistration.getInstance();
        final Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        final ServerRecord serverName = serverRecord;
        if (serverName == null) {
            return;
        }

        // Save form data into registration
        accountRegistration.setFirstName(name);
        accountRegistration.setPhone(phone);
        accountRegistration.setEmail(email);

        // The preliminary path stores group "preliminary" with deposit 0 and attaches both
        // document images, ignoring the chosen group, leverage and deposit.
        if (preliminary) {
            accountRegistration.setGroupName("preliminary");
            accountRegistration.setDeposit(0);
            accountRegistration.setPersonPhoto(passportBytes);
            accountRegistration.setAddressPhoto(billBytes);
        }
        else {
            accountRegistration.setGroupName(group);
            accountRegistration.setLeverage(leverage);
            accountRegistration.setDeposit(deposit);
        }
    }
}
