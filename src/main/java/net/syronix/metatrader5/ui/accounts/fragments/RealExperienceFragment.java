/*
 * Shows the experience step of real-account registration. Four spinners for Forex, CFD, futures
 * and stocks experience sit beside a list of agreement checkboxes. The preliminary allocation view
 * is enabled only when every spinner is past its placeholder and the agreements list reports all
 * items checked. Spinners start from values in the AccountRegistration instance and call
 * updateConfirmState on each change. A click on the view saves the choices to the profile,
 * configures registration with the server and group from the arguments, and on successful
 * allocation navigates to the allocation result screen.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.navigation.fragment.NavHostFragment;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.controls.AgreementsList;
import net.syronix.metatrader5np.R;

import unnamed.AccountPrefs;
import unnamed.AccountRegistration;
import unnamed.ExperienceInfo;
import unnamed.LocaleFormatter;
import unnamed.ProfileSaver;
import unnamed.ServerGroupArgs;
import unnamed.UrlLauncher;
import androidx.navigation.NavOptions;

public class RealExperienceFragment extends RealExperienceFragmentBase {
    /**
     * Used by openAgreement to show documents. Nothing in this class assigns it, so it must be set
     * before an agreement tag is clicked.
     */
    UrlLauncher documentViewer;

    private AgreementsList agreementsList;
    private Spinner forexSpinner;
    private Spinner cfdSpinner;
    private Spinner futuresSpinner;
    private Spinner stocksSpinner;
    private View preliminaryView;

    /**
     * Saves the experience first, so it is stored even if the server is then rejected. A null
     * group falls back to the "preliminary" group name, the deposit is fixed at 0, and the
     * allocation mode is the mask of checked mandatory flags. Navigation happens only when
     * allocateForRegistration returns true.
     */
    private void submitRecord(ServerRecord server, ServerLabelInfo.Group group) {
        // Save experience to profile.
        new ProfileSaver().saveExperience(buildExperience());

        AccountRegistration registration = AccountRegistration.getInstance();
        // A server that cannot be selected ends the flow quietly, with no allocation and no
        // navigation.
        if (!registration.selectServer(server))
            return;

        // Set account group name.
        registration.setGroupName(group != null ? group.name : "preliminary");
        // No deposit.
        registration.setDeposit(0);
        // Set checked mandatory flag.
        registration.setAllocMode(agreementsList.getMandatoryFlagCheckedMask());
        // Run account allocation.
        if (registration.allocateForRegistration()) {
            // Navigate to result.
            NavOptions.Builder builder = new NavOptions.Builder();
            // Pops the stack up to and including broker search, so Back from the result does not
            // return into the registration screens.
            builder.setPopUpTo(R.id.nav_broker_search, true);
            AccountPrefs prefs = new AccountPrefs(server, false);
            NavHostFragment.findNavController(this).navigate(R.id.nav_account_allocation_result, prefs.toBundle(), builder.build());
        }
    }

    /**
     * Passes raw spinner positions, so 0 means the placeholder and 1 to 3 are the three experience
     * items in the order setupSpinner adds them.
     */
    private ExperienceInfo buildExperience() {
        return new ExperienceInfo(forexSpinner.getSelectedItemPosition(),
                cfdSpinner.getSelectedItemPosition(),
                futuresSpinner.getSelectedItemPosition(),
                stocksSpinner.getSelectedItemPosition());
    }

    /**
     * Kept as a field so one listener instance serves every agreement item.
     */
    private final View.OnClickListener tagClickListener = this::onTagClick;

    private void onTagClick(View view) {
        // Only String tags name a document; any other tag, or none, is ignored.
        Object tag = view.getTag();
        if (tag instanceof String)
            openAgreement((String) tag);
    }

    private void onAgreementChecked(View view) {
        updateConfirmState();
    }

    /**
     * The records and group were captured when the view was created, not re-read at click time.
     */
    private void onAllocationClick(ServerGroupArgs records, ServerLabelInfo.Group group, View view) {
        submitRecord(records.getServer(), group);
    }

    private void onSelectionChanged() {
        updateConfirmState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_register_experience, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spinners
        forexSpinner = view.findViewById(R.id.forex_experience);
        cfdSpinner = view.findViewById(R.id.cfd_experience);
        futuresSpinner = view.findViewById(R.id.futures_experience);
        stocksSpinner = view.findViewById(R.id.stocks_experience);
        preliminaryView = view.findViewById(R.id.alloc_preliminary_full);
        agreementsList = view.findViewById(R.id.agreements_preliminary_full);

        // Stored values become the initial spinner selections; a stored value of 2, for example,
        // selects the "experience_3year" item.
        AccountRegistration registration = AccountRegistration.getInstance();
        // Initialize spinners with values
        setupSpinner(forexSpinner, "Forex", registration.getForexExperience());
        setupSpinner(cfdSpinner, "CFD", registration.getCfdExperience());
        setupSpinner(futuresSpinner, "Futures", registration.getFuturesExperience());
        setupSpinner(stocksSpinner, "Stocks", registration.getStocksExperience());

        if (agreementsList != null) {
            agreementsList.setOnClickListener(tagClickListener);
            agreementsList.setOnChecked(this::onAgreementChecked);
        }

        ServerGroupArgs records = new ServerGroupArgs(getArguments());
        // The group is dereferenced in setupAgreements below, so the arguments must carry one,
        // even though submitRecord tolerates null.
        ServerLabelInfo.Group group = records.getGroup();
        if (preliminaryView != null) {
            preliminaryView.setOnClickListener(v -> onAllocationClick(records, group, v));
        }

        setupAgreements(group.agreements, group.flags);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitleRes(R.string.open_real_account_title);
        setSubtitle(getString(R.string.personal_info));
    }


    /**
     * Opens an agreement document
     * @param name Agreement name
     */
    private void openAgreement(String name) {
        // Get document URL
        String lang = "en|ru|es|pt|zh|ar|cs|fr|it|de|el|id|jp|pl|tr";
        // The agreement name and the pipe-separated language list go to LocaleFormatter, and its
        // result is opened as the document URL.
        String url = LocaleFormatter.localize(name, lang);
        documentViewer.open(getContext(), url, true);
    }

    /**
     * Creates list of agreements with required checkboxes
     * @param agreements List of documents
     * @param flags Document flags
     */
    private void setupAgreements(ServerLabelInfo.Agreement[] agreements, int flags) {
        // Only bit 0 of the flags fills the full agreements list: flags 3 populates it, flags 2
        // leaves it untouched. The button state is recomputed in both cases.
        if ((flags & 1) != 0)
            agreementsList.setupAgreementsFull(agreements);

        onSelectionChanged();
    }

    /**
     * Configures an experience spinner with its selectable options
     *
     * @param spinner Spinner to be configured
     */
    private void setupSpinner(Spinner spinner, String header, int selected) {
        // Without an activity or with the spinner missing from the layout, the spinner stays
        // unconfigured, and updateConfirmState then skips it.
        Context context = getActivity();
        if (context == null || spinner == null)
            return;

        MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(
                context, R.layout.record_register_spinner, R.id.param_title
        );
        adapter.setDropDownViewResource(R.layout.record_dropdown);
        adapter.setTitle(header);

        // The order of these adds fixes the positions: 0 is the placeholder, then 1 year, 3 years
        // and large experience.
        adapter.add(context.getString(R.string.param_select));
        adapter.add(context.getString(R.string.experience_1year));
        adapter.add(context.getString(R.string.experience_3year));
        adapter.add(context.getString(R.string.experience_large));
        spinner.setAdapter(adapter);
        // A listener set after the initial selection still reports it, so the button state is
        // evaluated once the spinner is ready.
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateConfirmState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updateConfirmState();
            }
        });
    }

    /**
     * Update form ui depending on selected options.
     */
    private void updateConfirmState() {
        // Fragment view and layout components must be already created.
        if (preliminaryView == null)
            return;
        // Allow to continue if all checkboxes are checked.
        boolean state = true;
        // Starts from the agreements result, or true when there is no list, then ANDs in each
        // present spinner. With forex at 1 and CFD at 0, the state becomes false and the view is
        // disabled.
        if (agreementsList != null)
            state = agreementsList.isAllChecked();
        // Check also that spinner has selected value.
        if (forexSpinner != null)
            state = state && forexSpinner.getSelectedItemPosition() > 0;
        if (cfdSpinner != null)
            state = state && cfdSpinner.getSelectedItemPosition() > 0;
        if (futuresSpinner != null)
            state = state && futuresSpinner.getSelectedItemPosition() > 0;
        if (stocksSpinner != null)
            state = state && stocksSpinner.getSelectedItemPosition() > 0;
        // Enable button if state is true.
        preliminaryView.setEnabled(state);
    }
}
