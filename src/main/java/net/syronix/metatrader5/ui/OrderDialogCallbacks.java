/*
 * Implements the order dialog listener by turning each positive button into navigation: to login
 * for the account, to the risk-warning screen, or to broker info for a company name.
 */
package net.syronix.metatrader5.ui;

import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5np.R;

import unnamed.BrokerArgs;
import unnamed.BundleArgs;
import unnamed.NavigationController2;
import unnamed.RiskWarningNavigator;

public class OrderDialogCallbacks implements OrderDialogFactory.OrderDialogListener {
    private final NavigationController2 navigator;

    public OrderDialogCallbacks(NavigationController2 navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onLogin(AccountRecord account) {
        // Passes the account's login and server hash; the two false flags are forwarded as given.
        LoginFragment.navigateToLogin(navigator, account.login, account.serverHash, false, false);
    }

    @Override
    public void onAcceptRisk() {
        RiskWarningNavigator riskNavigator = new RiskWarningNavigator(navigator);
        riskNavigator.navigateToRiskWarning();
    }

    @Override
    public void onBrokerInfo(String company) {
        BundleArgs args = new BrokerArgs(company);
        // Opens broker info inside R.id.content, with the company wrapped in BrokerArgs.
        navigator.navigate(R.id.content, R.id.nav_broker_info, args.toBundle());
    }
}
