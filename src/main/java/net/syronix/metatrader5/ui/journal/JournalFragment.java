/*
 * Shows the journal lines in a list each time the screen resumes. Its one menu item flushes the
 * log, runs a zip job on it and then opens the report screen. The job's state is observed before
 * the request is enqueued, and only a finished state leads to navigation: succeeded, failed or
 * cancelled. On success the zipped path is passed; otherwise the plain log path is.
 */
package net.syronix.metatrader5.ui.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.ZipFileWorker;

import unnamed.MenuIconProvider;

/**
 * The journal (nav_journal): the terminal's journal lines, newest last. Its menu sends a report
 * (SendDescriptionFragment) with the day's log attached, zipped first by ZipFileWorker, which
 * replaces the log with its archive; if zipping fails, the log is attached as it is.
 */
public class JournalFragment extends BaseToolbarFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journal, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        navigateHome();
        setTitleRes(R.string.menu_journal);

        final ListView list = getView().findViewById(R.id.list);
        // The adapter is rebuilt from Journal.getLines() on every resume, so lines written while
        // the screen was away show when it returns.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, Journal.getLines()));
        // Selecting the last index scrolls the list so the newest line is visible.
        list.setSelection(list.getCount() - 1);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.journal_report, Menu.NONE, R.string.report)
                .setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_send_mail))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.journal_report)
            return super.onOptionsItemSelected(item);
        // The journal is flushed before its path is taken, so the worker reads the file after the
        // flush.
        Journal.flush();
        final String log = Journal.getLogPath();
        final OneTimeWorkRequest zip = new OneTimeWorkRequest.Builder(ZipFileWorker.class)
                .setInputData(new Data.Builder().putString("FILE_PATH", log).build()).build();
        final WorkManager workManager = WorkManager.getInstance(requireContext());
        // Observing by the request's id before enqueueing means no state change is missed. The
        // observer is tied to the view's lifecycle, so it is dropped once the view is destroyed.
        workManager.getWorkInfoByIdLiveData(zip.getId()).observe(getViewLifecycleOwner(), info -> {
            if (info == null || !info.getState().isFinished())
                return;
            final Bundle args = new Bundle();
            // The worker returns its result under the same "FILE_PATH" key it was given. A failed
            // or cancelled job falls back to the unzipped log.
            args.putString("LOG_PATH", info.getState() == WorkInfo.State.SUCCEEDED ? info.getOutputData().getString("FILE_PATH") : log);
            NavHostFragment.findNavController(this).navigate(R.id.nav_send_description, args);
        });
        workManager.enqueue(zip);
        return true;
    }
}
