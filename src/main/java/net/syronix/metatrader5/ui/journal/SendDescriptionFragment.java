package net.syronix.metatrader5.ui.journal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Journal;

import unnamed.MenuIconProvider;
import unnamed.PathUtils;
import unnamed.ToolbarHelper;

/**
 * Send description fragment
 */
public class SendDescriptionFragment extends BaseToolbarFragment {
    private Toolbar  toolbar;
    private String   hint;
    private String   logPath;
    private int      minWidth = -1;
    private boolean  sendEnabled;
    private EditText problemText;

    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            return onOptionsItemSelected(menuItem);
        }

        @Override
        public void onCreateMenu(final Menu menu,final  MenuInflater menuInflater) {
            addMenuItems(menu, menuInflater);
        }
    };

    /**
     * Attach log file to the email
     * @param intent - email intent
     * @param activity - parent activity
     */
    private void attachLogFile(Intent intent, Activity activity) {
        if (logPath == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Attach log file without FileProvider
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(logPath)));
            return;
        }

        // Use content provider to share the log file
        String cachePath = PathUtils.getRootPath().toString();
        String filePath = logPath;

        // A log under the root path keeps its relative path inside the activity cache directory.
        // For example, root "/r/" and log "/r/logs/a.log" become cacheDir + "/logs/a.log". Any
        // other log is copied under its file name into the activity cache directory.
        if (logPath.startsWith(cachePath)) {
            // Map the path into the activity cache directory
            filePath = activity.getCacheDir().getAbsolutePath() + "/" + logPath.substring(cachePath.length());
        } else {
            filePath = activity.getCacheDir().getAbsolutePath() + "/" + new File(logPath).getName();
        }

        File cacheFile = new File(filePath);
        try {
            //noinspection ResultOfMethodCallIgnored
            cacheFile.mkdirs();
            //noinspection ResultOfMethodCallIgnored
            cacheFile.delete();

            try (FileOutputStream outputStream = new FileOutputStream(cacheFile);
                 FileInputStream  inputStream = new FileInputStream(logPath)) {
                byte[] buffer = new byte[1024];

                int len;
                // read returns -1 at end of file, which ends the loop. Each pass copies at most
                // 1024 bytes.
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            }

        } catch (IOException ignored) {
            // Copying failed. Send without the attachment
            return;
        }

        // Attach the copied file to an email
        final Uri uri = FileProvider.getUriForFile(activity, "net.syronix.metatrader5", cacheFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
    }

    /**
     * Compose the problem description with account and device information
     * and send it by email
     * @return true if the chooser has been started
     */
    private boolean sendEmail() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (problemText == null) {
            return false;
        }

        Resources resources = activity.getResources();
        TerminalNetwork network = Terminal.peekInstance();
        String uid = AccountsBase.getGcmUid();
        AccountRecord account = AccountsBase.getInstance().accountCurrent();
        String title = "Feedback from MetaTrader 5 Android " + network.networkAccountLogin() + "-" + network.networkServerName();

        // Description
        StringBuilder description = new StringBuilder(resources.getString(R.string.problem_description));
        description
                .append(":\n\n\n");
        // The heading is always present. Typed text is added only when the field is not empty.
        if (!TextUtils.isEmpty(problemText.getText())) {
            description
                    .append(problemText.getText())
                    .append("\n\n");
        }

        // Account and device details are written only while a current account exists. The MQ ID
        // line also needs a non-null uid.
        if (account != null) {
            // Account and device info
            description
                    .append(account.name)
                    .append(",\n")
                    .append(network.networkAccountLogin())
                    .append(", ")
                    .append(network.networkServerName());
            if (uid != null) {
                description
                        .append(",\n")
                        .append("MQ ID: ")
                        .append(uid);
            }
            description
                    .append(",\n")
                    .append("MetaTrader 5")
                    .append(" build ")
                    .append(ExceptionHandler.getVersionCode())
                    .append(",\n")
                    .append(Build.BRAND).append(" ")
                    .append(Build.DEVICE).append(" (")
                    .append(Build.DISPLAY).append(") ")
                    .append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.CODENAME).append(")").append(" ")
                    .append(Build.VERSION.SDK_INT).append("SDK");
        }

        // Prepare the Intent
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, title );
        intent.putExtra(Intent.EXTRA_TEXT,    description.toString());

        // Flush the log file
        Journal.flush();

        // Attache the log file
        attachLogFile(intent, activity);

        // Start the email activity
        try {
            // NEW_DOCUMENT together with MULTIPLE_TASK opens the mail app in a task of its own.
            // NO_HISTORY drops it from the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            String title1;
            try {
                // If the title lookup fails, the chooser gets an empty title instead of the send
                // being abandoned.
                title1 = getString(R.string.problem_description);
            } catch (Resources.NotFoundException | NullPointerException | IllegalStateException ignored) {
                title1 = "";
            }

            final Intent i = Intent.createChooser(intent, title1 == null ? "" : title1);
            // The grants sit on the chooser intent so the chosen app can read the content URI put
            // in EXTRA_STREAM.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(i);
            // The fragment closes only after the chooser has started. Returning true marks the
            // menu item as handled.
            backHandler.back(this);
            updateOptionsMenu();
            return true;
        }
        catch (ActivityNotFoundException e) {
            // Failed to start the email activity
            Journal.add("Android", "Don't have email account");
            return false;
        }
    }

    /**
     * Set up the title and register the toolbar menu provider
     */
    @Override
    public void onStart() {
        super.onStart();

        resetMainActivity();
        setTitleRes(R.string.problem_description);

        if (toolbar != null) {
            toolbar.addMenuProvider(menuProvider);
        }
    }

    /**
     * Unregister the toolbar menu provider
     */
    @Override
    public void onStop() {
        super.onStop();

        if (toolbar != null) {
            toolbar.removeMenuProvider(menuProvider);
        }
    }

    /**
     * Called when the view has been created.
     * @param view - the view
     * @param savedInstanceState - activity saved state if any
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Read parameters
        Bundle args = getArguments();
        // Arguments override values given through the setters. A missing key keeps the current
        // value.
        if (args != null) {

            if (args.containsKey("HINT"))     {
                setHint(args.getString("HINT"));
            }

            if (args.containsKey("MIN_WIDTH")) {
                setMinWidth(args.getInt("MIN_WIDTH"));
            }

            if (args.containsKey("LOG_PATH")) {
                setLogPath(args.getString("LOG_PATH"));
            }
        }

        //
        // Initialize the view
        //
        problemText = view.findViewById(R.id.problem_description);
        // Without the edit field, the toolbar lookup is skipped too. The toolbar then stays null
        // and the menu provider is never registered.
        if (problemText == null) {
            return;
        }

        if (hint != null) {
            problemText.setHint(hint);
        }

        // -1 means no minimum: no watcher is added and the send item keeps its default enabled
        // state. With a minimum, sendEnabled starts false. For minWidth 10 the item is enabled
        // once the tenth character is typed.
        if (minWidth != -1) {
            problemText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    sendEnabled = problemText.getText().length() >= minWidth;
                    updateOptionsMenu();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // The menu provider is registered and unregistered only when a toolbar is found here.
        toolbar = ToolbarHelper.findToolbar(this);
    }

    /**
     * Update options menu
     * @return the result of the base implementation
     */
    @Override
    protected boolean updateOptionsMenu() {

        if (toolbar != null) {
            toolbar.invalidateMenu();
        }

        return super.updateOptionsMenu();
    }
    /**
     * Add menu items
     * @param menu - the menu
     * @param menuInflater - menu inflater
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater menuInflater) {
        MenuItem mi = menu.add(Menu.NONE, R.id.description_done, Menu.NONE, R.string.button_done);
        MenuIconProvider provider = new MenuIconProvider(getContext());
        mi.setIcon(provider.getIcon(R.drawable.ic_send_mail));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Enabled state is applied only when a minimum length is in force, matching the watcher
        // above.
        if (minWidth != -1) {
            mi.setEnabled(sendEnabled);
        }

        super.addMenuItems(menu, menuInflater);
    }

    /**
     * Set fragment hint
     * @param hint - the text
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Set attachment log file
     * @param path - the file path
     */
    public void setLogPath(String path) {
        this.logPath = path;
    }

    /**
     * Set the minimal description length
     * @param minWidth - width
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Inflate the fragment layout
     * @param inflater - the layout inflater
     * @param container - the parent view
     * @param savedInstanceState - saved state if any
     *
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_description, container, false);
    }

    /**
     * Called when the menu item has been selected
     * @param menuItem - the menu item
     * @return true when the item has been processed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.description_done) {
            return sendEmail();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
