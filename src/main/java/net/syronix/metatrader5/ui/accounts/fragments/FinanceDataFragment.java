/*
 * Collects the financial part of a real-account application: tax ID, nationality, employment,
 * industry, education, source of wealth and three amounts. onViewCreated binds the views, prefills
 * them from the AccountRegistration singleton, and wires one shared selection listener that keeps
 * the industry spinner and the next control in step. The next control builds a FinancialInfo from
 * the current view state and checks it with UserInfoValidator. Only on success does it save
 * through ProfileSaver and navigate to the experience screen, forwarding the server and group read
 * from this fragment's arguments. Nationality is held in a field and picked from a country dialog;
 * it is displayed but is not part of the FinancialInfo.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import java.util.Locale;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.controls.ValueField;
import net.syronix.metatrader5np.R;

import unnamed.AccountRegistration;
import unnamed.ServerGroupArgs;
import unnamed.FinancialInfo;
import unnamed.LocaleFormatter;
import unnamed.ProfileSaver;
import unnamed.ServerGroupArgs;
import unnamed.UserInfoValidator;

public class FinanceDataFragment extends FinanceDataFragmentBase {
    @Nullable
    private TextInput taxIdInput;
    @Nullable
    private Spinner employmentStatusSpinner;
    @Nullable
    private Spinner employmentIndustrySpinner;
    @Nullable
    private Spinner educationLevelSpinner;
    @Nullable
    private Spinner sourceOfWealthSpinner;
    @Nullable
    private TextInput annualIncomeInput;
    @Nullable
    private TextInput netWorthInput;
    @Nullable
    private TextInput annualDepositInput;
    @Nullable
    private ValueField nationalityField;
    /**
     * Country name last chosen in the dialog, or the fallback written by updateNationality; it
     * starts null, so the first update falls through to the registration's country code.
     */
    private String nationality = null;
    @Nullable
    private View experiencePreliminaryView;

    /**
     * Shared by all four spinners, so any selection change recomputes both the industry lock and
     * the enabled state of the next control.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateIndustrySpinner();
            updateNextButtonState();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            updateIndustrySpinner();
            updateNextButtonState();
        }
    };

    // industry is only selectable for the employment states after the first two entries
    private void updateIndustrySpinner() {
        // Positions 0 (the select placeholder) and 1 (unemployment) lock industry and force it
        // back to position 0, its none entry. For example, switching from employment (2) to
        // unemployment (1) discards an industry chosen earlier. Both spinners are dereferenced
        // directly, so both must exist in the layout.
        if (employmentStatusSpinner.getSelectedItemPosition() <= 1) {
            employmentIndustrySpinner.setEnabled(false);
            employmentIndustrySpinner.setSelection(0);
        } else {
            employmentIndustrySpinner.setEnabled(true);
        }
    }

    /**
     * Uses -1 as the marker for empty or unreadable text. Parsing goes through Integer.parseInt,
     * so a value outside the int range also gives -1 even though the result is a long: "1500"
     * gives 1500, while "", "12a" and "3000000000" all give -1.
     */
    private long parseIntOrMinusOne(String value) {
        long result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            result = -1;
        }
        return result;
    }

    /**
     * Takes a snapshot in the order FinancialInfo's constructor expects: tax ID text, then the
     * employment, industry, education and source-of-wealth positions, then income, net worth and
     * deposit. Spinner positions are stored as they are, so each saved choice is its index in the
     * adapters built below.
     */
    private FinancialInfo buildFinanceData() {
        return new FinancialInfo(taxIdInput.getText().toString(), employmentStatusSpinner.getSelectedItemPosition(), employmentIndustrySpinner.getSelectedItemPosition(),
                educationLevelSpinner.getSelectedItemPosition(), sourceOfWealthSpinner.getSelectedItemPosition(), parseIntOrMinusOne(annualIncomeInput.getText().toString()),
                parseIntOrMinusOne(netWorthInput.getText().toString()), parseIntOrMinusOne(annualDepositInput.getText().toString()));
    }

    @Override
    public void onViewCreated(View root, Bundle args) {
        super.onViewCreated(root, args);

        // Every lookup may yield null; each later block wires only the views this layout actually
        // contains.
        nationalityField = root.findViewById(R.id.nationality);
        taxIdInput = root.findViewById(R.id.tax_id);
        employmentStatusSpinner = root.findViewById(R.id.employment_status);
        employmentIndustrySpinner = root.findViewById(R.id.employment_industry);
        educationLevelSpinner = root.findViewById(R.id.education_level);
        annualIncomeInput = root.findViewById(R.id.annual_income);
        netWorthInput = root.findViewById(R.id.net_worth);
        sourceOfWealthSpinner = root.findViewById(R.id.source_of_wealth);
        annualDepositInput = root.findViewById(R.id.annual_deposit);
        experiencePreliminaryView = root.findViewById(R.id.experience_preliminary);

        if (nationalityField != null) {
            nationalityField.setOnClickListener(this::onNationalityClick);
        }

        AccountRegistration registration = AccountRegistration.getInstance();

        if (taxIdInput != null) {
            taxIdInput.setMaxLengthFilter(63);
            taxIdInput.setText(registration.getTaxId());
        }

        // Server and group come from this fragment's arguments and are captured once here; the
        // experience-preliminary view acts as the next control and forwards them unchanged.
        ServerGroupArgs serverArgs = new ServerGroupArgs(getArguments());

        if (experiencePreliminaryView != null) {
            experiencePreliminaryView.setOnClickListener(v -> {
                onNextClick(serverArgs, v);
            });
        }

        // setupEmploymentSpinners and restoreFinanceValues both return early when there is no
        // activity, which leaves their views without adapters.
        updateNationality();

        setupEmploymentSpinners();
        restoreFinanceValues();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedBundle) {
        return inflater.inflate(R.layout.fragment_account_register_finances, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title and subtitle are set again on every resume, so they are reapplied whenever this
        // screen returns to the foreground.
        setTitleRes(R.string.open_real_account_title);
        setSubtitle(getString(R.string.personal_info));
    }

    /**
     * Fills the employment, industry and education spinners and restores each selection from the
     * registration. The order of the add calls defines the stored codes: employment runs 0 select,
     * 1 unemployment, 2 employment, 3 business, 4 retired, 5 student; education runs 0 select, 1
     * none, 2 high through 5 phd; industry runs 0 none through 16 other. Reordering entries
     * changes what saved positions mean.
     */
    private void setupEmploymentSpinners() {
        AccountRegistration registration = AccountRegistration.getInstance();

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (employmentStatusSpinner != null) {
            MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(activity, R.layout.record_register_spinner, R.id.param_title);
            adapter.setDropDownViewResource(R.layout.record_dropdown);
            adapter.setTitle(R.string.employment);
            adapter.add(activity.getString(R.string.param_select));
            adapter.add(activity.getString(R.string.employment_unemployment));
            adapter.add(activity.getString(R.string.employment_employment));
            adapter.add(activity.getString(R.string.employment_business));
            adapter.add(activity.getString(R.string.employment_retired));
            adapter.add(activity.getString(R.string.employment_student));
            employmentStatusSpinner.setAdapter(adapter);
            // The restored value is used directly as a position, so it has to fall within the six
            // entries added above.
            employmentStatusSpinner.setSelection(registration.getEmployment());
            employmentStatusSpinner.setOnItemSelectedListener(itemSelectedListener);
        }
        if (employmentIndustrySpinner != null) {
            MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(activity, R.layout.record_register_spinner, R.id.param_title);
            adapter.setDropDownViewResource(R.layout.record_dropdown);
            adapter.setTitle(R.string.employment_industry);
            adapter.add(activity.getString(R.string.param_none));
            adapter.add(activity.getString(R.string.employment_industry_agri));
            adapter.add(activity.getString(R.string.employment_industry_arch));
            adapter.add(activity.getString(R.string.employment_industry_tech));
            adapter.add(activity.getString(R.string.employment_industry_manage));
            adapter.add(activity.getString(R.string.employment_industry_education));
            adapter.add(activity.getString(R.string.employment_industry_gov));
            adapter.add(activity.getString(R.string.employment_industry_health));
            adapter.add(activity.getString(R.string.employment_industry_tourism));
            adapter.add(activity.getString(R.string.employment_industry_it));
            adapter.add(activity.getString(R.string.employment_industry_security));
            adapter.add(activity.getString(R.string.employment_industry_manufacturing));
            adapter.add(activity.getString(R.string.employment_industry_marketing));
            adapter.add(activity.getString(R.string.employment_industry_science));
            adapter.add(activity.getString(R.string.employment_industry_engineering));
            adapter.add(activity.getString(R.string.employment_industry_logistic));
            adapter.add(activity.getString(R.string.param_other));
            employmentIndustrySpinner.setAdapter(adapter);
            employmentIndustrySpinner.setSelection(registration.getIndustry());
            employmentIndustrySpinner.setOnItemSelectedListener(itemSelectedListener);
        }
        if (educationLevelSpinner != null) {
            MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(activity, R.layout.record_register_spinner, R.id.param_title);
            adapter.setDropDownViewResource(R.layout.record_dropdown);
            adapter.setTitle(R.string.education_level);
            adapter.add(activity.getString(R.string.param_select));
            adapter.add(activity.getString(R.string.param_none));
            adapter.add(activity.getString(R.string.education_high));
            adapter.add(activity.getString(R.string.education_bachelor));
            adapter.add(activity.getString(R.string.education_master));
            adapter.add(activity.getString(R.string.education_phd));
            educationLevelSpinner.setAdapter(adapter);
            educationLevelSpinner.setSelection(registration.getEducation());
            educationLevelSpinner.setOnItemSelectedListener(itemSelectedListener);
        }
    }

    /**
     * Besides the amounts, this builds the source-of-wealth spinner (0 select, 1 employment, 2
     * savings, 3 gifts, 4 other) and restores its selection.
     */
    private void restoreFinanceValues() {
        AccountRegistration registration = AccountRegistration.getInstance();
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (sourceOfWealthSpinner != null) {
            MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(activity, R.layout.record_register_spinner, R.id.param_title);
            adapter.setDropDownViewResource(R.layout.record_dropdown);
            adapter.setTitle(R.string.source_of_wealth);
            adapter.add(activity.getString(R.string.param_select));
            adapter.add(activity.getString(R.string.source_of_wealth_employment));
            adapter.add(activity.getString(R.string.source_of_wealth_savings));
            adapter.add(activity.getString(R.string.source_of_wealth_gifts));
            adapter.add(activity.getString(R.string.param_other));
            sourceOfWealthSpinner.setAdapter(adapter);
            sourceOfWealthSpinner.setSelection(registration.getIncomeSource());
            sourceOfWealthSpinner.setOnItemSelectedListener(itemSelectedListener);
        }
        if (annualIncomeInput != null) {
            long value = registration.getAnnualIncome();
            // Only positive amounts are shown. Zero and the -1 marker from parseIntOrMinusOne both
            // leave the field empty, so an unreadable amount that was saved comes back blank.
            if (value > 0) {
                annualIncomeInput.setText(String.valueOf(value));
            } else {
                annualIncomeInput.setText(null);
            }
        }
        if (netWorthInput != null) {
            long value = registration.getNetWorth();
            if (value > 0) {
                netWorthInput.setText(String.valueOf(value));
            } else {
                netWorthInput.setText(null);
            }
        }
        if (annualDepositInput != null) {
            long value = registration.getAnnualDeposit();
            if (value > 0) {
                annualDepositInput.setText(String.valueOf(value));
            } else {
                annualDepositInput.setText(null);
            }
        }
    }

    /**
     * Resolves the text to show in this order: the name already held in nationality, else the
     * registration's country code, else the default locale's English country name passed through
     * Terminal.getStatusText. The result is kept in nationality, so the fallbacks run only while
     * that field is empty.
     */
    private void updateNationality() {
        if (nationalityField == null) return;

        if (TextUtils.isEmpty(nationality)) {
            nationality = AccountRegistration.getInstance().getCountryCode();
        }

        if (TextUtils.isEmpty(nationality)) {
            final Locale locale = LocaleFormatter.getDefaultLocale();
            nationality = locale.getDisplayCountry(Locale.ENGLISH);
            nationality = Terminal.getStatusText(nationality);
        }

        nationalityField.setText(nationality);
    }

    private void onNationalityClick(View v) {
        showNationalityDialog();
    }

    private void onNextClick(ServerGroupArgs args, View view) {
        submitAndNavigate(args.getServer(), args.getGroup());
    }

    /**
     * Dismisses the dialog before storing the pick. Because the chosen name is non-empty,
     * updateNationality displays it without consulting the fallbacks.
     */
    private void onNationalitySelected(LocaleFormatter.Country[] countries, DialogInterface dialog, int which) {
        dialog.dismiss();
        nationality = countries[which].name;
        updateNationality();
    }

    private void showNationalityDialog() {
        final FragmentActivity activity = getActivity();

        // Labels are the country names in array order, so the tapped index maps straight back into
        // countries.
        final LocaleFormatter.Country[] countries = LocaleFormatter.getCountries();
        final String[] items = new String[countries.length];
        for (int i = 0; i < items.length; ++i) {
            items[i] = countries[i].name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int selection = 0;
        // Preselects the entry whose name equals the current nationality. With no match the first
        // country stays selected; with duplicate names the last match wins. A country code taken
        // from the registration is compared against names as well.
        for (int i = 0; i < countries.length; ++i) {
            if (TextUtils.equals(nationality, countries[i].name)) {
                selection = i;
            }
        }
        builder.setSingleChoiceItems(items, selection, (dialog, id) -> {
            onNationalitySelected(countries, dialog, id);
        });
        // Cancel has no listener, so the current nationality stays as it is.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showToast(Context ctx, @Nullable String text) {
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    private void submitAndNavigate(ServerRecord newServerRecord, ServerLabelInfo.Group group) {
        FinancialInfo data = buildFinanceData();
        String errorText = new UserInfoValidator().validateFinancialInfo(data);
        // Any non-null result blocks saving, including an empty string. showToast suppresses an
        // empty message, so in that case the user sees nothing and stays on this screen.
        if (errorText != null) {
            showToast(requireContext(), errorText);
            return;
        } else {
            // Saving happens before navigation. A fresh ServerGroupArgs, rebuilt from the
            // forwarded server and group, becomes the next destination's arguments.
            new ProfileSaver().saveFinancialInfo(data);

            ServerGroupArgs args = new ServerGroupArgs(newServerRecord, group);
            NavHostFragment.findNavController(this).navigate(R.id.nav_account_real_experience, args.toBundle());
        }
    }

    /**
     * Enables the next control only when employment, education and source of wealth have all moved
     * off their position-0 placeholder. Industry is not checked, because its 0 entry is a real
     * none value. For example, status 2, education 0 and source 1 keeps the control disabled.
     */
    private void updateNextButtonState() {
        if (experiencePreliminaryView == null) return;

        View button = experiencePreliminaryView;
        int status = employmentStatusSpinner.getSelectedItemPosition();
        int level = educationLevelSpinner.getSelectedItemPosition();
        int source = sourceOfWealthSpinner.getSelectedItemPosition();

        if (status == 0 || level == 0 || source == 0) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }
}
