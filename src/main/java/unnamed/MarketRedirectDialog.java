/*
 * Shows a non-cancelable "update required" dialog. The positive button opens the app's store page,
 * or a web page if no store handles the intent. Both buttons end by killing the app's own process.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import androidx.appcompat.app.AlertDialog;

import net.syronix.metatrader5np.R;

public class MarketRedirectDialog {
    public static void openMarketOnClick(Context context, DialogInterface dialogInterface, int i) {
        openMarketOrSite(context, dialogInterface, i);
    }

    public static void exitOnClick(DialogInterface dialogInterface, int i) {
        exitApp(dialogInterface,i);
    }

    private static void openMarketOrSite(Context context, DialogInterface dialogInterface, int i) {
        // Builds the store link from the running package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Reuses the same intent with a web address. If that also has no handler, nothing
            // opens, but the process is still killed below.
            intent.setData(Uri.parse("https://www.trading-app.example/ru/mobile-trading/android"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored2) { }
        }

        exitApp(null, 0);
    }

    private static void exitApp(DialogInterface dialogInterface, int i) {
        // The dialog and button arguments are unused. Only the current process id matters.
        Process.killProcess(Process.myPid());
    }

    /**
     * Tells that this version of the app (appName) is too old to go on: the user can install the
     * new one from the store or leave.
     */
    public void logEvent(String appName, Context context) {
        // Because the dialog is not cancelable, back and outside touches can't dismiss it; only
        // the two buttons close it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_required)
                .setMessage(context.getString(R.string.update_required_message, appName))
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> openMarketOnClick(context, dialog, which))
                .setNegativeButton(R.string.exit, MarketRedirectDialog::exitOnClick)
                .show();
    }
}
