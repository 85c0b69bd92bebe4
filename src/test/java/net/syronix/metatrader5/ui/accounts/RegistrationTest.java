/*
 * Walks the broker registration flows through their fragments: demo registration with and without
 * code confirmation, form validation, a real-account path through preliminary, finance and
 * experience screens, and cancelling a pending allocation. AccountTypeTest.openBroker opens a
 * broker's registration choice; each test then fills the forms with DemoLogin.type, ticks the
 * agreements and presses the screen's next button, checking which fragment DemoLogin.screen
 * returns. The stub's answers are delayed by AccountsCore.ALLOCATION_DELAY on the looper clock, so
 * the tests advance the clock with idleFor to receive the allocated account. This class does not
 * extend AppTest; it resets the account and server bases and the native stub itself.
 */
package net.syronix.metatrader5.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AllocationResultFragment;
import net.syronix.metatrader5.ui.accounts.fragments.FinanceDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.PersonalDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.PreliminaryDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.RealExperienceFragment;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.AccountsCore;
import net.syronix.stubs.NativeCore;
import net.syronix.stubs.StartApp;

import unnamed.AccountRegistration;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void setUp() {
        // spinners tell of a selection as a device does: once, when it changes
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The bases are released and the native stub is reset before each test, so accounts from
        // an earlier test are not carried over.
        AccountsBase.release();
        ServersBase.release();
        NativeCore.reset();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from reaching later test classes in the same JVM;
        // StartApp.close ends the launched app.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        StartApp.close();
    }

    /** Ticks each agreement's box. */
    static void acceptAgreements(View form, int list) {
        // Each row of the agreements list is a group whose first child is clicked as its check
        // box.
        ViewGroup agreements = form.findViewById(list);
        for (int i = 0; i < agreements.getChildCount(); i++)
            ((ViewGroup) agreements.getChildAt(i)).getChildAt(0).performClick();
        // One idle after all the clicks lets the form re-evaluate its button state.
        DemoLogin.idle();
    }

    static void personalData(View form, String first, String last, String phone, String email) {
        // Each type call idles, so validation can run between fields.
        DemoLogin.type(form, R.id.first_name, first);
        DemoLogin.type(form, R.id.last_name, last);
        DemoLogin.type(form, R.id.phone, phone);
        DemoLogin.type(form, R.id.email, email);
    }

    @Test
    public void aDemoAccountIsOpenedShownAndLoggedInWithReady() {
        Activity activity = AccountTypeTest.openBroker("SyroNix");
        activity.findViewById(R.id.register_demo).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof PersonalDataFragment);

        View form = DemoLogin.screen(activity).requireView();
        personalData(form, "Anna", "Berg", "+44 20 7946 0000", "anna@mail.example");
        acceptAgreements(form, R.id.agreements_demo);
        // Allocation starts here: the result screen shows its progress row while the stub's answer
        // is still delayed.
        form.findViewById(R.id.alloc_demo).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof AllocationResultFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_row).getVisibility());

        // the server answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountsCore.ALLOCATION_DELAY));
        // The extra idle runs the work the answer posted.
        DemoLogin.idle();
        assertNotNull(AccountsCore.allocated);
        List<String> texts = StartApp.texts(activity.getWindow().getDecorView());
        // The result screen shows the new login, both passwords and the leverage, and all of them
        // are found among the window's texts.
        assertTrue(texts.contains(String.valueOf(AccountsCore.allocated.login)));
        assertTrue(texts.contains(AccountsCore.allocated.masterPassword));
        assertTrue(texts.contains(AccountsCore.allocated.investorPassword));
        assertTrue(texts.contains("1:100"));

        activity.findViewById(R.id.ready_button).performClick();
        // Ready logs in with the allocated account; since the login runs on workers, the test
        // waits for it.
        DemoLogin.await(() -> AccountsCore.status == 4);
        assertEquals(AccountsCore.allocated.login, AccountsCore.login);
        assertTrue(DemoLogin.screen(activity) instanceof AccountsFragment);
        // The stored name is the first and last name joined by one space.
        assertEquals("Anna Berg", AccountsBase.getInstance().accountCurrent().name);
    }

    @Test
    public void thePersonalDataChecksGiveTheirMessagesAndRegisterNothing() {
        Activity activity = AccountTypeTest.openBroker("SyroNix");
        activity.findViewById(R.id.register_demo).performClick();
        DemoLogin.idle();
        View form = DemoLogin.screen(activity).requireView();
        acceptAgreements(form, R.id.agreements_demo);
        // Each row holds a first name, a last name, a phone, an email and the expected toast, and
        // each row breaks one rule. For example, a one-letter first name gives name_to_short
        // formatted with 2, and a letter in the phone gives incorrect_phone_number.
        String[][] cases = {
                {"", "Berg", "+442079460000", "anna@mail.example", activity.getString(R.string.name_required)},
                {"A", "Berg", "+442079460000", "anna@mail.example", activity.getString(R.string.name_to_short, 2)},
                {"Ann4", "Berg", "+442079460000", "anna@mail.example", activity.getString(R.string.name_incorrect)},
                {"Anna", "B", "+442079460000", "anna@mail.example", activity.getString(R.string.surname_to_short, 2)},
                {"Anna", "Berg", "", "anna@mail.example", activity.getString(R.string.phone_required)},
                {"Anna", "Berg", "+4420", "anna@mail.example", activity.getString(R.string.phone_to_short)},
                {"Anna", "Berg", "+44 20 79x6 0000", "anna@mail.example", activity.getString(R.string.incorrect_phone_number)},
                {"Anna", "Berg", "+442079460000", "", activity.getString(R.string.email_required)},
                {"Anna", "Berg", "+442079460000", "anna@mail", activity.getString(R.string.incorrect_email_address)}};
        for (String[] entry : cases) {
            // The form is refilled for every row; the agreements were ticked once before the loop,
            // so only the data checks can fail.
            personalData(form, entry[0], entry[1], entry[2], entry[3]);
            form.findViewById(R.id.alloc_demo).performClick();
            DemoLogin.idle();
            assertEquals(entry[4], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(DemoLogin.screen(activity) instanceof PersonalDataFragment);
        // allocation staying null shows that no request reached the stub.
        assertEquals(null, AccountsCore.allocation);
    }

    @Test
    public void aGroupThatAsksForConfirmationTakesTheCodesSentToThePhoneAndTheEmail() {
        Activity activity = AccountTypeTest.openBroker("Harbor");
        activity.findViewById(R.id.register_demo).performClick();
        DemoLogin.idle();
        View form = DemoLogin.screen(activity).requireView();
        personalData(form, "Anna", "Berg", "+44 20 7946 0000", "anna@mail.example");
        acceptAgreements(form, R.id.agreements_demo);
        form.findViewById(R.id.alloc_demo).performClick();
        DemoLogin.idle();
        // This broker's group asks for confirmation, so the click shows the code block instead of
        // allocating.
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirmation_block).getVisibility());

        // A wrong phone code, one more than the stub's, keeps the personal data screen.
        DemoLogin.type(form, R.id.phone_confirmation, String.valueOf(AccountsCore.phoneCode + 1));
        assertTrue(DemoLogin.screen(activity) instanceof PersonalDataFragment);
        DemoLogin.type(form, R.id.phone_confirmation, String.valueOf(AccountsCore.phoneCode));
        // Once both codes match the stub's, allocation starts without any further click.
        DemoLogin.type(form, R.id.email_confirmation, String.valueOf(AccountsCore.emailCode));
        assertTrue(DemoLogin.screen(activity) instanceof AllocationResultFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountsCore.ALLOCATION_DELAY));
        DemoLogin.idle();
        assertEquals(3100001, AccountsCore.allocated.login);
    }

    /** Picks a document from a file, as the picker answers. */
    private static void attach(Activity activity, View form, int document) throws Exception {
        // Each document button opens a source dialog, and item 1 leads to the system picker.
        form.findViewById(document).performClick();
        DemoLogin.idle();
        DemoLogin.dialogItem(1);
        // The picker intent comes from Robolectric's record of started activities; receiveResult
        // then hands back a temporary three-byte .jpg as if the user had chosen it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File file = File.createTempFile("document", ".jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DemoLogin.idle();
    }

    @Test
    public void aRealAccountGoesThroughAddressFinancesAndExperienceAndSendsItsMail() throws Exception {
        Activity activity = AccountTypeTest.openBroker("Harbor");
        activity.findViewById(R.id.register_real).performClick();
        DemoLogin.idle();
        View form = DemoLogin.screen(activity).requireView();
        personalData(form, "Anna", "Berg", "+44 20 7946 0000", "anna@mail.example");
        // On the real path, alloc_next moves on to preliminary data instead of allocating, and no
        // agreements are ticked at this step.
        form.findViewById(R.id.alloc_next).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof PreliminaryDataFragment);

        form = DemoLogin.screen(activity).requireView();
        DemoLogin.type(form, R.id.city, "Sample Town");
        DemoLogin.type(form, R.id.address, "1 Sample Road");
        form.findViewById(R.id.detail_preliminary).performClick();
        DemoLogin.idle();
        // An address alone is not enough: without both documents the screen stays and
        // documents_required is shown.
        assertEquals(activity.getString(R.string.documents_required), ShadowToast.getTextOfLatestToast());
        attach(activity, form, R.id.passport);
        attach(activity, form, R.id.address_proof);
        form.findViewById(R.id.detail_preliminary).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof FinanceDataFragment);

        form = DemoLogin.screen(activity).requireView();
        for (int spinner : new int[] {R.id.employment_status, R.id.education_level, R.id.source_of_wealth})
            ((Spinner) form.findViewById(spinner)).setSelection(1);
        DemoLogin.type(form, R.id.annual_income, "40000");
        DemoLogin.type(form, R.id.net_worth, "90000");
        form.findViewById(R.id.experience_preliminary).performClick();
        DemoLogin.idle();
        // The deposit check's message is a literal rather than a resource, so it is compared as
        // plain text.
        assertEquals("Annual Deposit should be greater than 0", ShadowToast.getTextOfLatestToast());
        DemoLogin.type(form, R.id.annual_deposit, "5000");
        form.findViewById(R.id.experience_preliminary).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof RealExperienceFragment);

        form = DemoLogin.screen(activity).requireView();
        for (int spinner : new int[] {R.id.forex_experience, R.id.cfd_experience, R.id.futures_experience, R.id.stocks_experience})
            ((Spinner) form.findViewById(spinner)).setSelection(2);
        DemoLogin.idle();
        // With experience chosen but the agreements unticked, the final button stays disabled.
        assertFalse(form.findViewById(R.id.alloc_preliminary_full).isEnabled());
        acceptAgreements(form, R.id.agreements_preliminary_full);
        assertTrue(form.findViewById(R.id.alloc_preliminary_full).isEnabled());
        form.findViewById(R.id.alloc_preliminary_full).performClick();
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof AllocationResultFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountsCore.ALLOCATION_DELAY));
        DemoLogin.idle();
        assertEquals(7100001, AccountsCore.allocated.login);
        // The stub records the real account as preliminary, and the result row shows the opened
        // message.
        assertTrue(AccountsCore.find("HarborMarkets-Live").accounts.get(7100001L).preliminary);
        assertEquals("The account has been opened", ((TextView) activity.findViewById(R.id.error_row)).getText().toString());

        activity.findViewById(R.id.ready_button).performClick();
        // The wait covers both the connection and the mail sent after it; the mail body carries
        // the full name.
        DemoLogin.await(() -> AccountsCore.status == 4 && !AccountsCore.mails.isEmpty());
        assertEquals(7100001, AccountsCore.mails.get(0).login);
        assertTrue(AccountsCore.mails.get(0).body.contains("Name: Anna Berg"));
    }

    @Test
    public void cancelStopsTheAllocationTheServerIsWorkingOn() {
        Activity activity = AccountTypeTest.openBroker("SyroNix");
        activity.findViewById(R.id.register_demo).performClick();
        DemoLogin.idle();
        View form = DemoLogin.screen(activity).requireView();
        personalData(form, "Anna", "Berg", "+44 20 7946 0000", "anna@mail.example");
        acceptAgreements(form, R.id.agreements_demo);
        form.findViewById(R.id.alloc_demo).performClick();
        DemoLogin.idle();

        // Cancel is pressed while the stub's answer is still delayed.
        activity.findViewById(R.id.cancel_button).performClick();
        DemoLogin.idle();
        // The allocation is cleared at once; after the delay has passed nothing is allocated,
        // registration is back to IDLE and the result screen has closed.
        assertEquals(null, AccountsCore.allocation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AccountsCore.ALLOCATION_DELAY));
        assertEquals(null, AccountsCore.allocated);
        assertEquals(AccountRegistration.RegistrationState.IDLE, AccountRegistration.getInstance().getRegistrationState());
        assertFalse(DemoLogin.screen(activity) instanceof AllocationResultFragment);
    }
}
