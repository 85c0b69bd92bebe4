package unnamed;

import android.os.Bundle;

import androidx.navigation.NavDestination;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5np.R;

/**
 * Helper class to navigate to risk warning feature
 */
public class RiskWarningNavigator {

    private final NavigationController2 navController;

    public RiskWarningNavigator(NavigationController2 navController) {
        this.navController = navController;
    }

    /**
     * If there is no terminal or risk is not accepted, return true (navigating to risk warning
     * feature when risk is not accepted), otherwise - false
     */
    public boolean navigateToRiskWarning() {
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null)
            return true;

        if (terminal.isRiskAccepted())
            return false;

        long account = terminal.networkAccountLogin();
        String server = terminal.networkServerName();
        Bundle args = new Bundle();
        args.putLong("account", account);
        args.putString("server", server);
        NavDestination navEntry = navController.getCurrentDestination();
        if (navEntry != null && navEntry.getId() != R.id.nav_risk_warning) {
            // Tablets show the warning in the dialog container, phones in the main content.
            int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
            navController.navigate(container, R.id.nav_risk_warning, args);
        }

        return true;
    }
}
