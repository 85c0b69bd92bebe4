/*
 * Checks the journal screen and its problem report. A line is added to the journal, shown last in
 * the list, then the report screen takes a description, and Done starts a chooser around a send
 * intent. That intent carries the description and the demo login in its text, and a content URI to
 * the zipped log in the app's cache. WorkManager is set up for tests before each test and the
 * app's screens are followed through AppScreens.
 */
package net.syronix.metatrader5.ui.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.settings.AppScreens;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

@RunWith(RobolectricTestRunner.class)
public class JournalFragmentTest extends AppTest {
    @Before
    public void setUp() {
        AppScreens.follow();
        // The test WorkManager is initialised for the application before any screen opens, so work
        // the app enqueues runs against it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theJournalShowsItsLinesAndSendsAReportWithTheLogZippedAndAttached() throws Exception {
        Activity window = DemoLogin.start();
        Journal.add("Test", "the line to report");
        JournalFragment journal = AppScreens.open(R.id.nav_journal, JournalFragment.class);
        ListView lines = journal.requireView().findViewById(R.id.list);
        // The newest line is last in the list and ends with the tag and text joined by a tab.
        assertTrue(lines.getAdapter().getItem(lines.getCount() - 1).toString().endsWith("Test\tthe line to report"));

        window.findViewById(R.id.journal_report).performClick();
        DemoLogin.idle();
        SendDescriptionFragment report = (SendDescriptionFragment) DemoLogin.screen(window);
        ((EditText) report.requireView().findViewById(R.id.problem_description)).setText("Charts freeze");
        window.findViewById(R.id.description_done).performClick();
        DemoLogin.idle();

        // The report is sent through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent
        // checked below.
        Intent chooser = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Charts freeze"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(DemoLogin.LOGIN)));
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        // The log goes out as a content URI under the net.syronix.metatrader5 authority, whose
        // path cache/logs/<log name>.zip points to the zip written in the cache directory.
        assertEquals("net.syronix.metatrader5", log.getAuthority());
        String name = new File(Journal.getLogPath()).getName();
        assertEquals("/cache/logs/" + name + ".zip", log.getPath());
        // The zip's first entry has the log file's own name and holds the journal line added
        // above.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(window.getCacheDir(), "logs/" + name + ".zip")))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals(name, entry.getName());
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("the line to report"));
        }
        // Once the report is sent, the app is back on the journal screen.
        assertTrue(DemoLogin.screen(window) instanceof JournalFragment);
    }
}
