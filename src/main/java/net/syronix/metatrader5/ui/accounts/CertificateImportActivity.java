/*
 * Imports a certificate file opened through an intent's file or content URI, in three steps: a
 * password dialog; a background PasswordTask that reads the certificate's info with that password;
 * and, after the user confirms, a background ImportTask that installs it. PasswordTask stores the
 * password and the first certificate's info in shared fields that showImportDialog and ImportTask
 * read. Every dialog reports its dismissal to onDismiss, which cancels running tasks and finishes
 * the activity, so each confirm listener clears its dialog's dismiss listener before moving to the
 * next step. Each task opens and closes its own stream on the URI.
 */
package net.syronix.metatrader5.ui.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.BadTokenException;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.CertificateInfo;
import unnamed.ReferralApi;

public class CertificateImportActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Created along with the activity on the main thread, so runnables posted through it run
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * Written by PasswordTask on success and read by showImportDialog and ImportTask;
     * PasswordTask's onPreExecute resets it to null before every check.
     */
    private CertificateInfo certificateInfo;
    private String password;

    /**
     * Kept so that onDismiss can cancel whichever task is running.
     */
    private PasswordTask passwordTask;
    private ImportTask importTask;

    /**
     * Returns null when the intent has no data, the file is missing or unreadable, or the scheme
     * is neither file nor content; both tasks turn null into result code 1.
     */
    private InputStream openCertificateStream() throws FileNotFoundException {
        Intent intent = getIntent();
        final Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            File file = new File(uri.getPath());
            if (file.exists() && file.canRead()) {
                return new FileInputStream(file);
            }
        } else if ("content".equals(scheme)) {
            return getContentResolver().openInputStream(uri);
        }
        return null;
    }

    /**
     * Every dialog is built on this wrapper, so all of them are styled with the app theme.
     */
    private Context createThemedContext() {
        return new ContextThemeWrapper(this, R.style.AppTheme);
    }

    private void showImportDialog() {
        // Cleared first, so a later onDismiss does not cancel the finished password task.
        passwordTask = null;

        // Reached after PasswordTask reports 0, which sets certificateInfo; the guard keeps
        // subjectCn from being read on null.
        if (certificateInfo == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(createThemedContext());
        builder.setTitle(R.string.certificate_import);
        builder.setMessage(getString(R.string.certificate_import_info, certificateInfo.subjectCn));
        builder.setPositiveButton(R.string.do_import, new ImportConfirmListener());
        builder.setNegativeButton(R.string.cancel, null);
        try {
            Dialog dialog = builder.create();
            // Cancel or back dismisses this dialog and finishes the activity; the import button
            // clears this listener first.
            dialog.setOnDismissListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (BadTokenException exc) {
            // just eat this fish
        }
    }

    private void showPasswordDialog() {
        Context context = createThemedContext();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.certificate_import);
        // The layout must contain an EditText with the id password, which PasswordConfirmListener
        // reads.
        builder.setView(inflater.inflate(R.layout.control_certificate_password, null, false));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new PasswordConfirmListener());
        try {
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (BadTokenException exc) {
            // just eat this fish
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.certificate_import);

        Intent intent = getIntent();
        final Uri uri = intent.getData();
        // There is nothing to import without a URI, so the activity closes without showing a
        // dialog.
        if (uri == null) {
            finish();
            return;
        }

        showPasswordDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Shared dismiss handler for all dialogs. The password task may be interrupted, while the
        // import task is only flagged as cancelled and is never interrupted mid-import.
        if (passwordTask != null) {
            passwordTask.cancel(true);
        }
        if (importTask != null) {
            importTask.cancel(false);
        }
        finish();
    }

    private class ImportTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog = null;

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes: 0 imported; 1 missing input, missing terminal or stream, or an I/O
            // failure; 2 the terminal rejected the import. onPostExecute shows the same error text
            // for codes 1 and 2.
            if (password == null || certificateInfo == null) {
                return 1;
            }

            // The finally block releases the terminal on every path that enters the try; a null
            // terminal returns before it.
            TerminalCertificates terminal = Terminal.getOrCreate(CertificateImportActivity.this);
            if (terminal == null) {
                return 1;
            }
            try {
                InputStream stream = openCertificateStream();
                if (stream == null) {
                    return 1;
                }
                if (!terminal.certificatesImport(stream, password, certificateInfo.name)) {
                    stream.close();
                    return 2;
                }
                ReferralApi.logSilentPair("certificate", "import");
                stream.close();
            } catch (IOException exc) {
                Journal.add("Terminal", "Can't open pfx file: %1$s (%2$s)", exc.getMessage(), exc.getClass().getSimpleName());
                return 1;
            } finally {
                Terminal.releaseInstance(false);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // An activity that is already finishing gets no more dialogs.
            if (isFinishing()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(createThemedContext());
            builder.setTitle(R.string.certificate_import);
            if (result == null) {
                builder.setMessage(R.string.certificate_import_common_error);
            } else {
                switch (result) {
                case 1:
                case 2:
                    builder.setMessage(R.string.certificate_import_common_error);
                    break;
                case 0:
                    builder.setMessage(getString(R.string.certificate_imported, certificateInfo.subjectCn));
                    break;
                }
            }
            builder.setNegativeButton(R.string.ok, null);
            try {
                Dialog dialog = builder.create();
                // Dismissing the result dialog, including through OK, finishes the activity.
                dialog.setOnDismissListener(CertificateImportActivity.this);
                dialog.show();
            } catch (BadTokenException exc) {
                // just eat this fish
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(createThemedContext());
            progressDialog.setTitle(R.string.certificate_import);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.certificate_import_progress));

            try {
                // Not cancelable, so the user cannot close it while the import runs.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (BadTokenException exc) {
                // just eat this fish
            }
        }
    }

    private class PasswordTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog progressDialog = null;

        @Override
        protected Integer doInBackground(String... params) {
            // Result codes: 0 info read and stored; 1 no stream or an I/O error; 2 missing
            // password, or a password the terminal rejects or that yields no certificates; 3 no
            // terminal instance.
            if (params == null || params[0] == null) {
                return 2;
            }

            TerminalCertificates terminal = Terminal.getOrCreate(CertificateImportActivity.this);
            if (terminal == null) {
                return 3;
            }
            List<CertificateInfo> certificates = new ArrayList<CertificateInfo>();
            try {
                InputStream stream = openCertificateStream();
                if (stream == null) {
                    return 1;
                } else if (!terminal.certificateGetInfo(stream, params[0], certificates) || certificates.size() == 0) {
                    stream.close();
                    return 2;
                }
                stream.close();

                password = params[0];
                // Only the first certificate found is kept, and ImportTask and the dialogs use its
                // name and subject.
                certificateInfo = certificates.get(0);
                return 0;
            } catch (IOException exc) {
                Journal.add("Terminal", "Can't open pfx file: %1$s (%2$s)", exc.getMessage(), exc.getClass().getSimpleName());
            } finally {
                Terminal.releaseInstance(false);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (isFinishing()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
            }
            // Code 2 shows a toast and asks again, and code 0 moves on to confirmation; codes 1
            // and 3 show no further dialog.
            if (result.equals(2)) {
                Toast.makeText(CertificateImportActivity.this, R.string.invalid_certificate_password, Toast.LENGTH_SHORT).show();
                showPasswordDialog();
            } else if (result.equals(0)) {
                showImportDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the previous attempt's info, so a failed retry cannot leave stale data for
            // the import dialog.
            certificateInfo = null;

            progressDialog = new ProgressDialog(createThemedContext());
            progressDialog.setTitle(R.string.certificate_import);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.certificate_import_request));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (BadTokenException exc) {
                // just eat this fish
            }
        }
    }

    private class PasswordConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only OK continues; any other button leaves the dismiss listener in place, so closing
            // the dialog finishes the activity.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            AlertDialog alert = (AlertDialog)dialog;
            View view = alert.getWindow().findViewById(R.id.password);
            if (view == null) {
                return;
            }
            // Removed before the dialog dismisses itself after this click, so moving on to the
            // password check does not finish the activity.
            alert.setOnDismissListener(null);

            final String password = ((EditText)view).getText().toString();
            // Assigned now, before the delayed start, so that onDismiss can already cancel it.
            passwordTask = new PasswordTask();
            // execute runs from the main-thread handler after 100 ms; AsyncTask must be started
            // from the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordTask.execute(password);
                }
            }, 100);
        }
    }

    private class ImportConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((AlertDialog)dialog).setOnDismissListener(null);

            // The confirm dialog's dismiss listener was cleared above, so its dismissal after the
            // click leaves the activity open for the progress and result dialogs.
            importTask = new ImportTask();
            importTask.execute();
        }
    }
}
