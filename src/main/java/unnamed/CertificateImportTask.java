/*
 * Runs a certificate export off the main thread and reports its outcome on it. doInBackground
 * checks its three arguments and the running terminal, writes the container to the chosen
 * document, and yields 0 or a string resource id. onPostExecute turns a nonzero id into a toast
 * and logs a success.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

/**
 * Writes a stored certificate with its key, as a PKCS#12 container under the certificate's
 * password, to the document the user chose; execute(certificate, password, uri).
 */
public class CertificateImportTask extends AsyncTask<Object, Void, Integer> {
    private final Context context;

    public CertificateImportTask(Context context) {
        // Only the application context is kept, since the task can outlive the screen that started
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * 0 when written, else the message to show.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        CertificateInfo certificate = (CertificateInfo) params[0];
        String password = (String) params[1];
        Uri uri = (Uri) params[2];
        TerminalCertificates terminal = Terminal.peekInstance();
        // A missing terminal or argument fails before the document is opened, so the document is
        // left untouched.
        if (terminal == null || certificate == null || password == null || uri == null)
            return R.string.certificate_import_common_error;
        try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
            // the store takes the container's password, then the certificate's alias
            return terminal.certificatesExport(stream, password, certificate.name) ? 0 : R.string.certificate_import_common_error;
        } catch (TerminalCertificates.ExportException e) {
            // A wrong password surfaces as ExportException and gets its own message; every other
            // failure shares the common one.
            return R.string.invalid_certificate_password;
        } catch (IOException | RuntimeException e) {
            Journal.add("Terminal", "Can't write pfx file: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
            return R.string.certificate_import_common_error;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0)
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        else
            ReferralApi.logSilentPair("certificate", "export");
    }
}
