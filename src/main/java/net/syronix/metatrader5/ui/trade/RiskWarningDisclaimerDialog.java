/*
 * Asks the user to accept a risk warning. Each click on the agree checkbox enables or disables the
 * OK button to match the box's checked state. OK records acceptance in the terminal, closes the
 * screen and publishes event 1029; Cancel records refusal and closes without publishing.
 */
package net.syronix.metatrader5.ui.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

public class RiskWarningDisclaimerDialog extends BaseToolbarFragment
        implements CompoundButton.OnCheckedChangeListener {
    private View acceptButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.risk_warning);
    }

    @Override
    public void onViewCreated(View fragment, Bundle savedInstanceState) {
        super.onViewCreated(fragment, savedInstanceState);

        final CheckBox agree = fragment.findViewById(R.id.accept_check);
        if (agree != null) {
            // The state is read from the box itself on each click, so the button follows whatever
            // the click left it as.
            agree.setOnClickListener(view -> onAcceptCheckClick(agree, view));
        }

        acceptButton = fragment.findViewById(R.id.button_ok);
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this::onOkClick);
        }

        View button = fragment.findViewById(R.id.button_cancel);
        if (button != null) {
            button.setOnClickListener(this::onCancelClick);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (acceptButton != null) {
            acceptButton.setEnabled(isChecked);
        }
    }

    private void onAcceptCheckClick(CheckBox agree, View view) {
        updateAcceptButton(agree);
    }

    private void onOkClick(View v) {
        acceptRisk();
    }

    private void onCancelClick(View v) {
        declineRisk();
    }

    private void updateAcceptButton(CheckBox agree) {
        if (acceptButton != null) {
            acceptButton.setEnabled(agree.isChecked());
        }
    }

    private void declineRisk() {
        setRiskAccepted(false);
        // Cancel closes the screen even when no terminal was available to record the refusal.
        backHandler.close(this);
    }

    private void acceptRisk() {
        setRiskAccepted(true);
        backHandler.close(this);
        // Event 1029 is published only on acceptance, after the screen has been closed.
        Publisher.publish(1029);
    }

    private void setRiskAccepted(boolean status) {
        // Without a terminal the choice is not recorded, but both buttons still close the screen.
        final TerminalTrade trade = Terminal.peekInstance();
        if (trade != null) {
            trade.riskAccept(status);
        }
    }
}
