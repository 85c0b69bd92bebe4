/*
 * Drives the mail screens reached from the drawer with the demo account's mailbox, whose seeded
 * messages the tests rely on: three threads, attachments and inline pictures. Small helpers tap
 * views, read the list's texts, open a thread and wait for its web body, and feed a file back
 * through the document picker. The tests then check the results through TerminalMail from
 * Terminal.peekInstance(), cache files, the intents started, toasts and permission requests, all
 * through Robolectric's shadows.
 */
package net.syronix.metatrader5.ui.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;

import unnamed.DrawerMenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends AppTest {
    /** Logged in with the demo account, the drawer's Mail row tapped. */
    static Activity openDrawerRow(int row) {
        // Logs in first, then finds the drawer row whose menuId matches by walking the adapter
        // from position 0; the position is passed as both position and id of the click.
        Activity activity = DemoLogin.start();
        ListView rows = activity.findViewById(R.id.left_drawer);
        int position = 0;
        while (((DrawerMenuAdapter.MenuItem2) rows.getAdapter().getItem(position)).menuId != row)
            position++;
        rows.performItemClick(null, position, position);
        DemoLogin.idle();
        return activity;
    }

    /** Taps a button of the toolbar (a menu item of the screen) or another view. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        DemoLogin.idle();
    }

    static void tapRow(Activity activity, int position) {
        // The row is tapped through its child view, so the position must be among the rows
        // currently laid out.
        ListView list = DemoLogin.screen(activity).requireView().findViewById(R.id.content_list);
        list.performItemClick(list.getChildAt(position), position, position);
        DemoLogin.idle();
    }

    static List<String> rows(Activity activity) {
        return StartApp.texts(DemoLogin.screen(activity).requireView().findViewById(R.id.content_list));
    }

    private static View view(Activity activity, int id) {
        return DemoLogin.screen(activity).requireView().findViewById(id);
    }

    /** Opens the thread at the position and waits for the body of its newest (last) message. */
    private static ViewGroup openThread(Activity activity, int position) {
        // Each message's body is a WebView that is added to its web_view_holder later; await polls
        // until the last row's holder has one that has loaded its data, and the array lets the
        // lambda hand that holder out.
        tapRow(activity, position);
        ListView list = (ListView) view(activity, R.id.content_list);
        ViewGroup[] holder = new ViewGroup[1];
        DemoLogin.await(() -> {
            holder[0] = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.web_view_holder);
            return holder[0].getChildCount() > 0 && shadowOf((WebView) holder[0].getChildAt(0)).getLastLoadDataWithBaseURL() != null;
        });
        return holder[0];
    }

    /** Picks the file in the document picker the attach button opens. */
    private static void attach(Activity activity, File file) {
        tap(activity, R.id.menu_mail_attach);
        // The attach button must have started ACTION_OPEN_DOCUMENT for a result; a file URI is
        // then returned as RESULT_OK, as the picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DemoLogin.idle();
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file is filled with the given number of zero bytes, so only its size matters to the
        // size checks.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static void write(Activity activity, String subject, String text) {
        ((EditText) view(activity, R.id.param_subject)).setText(subject);
        ((EditText) view(activity, R.id.param_text)).setText(text);
        DemoLogin.idle();
    }

    private static boolean enabled(Activity activity, int button) {
        // A toolbar item is a ViewGroup whose first child carries the enabled state.
        return ((ViewGroup) activity.findViewById(button)).getChildAt(0).isEnabled();
    }

    @Test
    public void aThreadOfTheMailboxShowsItsMessagesAndAttachmentsAndGoesWithItsLastMessage() throws Exception {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        assertTrue(DemoLogin.screen(activity) instanceof MailListFragment);
        // each thread by its newest message, the newest first
        assertEquals(Arrays.asList("Manager", "Your monthly statement", "12 Jan 2025",
                "Manager", "Re[2]: Trading hours over the holidays", "11 Jan 2025",
                "Trading Platform", "Welcome", "10 Jan 2025"), rows(activity));

        // Thread 0 is the newest, the monthly statement.
        ViewGroup holder = openThread(activity, 0);
        assertTrue(DemoLogin.screen(activity) instanceof MailFragment);
        // the MIME body as a page, its inline picture in the page's folder
        String page = shadowOf((WebView) holder.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        // The inline picture is referenced by its bare name "logo", and the file is written to
        // html/logo in the cache, the folder the page loads from.
        assertTrue(page.contains("<p>Your statement for December is attached.</p><img src=\"logo\">"));
        assertTrue(new File(activity.getCacheDir(), "html/logo").isFile());
        ViewGroup attachments = (ViewGroup) view(activity, R.id.attachments);
        // Each attachment shows its name and then its size in bytes.
        assertEquals(Arrays.asList("statement.txt", "42 B", "equity.png", "79 B"), StartApp.texts(attachments));

        // a tap opens an attachment in an application that shows its type
        ComponentName viewer = new ComponentName("net.example.viewer", "net.example.viewer.TextActivity");
        // A viewer for text/plain is registered so the tap finds an application; the PNG has none,
        // which the last test relies on.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(viewer, text);
        attachments.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        // The attachment is copied to attaches/ in the cache and offered as a content URI of that
        // file.
        assertEquals("content://net.syronix.metatrader5/cache/attaches/statement.txt", opened.getDataString());
        assertEquals("December statement: balance 10 000.00 USD\n",
                new String(Files.readAllBytes(new File(activity.getCacheDir(), "attaches/statement.txt").toPath()), StandardCharsets.UTF_8));

        // deleting the thread's only message closes it
        view(activity, R.id.title).performLongClick();
        // A long click on the title opens a dialog whose first item deletes the message; the
        // thread had one message, so its screen closes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof MailListFragment);
        assertEquals("Re[2]: Trading hours over the holidays", rows(activity).get(1));
        // One of the three threads is gone, leaving two.
        assertEquals(2, ((TerminalMail) Terminal.peekInstance()).mailViewTotal());
    }

    @Test
    public void aNewMessageGoesToTheChosenAddressWithItsAttachment() throws Exception {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        tap(activity, R.id.menu_mail_add);
        assertTrue(DemoLogin.screen(activity) instanceof SendMailFragment);
        Spinner to = (Spinner) view(activity, R.id.param_send_to);
        // Three addresses are offered, and index 1 is Dealer, as the sent message's recipient
        // shows.
        assertEquals(3, to.getCount());
        to.setSelection(1);
        write(activity, "Spread on gold", "Why is it <5> points?");
        attach(activity, file("prices.csv", 100));
        tap(activity, R.id.menu_mail_send);

        assertTrue(DemoLogin.screen(activity) instanceof MailListFragment);
        // The sent message becomes the newest row, with the demo account's name as sender.
        assertEquals(Arrays.asList("Demo Trader", "Spread on gold"), rows(activity).subList(0, 2));
        TerminalMail mail = Terminal.peekInstance();
        MailMessage sent = mail.mailViewGet(0);
        assertEquals("Dealer", sent.to);
        assertEquals(DemoLogin.LOGIN, sent.fromId);
        // Plain text is sent as HTML with its angle brackets escaped, inside a PRE block that
        // wraps long lines.
        assertEquals("<HTML><BODY><PRE style=\"white-space:pre-wrap;\">Why is it &lt;5&gt; points?</PRE></HTML></BODY>",
                mail.mailViewGetText(sent.id));
        List<MailAttachment> attachments = new ArrayList<>();
        mail.mailViewGetAttachments(sent.id, attachments);
        assertEquals("prices.csv", attachments.get(0).getShortName());
        assertEquals(100, attachments.get(0).getSize());
    }

    @Test
    public void theComposerTakesFiveAttachmentsOfAtMost8MBEach() throws Exception {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        tap(activity, R.id.menu_mail_add);
        ViewGroup attachments = (ViewGroup) view(activity, R.id.attachments);

        // A file one byte over MailAttachment.MAX_FILE_SIZE is refused with a toast and nothing is
        // added, while one of exactly that size is accepted.
        attach(activity, file("big.bin", MailAttachment.MAX_FILE_SIZE + 1));
        assertEquals(0, attachments.getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The attachment is larger than"));

        attach(activity, file("limit.bin", MailAttachment.MAX_FILE_SIZE));
        // Four more files make five, and at five the attach button is disabled.
        for (int i = 1; i < 5; i++)
            attach(activity, file(i + ".txt", 10));
        assertEquals(5, attachments.getChildCount());
        assertFalse(enabled(activity, R.id.menu_mail_attach));

        // a removed one makes room again
        attachments.getChildAt(0).findViewById(R.id.action).performClick();
        // Removing one through its action button drops the count to four and enables attaching
        // again.
        DemoLogin.idle();
        assertEquals(4, attachments.getChildCount());
        assertTrue(enabled(activity, R.id.menu_mail_attach));
    }

    @Test
    public void aReplyGoesToTheSenderAndCountsTheRepliesInItsSubject() {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        openThread(activity, 0);
        tap(activity, R.id.menu_mail_send);
        Spinner to = (Spinner) view(activity, R.id.param_send_to);
        // A reply is addressed to the thread's sender, and the address spinner is disabled.
        assertEquals("Manager", ((net.syronix.metatrader5.types.MailAddress) to.getSelectedItem()).name);
        assertFalse(to.isEnabled());
        // The first reply to a thread is "Re: "; once the reply is its newest message, the next
        // reply becomes "Re[1]: ", and "Re[2]: " becomes "Re[3]: ".
        assertEquals("Re: Your monthly statement", ((EditText) view(activity, R.id.param_subject)).getText().toString());
        ((EditText) view(activity, R.id.param_text)).setText("Thank you.");
        DemoLogin.idle();
        tap(activity, R.id.menu_mail_send);

        // back in the thread, whose newest message is the reply (to the manager)
        assertTrue(DemoLogin.screen(activity) instanceof MailFragment);
        // The reply left the app back on the thread, where send opens another reply.
        tap(activity, R.id.menu_mail_send);
        assertEquals("Manager", ((net.syronix.metatrader5.types.MailAddress) ((Spinner) view(activity, R.id.param_send_to)).getSelectedItem()).name);
        assertEquals("Re[1]: Your monthly statement", ((EditText) view(activity, R.id.param_subject)).getText().toString());

        // Two backs go from the composer to the thread, then from the thread to the list.
        tap(activity, R.id.actionbar_back);
        tap(activity, R.id.actionbar_back);
        openThread(activity, 1);
        tap(activity, R.id.menu_mail_send);
        assertEquals("Re[3]: Trading hours over the holidays", ((EditText) view(activity, R.id.param_subject)).getText().toString());
    }

    @Test
    public void theSendButtonDoesNothingWhileTheSubjectOrTheTextIsEmpty() {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        tap(activity, R.id.menu_mail_add);
        TerminalMail mail = Terminal.peekInstance();

        // An empty subject or an empty text each keep send disabled, and a tap neither leaves the
        // composer nor adds a message, so the total stays 3.
        for (String[] fields : new String[][] {{"Subject", ""}, {"", "Text"}}) {
            write(activity, fields[0], fields[1]);
            assertFalse(enabled(activity, R.id.menu_mail_send));
            tap(activity, R.id.menu_mail_send);
            assertTrue(DemoLogin.screen(activity) instanceof SendMailFragment);
            assertEquals(3, mail.mailViewTotal());
        }
        write(activity, "Subject", "Text");
        assertTrue(enabled(activity, R.id.menu_mail_send));
    }

    @Test
    public void anAttachmentIsSavedOnceStorageIsAllowedAndOneNoApplicationOpensIsSaidSo() {
        Activity activity = openDrawerRow(R.id.nav_mailbox);
        openThread(activity, 0);
        ViewGroup attachments = (ViewGroup) view(activity, R.id.attachments);

        // The action button first asks for WRITE_EXTERNAL_STORAGE; granting it and delivering the
        // result with the same request code lets the save go on to Downloads.
        attachments.getChildAt(0).findViewById(R.id.action).performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        DemoLogin.idle();
        assertEquals("Attachment statement.txt saved to Downloads", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "statement.txt").isFile());

        // No application was registered for the PNG, so the tap ends in a toast instead of a
        // started activity.
        attachments.getChildAt(1).performClick();
        assertEquals("No application to open .png files", ShadowToast.getTextOfLatestToast());
    }
}
