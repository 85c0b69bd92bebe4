/*
 * Robolectric tests of accounts that sign in with a certificate, driving the app's screens and
 * checking AccountsCore and the terminal's certificate list. keyedAccount() makes the keyed
 * account used by most tests. It signs in, answers the server's key request on KeysFragment and
 * returns to the main screen once status is 4. The export test, the file-import test and the
 * first-sign-in test share password() for password dialogs. The export and file-import tests also
 * share importer() and confirmImport(), which the import screen needs in that order: pick a file,
 * type its password, then confirm.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.accounts.fragments.CertificatesFragment;
import net.syronix.metatrader5.ui.accounts.fragments.KeysFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.StartApp;

import unnamed.CertificateInfo;

@RunWith(RobolectricTestRunner.class)
public class CertificatesTest extends AppTest {
    /**
     * The password typed for the new keys. certify() passes it to the certificate store, and
     * connect() saves it as the account's certificate password. The later tests read it back and
     * export and import with it.
     */
    private static final String KEYS_PASSWORD = "Cert-pass22";

    /**
     * Reads the terminal's certificates into a new list on every call, so a test sees the set as
     * it is after a delete or import.
     */
    private static List<CertificateInfo> certificates() {
        List<CertificateInfo> list = new java.util.ArrayList<>();
        Terminal.peekInstance().certificatesGet(list);
        return list;
    }

    /** The account that signs in with a key: the server asks for keys, the user sets their password. */
    private static Activity keyedAccount() {
        Activity activity = StartApp.launch();
        DemoLogin.logIn(activity, 7000300, "HarborMarkets-Live", "Keyed-pass1");
        // The server's key request (event 1010, sent while no public key is held) opens
        // KeysFragment, and the sign-in goes no further until keys are made.
        DemoLogin.await(() -> DemoLogin.screen(activity) instanceof KeysFragment);
        View form = DemoLogin.screen(activity).requireView();
        ((EditText) form.findViewById(R.id.password)).setText(KEYS_PASSWORD);
        ((EditText) form.findViewById(R.id.password_confirm)).setText(KEYS_PASSWORD);
        // Next makes the keys. The following connect lets certify() issue a certificate whose
        // serial is the login and raise the status to 4.
        form.findViewById(R.id.button_next).performClick();
        DemoLogin.await(() -> AccountsCore.status == 4);
        // the login screen stays under the keys screen
        activity.onBackPressed();
        DemoLogin.idle();
        return activity;
    }

    /**
     * Depth-first search for the first EditText in a view tree; it returns null when the tree
     * holds none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        // The instanceof test in the loop condition ends the loop at once for a leaf that is not a
        // ViewGroup.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Types the password into the last dialog's field and presses OK. */
    private static void password(String text) {
        field(DemoLogin.dialog().getWindow().getDecorView()).setText(text);
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Idling 100 ms runs work posted with a delay after OK, so the caller's checks of toasts
        // and dialogs see its outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theServersKeyRequestMakesKeysAndTheIssuedCertificateIsListed() {
        Activity activity = keyedAccount();
        assertEquals(7000300, AccountsCore.login);
        assertEquals(1, certificates().size());
        // The subject CN is the login, " - " and the account's name, as issue() builds it.
        assertEquals("7000300 - Keyed Trader", certificates().get(0).subjectCn);

        DemoLogin.menu(activity, R.id.menu_account_certificates);
        assertTrue(DemoLogin.screen(activity) instanceof CertificatesFragment);
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("7000300 - Keyed Trader"));
    }

    @Test
    public void aStoredCertificatePasswordServesWhenOnlyTheTradingPasswordIsTyped() {
        Activity activity = keyedAccount();
        // Clearing the saved trading password and dropping the connection makes the next sign-in
        // use only the typed password, while the saved certificate password stays.
        AccountsCore.stored(7000300, ServersBase.getInstance().getServerHash("HarborMarkets-Live")).password = null;
        AccountsCore.setStatus(0);
        DemoLogin.logIn(activity, 7000300, "HarborMarkets-Live", "Keyed-pass1");
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(4, AccountsCore.status);
        // the key is opened with the stored certificate password, not the field's placeholder
        assertEquals(KEYS_PASSWORD, AccountsCore.certPassword);
    }

    @Test
    public void aCertificateIsExportedDeletedAndImportedBack() throws Exception {
        Activity activity = keyedAccount();
        DemoLogin.menu(activity, R.id.menu_account_certificates);
        ListView list = activity.findViewById(R.id.certificates_list);

        // export: the item's first choice, a document to create, the certificate's password
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DemoLogin.dialogItem(0);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested title joins the login with "HarborMarkets", the part of the server name
        // before its dash.
        assertEquals("7000300_HarborMarkets.pfx", create.getStringExtra(Intent.EXTRA_TITLE));
        File file = File.createTempFile("export", ".pfx");
        // Answers the create-document request with a temporary file's URI, as a document picker
        // returns it.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DemoLogin.idle();
        password(KEYS_PASSWORD);
        // The test waits until bytes reach the file before loading it as PKCS12 with the same
        // password.
        DemoLogin.await(() -> file.length() > 0);
        KeyStore container = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            container.load(in, KEYS_PASSWORD.toCharArray());
        }
        // The entry is looked up by the certificate's name in the terminal, and serial 7000300 is
        // the login, as issue() sets it.
        assertEquals(java.math.BigInteger.valueOf(7000300),
                ((X509Certificate) container.getCertificate(certificates().get(0).name)).getSerialNumber());

        // delete: the second choice, confirmed; the account signs in with it, so it is disconnected
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DemoLogin.dialogItem(1);
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, certificates().size());
        // Deleting the certificate the connected account signs in with drops the status to 0.
        assertEquals(0, AccountsCore.status);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.certificates_empty_lis).getVisibility());

        // the exported file imports back with its password
        confirmImport(importer(activity, file), KEYS_PASSWORD, "7000300 - Keyed Trader");
        assertEquals("7000300 - Keyed Trader", certificates().get(0).subjectCn);
    }

    /** The certificates screen's import: the file picked opens the import screen. */
    private static Activity importer(Activity activity, File file) {
        DemoLogin.menu(activity, R.id.menu_certificates_import);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DemoLogin.idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities without running them, so the import screen is
        // built from the recorded intent.
        Activity importer = Robolectric.buildActivity(CertificateImportActivity.class, view).setup().get();
        DemoLogin.idle();
        return importer;
    }

    /** The file's password, the import confirmed, and the screen names the imported certificate. */
    private static void confirmImport(Activity importer, String password, String subject) {
        password(password);
        // The import confirmation appears only after the password opens the file, so the test
        // waits for its do_import text before pressing OK.
        DemoLogin.await(() -> StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains(importer.getString(R.string.do_import)));
        DemoLogin.dialogButton(DialogInterface.BUTTON_POSITIVE);
        String imported = importer.getString(R.string.certificate_imported, subject);
        DemoLogin.await(() -> StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains(imported));
        assertTrue(StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains(imported));
    }

    @Test
    public void aCertificateFileIsImportedFromTheCertificatesScreen() throws Exception {
        Activity activity = StartApp.launch();
        // the file the broker gave the trader for the account
        ServersBase.getInstance();
        // makeContainer() builds a PKCS12 container for 7000400 under "Cert-" plus the login, here
        // "Cert-7000400", kept as issued.containerPassword. Its bytes go to a temporary file.
        AccountsCore.TradeAccount issued = AccountsCore.find("HarborMarkets-Live").accounts.get(7000400L);
        AccountsCore.makeContainer(issued);
        File file = File.createTempFile("broker", ".pfx");
        Files.write(file.toPath(), issued.container);

        DemoLogin.menu(activity, R.id.menu_account_certificates);
        Activity importer = importer(activity, file);
        password("wrong-pass");
        DemoLogin.await(() -> ShadowToast.getLatestToast() != null);
        // A wrong password shows a toast, and the import screen stays open for another try.
        assertEquals(importer.getString(R.string.invalid_certificate_password), ShadowToast.getTextOfLatestToast());
        confirmImport(importer, issued.containerPassword, "7000400 - Issued Trader");
        assertEquals("7000400 - Issued Trader", certificates().get(0).subjectCn);
    }

    @Test
    public void aMissingCertificateIsReportedWhenTheAccountSignsIn() {
        Activity activity = keyedAccount();
        // Only the terminal's copy is deleted; the server still records the certificate as issued.
        // certify() therefore skips key making, certificateGet finds nothing, and the sign-in ends
        // with status 0.
        Terminal.peekInstance().certificatesDelete(certificates().get(0).name);
        DemoLogin.logIn(activity, 7000300, "HarborMarkets-Live", "Keyed-pass1");
        DemoLogin.await(() -> DemoLogin.dialog() != null && DemoLogin.dialog().isShowing()
                && StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains(activity.getString(R.string.invalid_certificate_message)));
        assertEquals(0, AccountsCore.status);
    }

    @Test
    public void theCertificateTheBrokerIssuedIsImportedWithItsPasswordAtTheFirstSignIn() {
        Activity activity = StartApp.launch();
        DemoLogin.logIn(activity, 7000400, "HarborMarkets-Live", "Issued-pass1");
        // For a broker-issued certificate the server sends its container at the first sign-in, and
        // its 1021 request opens the transfer password dialog.
        DemoLogin.await(() -> DemoLogin.dialog() != null
                && StartApp.texts(DemoLogin.dialog().getWindow().getDecorView()).contains(activity.getString(R.string.certificate_transfer_password)));
        // Clearing earlier toasts makes the wait below react only to the toast this wrong password
        // brings.
        ShadowToast.reset();
        password("Not-it1");
        DemoLogin.await(() -> ShadowToast.getLatestToast() != null);
        // connectWithContainer() compares the container's serial with the login; a wrong password
        // fails that check and sends event 7, shown as this toast.
        assertEquals(activity.getString(R.string.invalid_certificate_password), ShadowToast.getTextOfLatestToast());
        // "Cert-7000400" is the password makeContainer() set, so the container opens, is marked
        // delivered, and connect() runs again.
        password("Cert-7000400");
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(7000400, AccountsCore.login);
        assertEquals(1, certificates().size());
    }
}
