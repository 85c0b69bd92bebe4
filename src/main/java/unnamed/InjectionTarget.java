/*
 * A dialog offering a demo account. OK starts the shared AccountRegistration allocation with this
 * screen as its callback, and shows either a progress toast or the failure toast. Cancel only
 * closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.metatrader5np.R;

/**
 * The offer on the first start with no account, and after a broker's link: open a demo account
 * at once, on the link's favourite servers or the default demo server.
 */
public class InjectionTarget extends HiltFragment implements AccountRegistration.AllocationCallback {
    /**
     * Set before allocation starts, so a failure reported later still has a context for its toast
     * after the dialog is gone.
     */
    private Context appContext;

    public static void show(MainActivity activity) {
        // Shown under the tag "dialog".
        new InjectionTarget().show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.open_demo_account_title)
                .setMessage(R.string.first_run_demo_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> openDemoAccount())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void openDemoAccount() {
        // The application context is kept rather than the fragment's, since the callback can come
        // after the fragment is detached.
        appContext = requireContext().getApplicationContext();
        // A false return means nothing was started, so the failure toast is shown at once through
        // the same path a later failure takes.
        if (AccountRegistration.getInstance().startAllocation(this, appContext))
            Toast.makeText(appContext, R.string.allocating_demo_account, Toast.LENGTH_SHORT).show();
        else
            onAllocationFailed();
    }

    @Override
    public void onAllocationFailed() {
        // Relies on openDemoAccount having set appContext first.
        Toast.makeText(appContext, R.string.cant_alloc_demo, Toast.LENGTH_SHORT).show();
    }
}
