/*
 * Walks the user through migrating an MT4 account in two steps: an intro page, then a page taking
 * the current password and a new one typed twice. Text watchers on the three fields re-run the
 * validation that shows or hides the error labels and enables the single button. The first button
 * press only switches pages. The second encodes the current password, clears the fields, closes
 * the screen and hands the migration and reconnect to a background thread, which reports a failure
 * with a toast on the UI thread. The login shown as the subtitle is read from the terminal when
 * the view is created.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;

import net.syronix.common.ui.PasswordWidget;
import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.ui.common.ActionBarDialogFragment;
import net.syronix.metatrader5np.R;

import unnamed.LocaleCharsetEncoder;
import unnamed.LocaleFormatter;
import unnamed.DeviceUtils;
import unnamed.PeriodFormatter;
import unnamed.ReferralApi;

public class MigrationFragment extends ActionBarDialogFragment implements View.OnClickListener, TextWatcher {
  /**
   * Read from the "migrate_mt5" argument in onViewCreated and passed on to the accounts migration
   * call.
   */
  boolean migrateMt5 = false;
  /**
   * Filled from the terminal in onViewCreated, which runs before onStart. If it is still zero
   * there, onStart leaves the screen instead of showing a subtitle.
   */
  private long accountLogin = 0;
  /**
   * Page index: 0 shows the intro page and 1 shows the password page.
   */
  private int step = 0;

  /**
   * Does nothing when the view or the field is absent, so it is harmless before the layout exists
   * or after it is gone.
   */
  private void clearPasswordField(int id) {
    View v = getView();
    if (v == null) return;
    TextView f = v.findViewById(id);
    if (f == null) return;
    f.setText("");
  }

  @Override
  public void onStart() {
    super.onStart();
    resetMainActivity();
    setTitleRes(R.string.migrate_from_mt4);
    if (accountLogin != 0) {
      setSubtitle(String.valueOf(accountLogin));
      return;
    }

    handleBackPress();
  }

  @Override
  public void afterTextChanged(Editable s) {
    // One watcher is shared by all three password fields, so an edit to any of them re-validates
    // all of them.
    updateButtonState();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    migrateMt5 = getArguments().getBoolean("migrate_mt5", false);

    EditText currentPassword = v.findViewById(R.id.current_password);
    if (currentPassword != null) currentPassword.addTextChangedListener(this);

    EditText newPassword = v.findViewById(R.id.new_password);
    if (newPassword != null) newPassword.addTextChangedListener(this);

    EditText confirmPassword = v.findViewById(R.id.new_password_confirm);
    if (confirmPassword != null) confirmPassword.addTextChangedListener(this);

    View changePassword = v.findViewById(R.id.change_password_button);
    if (changePassword != null) changePassword.setOnClickListener(this);

    // When no terminal instance exists, accountLogin stays 0 and onStart backs out of the screen.
    TerminalNetwork network = Terminal.peekInstance();
    if (network != null) {
      accountLogin = network.networkAccountLogin();
    }

    RobotoTextView description = v.findViewById(R.id.password_description);
    if (description != null) {
      description.setText(getString(R.string.password_description, 8));
    }

    setStep(0);
  } // onViewCreated

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_migration, container, false);
  }

  /**
   * Returns "" rather than null for a missing view, field or text, so callers can use isEmpty and
   * equals without null checks.
   */
  private String getPasswordText(int field_id) {
    View v = getView();
    if (v == null) return "";
    EditText f = v.findViewById(field_id);
    if (f == null) return "";
    CharSequence text = f.getText();
    if (text == null) return "";
    return text.toString();
  } // getPasswordText

  private static void showInvalidPasswordToast(View view) {
    Toast.makeText(view.getContext(), R.string.invalid_current_password, Toast.LENGTH_SHORT).show();
  } // showInvalidPasswordToast

  /**
   * Runs on the "Migration" worker thread. Because of the short-circuit &&, the network connect is
   * tried only when the migration call succeeds, and it uses the new password. The outcome is
   * logged either way. A failure posts the toast through runOnUiThread because this method runs
   * off the UI thread.
   */
  private void migrateAccount(ByteBuffer pass, String accountPass, Terminal terminal, long account, byte[] server, Activity activity, View view) {
    AccountsBase accountsBase = AccountsBase.getInstance();
    boolean success = accountsBase.accountsMigration(pass, accountPass, migrateMt5);
    success = success && terminal.networkConnect(account, server, accountPass, null, true, null);

    ReferralApi.logSilentPair("migration", success ? "success" : "failed");
    if (!success) {
      activity.runOnUiThread(() -> showInvalidPasswordToast(view));
    }
  } // migrateAccount

  @Override
  public void onClick(View v) {
    final View view = getView();
    final Terminal terminal = Terminal.peekInstance();
    if (v == null) return;
    if (view == null || terminal == null) return;
    // On the intro page the button only advances to the password page.
    if (step == 0) {
      setStep(1);
      return;
    }

    // Both passwords are read before the fields are cleared below. The current password is encoded
    // for the current language and copied into a direct buffer for the migration call.
    final String newPassword = getPasswordText(R.id.new_password);
    String lastPassword = getPasswordText(R.id.current_password);
    byte[] encodedPass = (byte[]) new LocaleCharsetEncoder().encodeForLocale(LocaleFormatter.getLanguage(), lastPassword).array();
    ByteBuffer pass = ByteBuffer.allocateDirect(encodedPass.length);
    pass.put(encodedPass);
    Activity activity = getActivity();

    // The login and server hash are read here on the UI thread and captured by the worker lambda.
    final long account = terminal.networkAccountLogin();
    final byte[] server = terminal.networkServerHash();
    Thread thread = new Thread(() -> migrateAccount(pass, newPassword, terminal, account, server, activity, v));
    thread.setName("Migration");
    thread.start();

    // The fields are wiped right after the thread starts; the worker already holds its own copies
    // of the passwords.
    clearPasswordField(R.id.current_password);
    clearPasswordField(R.id.new_password);
    clearPasswordField(R.id.new_password_confirm);

    // The screen closes without waiting for the migration result: on a tablet it is dismissed,
    // otherwise handleBackPress leaves it.
    if (DeviceUtils.isTablet())
      dismiss();
    else
      handleBackPress();
  } // onClick

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Switching pages empties all password fields, so nothing typed carries over. Asking for the
   * page already shown does nothing.
   */
  private void setStep(int newStep) {
    View view = getView();
    if (view == null) return;
    if (step == newStep) return;
    clearPasswordField(R.id.current_password);
    clearPasswordField(R.id.new_password);
    clearPasswordField(R.id.new_password_confirm);

    step = newStep;
    View page_intro = view.findViewById(R.id.page_intro);
    View page_login = view.findViewById(R.id.page_login);
    if (page_intro != null) page_intro.setVisibility(newStep == 0 ? View.VISIBLE : View.GONE);
    if (page_login != null) page_login.setVisibility(newStep == 1 ? View.VISIBLE : View.GONE);
    updateButtonState();
  }

  /**
   * The error labels are recomputed from scratch on each call. Example: current "x" and new and
   * confirm both "Abc123" show the weak label (6 < 8) and no mismatch label, so the button is
   * disabled on the password page.
   */
  public void updateButtonState() {
    View view = getView();
    if (view == null) return;

    View button = view.findViewById(R.id.change_password_button);
    if (button == null) return;

    String currentPassword = getPasswordText(R.id.current_password);
    String newPassword = getPasswordText(R.id.new_password);
    String newPasswordConfirm = getPasswordText(R.id.new_password_confirm);

    PasswordWidget password_indicator = view.findViewById(R.id.password_indicator);
    if (password_indicator != null) {
      password_indicator.setPassword(newPassword.toString(), 8);
      password_indicator.invalidate();
    }

    boolean ok = true;
    View emptyError = view.findViewById(R.id.error_password_empty);
    if (TextUtils.isEmpty(currentPassword)) {
      ok = false;
      emptyError.setVisibility(View.VISIBLE);
    } else {
      emptyError.setVisibility(View.GONE);
    }

    // The same message tells of an empty new password; it stays while either field is empty.
    if (TextUtils.isEmpty(newPassword)) {
      ok = false;
      emptyError.setVisibility(View.VISIBLE);
    }

    View weakPasswordError = view.findViewById(R.id.error_password_weak);
    // A new password shorter than 8 characters fails here whatever isPasswordValid returns. The
    // same minimum of 8 goes to the strength indicator and the description text.
    if (!PeriodFormatter.isPasswordValid(newPassword) || newPassword.length() < 8) {
      ok = false;
      weakPasswordError.setVisibility(View.VISIBLE);
    } else {
      weakPasswordError.setVisibility(View.GONE);
    }

    View mismatchError = view.findViewById(R.id.error_password_match);
    if (!newPassword.toString().equals(newPasswordConfirm.toString())) {
      ok = false;
      mismatchError.setVisibility(View.VISIBLE);
    } else {
      mismatchError.setVisibility(View.GONE);
    }

    // On the intro page the button stays enabled whatever the fields hold, because there it only
    // moves to the next page.
    button.setEnabled(ok || step == 0);
  }
} // MigrationFragment
