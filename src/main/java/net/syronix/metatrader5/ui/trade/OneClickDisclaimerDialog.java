/*
 * Screen that shows the one-click trading disclaimer with the current account's company inserted
 * into the text, and lets the user accept or decline it. The OK button's enabled state follows the
 * accept checkbox. Accepting or declining stores the choice in the terminal and as the
 * one_click_trading setting, navigates back, and writes the result under "action" into the saved
 * state of the back stack entry whose id comes from the fragment arguments. Navigation uses the
 * NavController when that destination is on its back stack and falls back to navigationController
 * otherwise.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import java.util.IllegalFormatException;
import java.util.List;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.AccountBackStackArgs;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import unnamed.ReferralApi;
import unnamed.TradeDialogResult;

public class OneClickDisclaimerDialog extends BaseToolbarFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private View okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one_click_disclaimer, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is set again on each start.
        setTitleRes(R.string.one_click_trading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checkbox clicks are routed through onClick, which reads the current checked state to
        // enable or disable OK.
        View checkbox = view.findViewById(R.id.accept_check);
        if (checkbox != null) {
            checkbox.setOnClickListener(this);
        }

        okButton = view.findViewById(R.id.button_ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }

        View cancelButton = view.findViewById(R.id.button_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        TextView disclaimer = view.findViewById(R.id.disclaimer_text);
        Resources resources = getResources();
        AccountRecord account = AccountsBase.getInstance().accountCurrent();
        // Falls back to the literal "Company" when no account is current.
        String company = (account != null) ? account.company : "Company";
        try {
            // The disclaimer resource is a format string whose placeholder takes the company name.
            // A malformed format, or a null such as a missing disclaimer view, closes the screen
            // instead of showing broken text.
            String text = String.format(resources.getText(R.string.one_click_disclaimer).toString(), company);
            disclaimer.setText(text);
        } catch (IllegalFormatException | NullPointerException e) {
            navigateBack();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (okButton != null) {
            okButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // The terminal may be null; accept and decline then skip storing the choice but still
        // navigate back and record the result.
        Terminal terminal = Terminal.peekInstance();

        int id = view.getId();
        if (id == R.id.button_cancel) {
            declineDisclaimer(terminal);
        } else if (id == R.id.button_ok) {
            acceptDisclaimer(terminal);
        } else if (id == R.id.accept_check) {
            // The checkbox is looked up again from the fragment's root view to read its current
            // checked state.
            CheckBox checkbox = null;
            View root = getView();
            if (root != null) {
                checkbox = root.findViewById(R.id.accept_check);
            }
            if (checkbox != null && okButton != null) {
                okButton.setEnabled(checkbox.isChecked());
            }
        }
    }

    private void acceptDisclaimer(Terminal terminal) {
        if (terminal != null) {
            terminal.acceptOneClickTradingDisclaimer(true);
            ReferralApi.setBoolSetting("one_click_trading", true);
        }

        // The result is recorded after navigating back; recordAction finds the target entry again
        // from the same back stack id in the arguments.
        navigateBack();
        recordAction(TradeDialogResult.ACCEPT);
    }

    private void declineDisclaimer(Terminal terminal) {
        if (terminal != null) {
            terminal.acceptOneClickTradingDisclaimer(false);
            ReferralApi.setBoolSetting("one_click_trading", false);
        }

        navigateBack();
        recordAction(TradeDialogResult.CANCEL);
    }

    private void recordAction(TradeDialogResult result) {
        findDisclaimerDestination().getSavedStateHandle().set("action", result);
    }

    /**
     * Picks the entry that receives the result: the NavController's entry when a destination with
     * the argument id is on its back stack, otherwise navigationController.findEntry with that id.
     */
    private NavBackStackEntry findDisclaimerDestination() {
        AccountBackStackArgs args = new AccountBackStackArgs(getArguments());
        int backStackEntry = args.getBackStackEntry();
        NavController navController = NavHostFragment.findNavController(this);

        return hasDestination(navController, backStackEntry)
            ? navController.getBackStackEntry(backStackEntry)
            : navigationController.findEntry(backStackEntry);
    }

    /**
     * Scans the current back stack from top to bottom for a destination whose id equals
     * backStackEntry.
     */
    private boolean hasDestination(NavController navController, int backStackEntry) {
        List<NavBackStackEntry> backStack = navController.getCurrentBackStack().getValue();
        int backStackSize = backStack.size();

        for (int index = backStackSize - 1; index >= 0; index--) {
            if (backStack.get(index).getDestination().getId() == backStackEntry) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pops only the top entry when the target destination is on the NavController's back stack;
     * otherwise delegates to navigationController.goBack.
     */
    protected void navigateBack() {
        AccountBackStackArgs args = new AccountBackStackArgs(getArguments());
        int backStackEntry = args.getBackStackEntry();
        NavController navController = NavHostFragment.findNavController(this);

        if (hasDestination(navController, backStackEntry)) {
            navController.popBackStack();
        } else {
            navigationController.goBack(this);
        }
    }
}
