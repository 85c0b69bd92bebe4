package unnamed;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import net.syronix.metatrader5np.R;

/**
 * Opens the trade disclaimers over the current screen and hands their answer back to it.
 */
public class TradeController {
    /**
     * Opens the one-click trading disclaimer (OneClickDisclaimerDialog). Its answer arrives in the
     * current screen's saved state under "action", which the returned data delivers.
     */
    public LiveData<TradeDialogResult> showOneClickDisclaimer(NavController navController, boolean tablet) {
        final NavBackStackEntry current = navController.getCurrentBackStackEntry();
        final Bundle args = new Bundle();
        args.putInt("BACK_STACK_ENTRY", current.getDestination().getId());
        navController.navigate(R.id.nav_one_click_disclaimer, args);
        return current.getSavedStateHandle().getLiveData("action");
    }
}
