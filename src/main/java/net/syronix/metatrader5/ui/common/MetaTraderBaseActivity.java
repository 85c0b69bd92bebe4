/*
 * Ties the trading terminal's published events to the user interface: it subscribes listeners to
 * numeric Publisher topics and turns each event into a toast, a dialog, a navigation step or a
 * login attempt. Connection topics stay subscribed from onCreate to onDestroy. Prompt topics are
 * only subscribed between onResume and onPause, and onResume replays the current connection status
 * through handleConnectionState. Login requests from events and from the terminal's connect
 * callbacks all end in loginToServer, which picks the screen and container from the navigator's
 * current destination and the device type. startTerminal gates startup on the native terminal
 * loading and on the stored legacy version, and subclasses react through onConnecting,
 * onDisconnected, onConnectionChanged and onTerminalConfigured.
 */
package net.syronix.metatrader5.ui.common;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

import net.syronix.common.ui.BaseActivity;
import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.LoadErrorActivity;
import net.syronix.metatrader5.ui.OldClientActivity;
import net.syronix.metatrader5.ui.accounts.fragments.ChangePasswordFragment;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AccountDetailsPresenter;
import unnamed.ActivityHandler;
import unnamed.ActivityResultListener;
import unnamed.ChatRepository;
import unnamed.CustomActionMode;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.FontCache;
import unnamed.LocaleFormatter;
import unnamed.LoadError;
import unnamed.MarketRedirectDialog;
import unnamed.MessageDialog;
import unnamed.NavigationController2;
import unnamed.PeriodFormatter;
import unnamed.ReferralApi;
import unnamed.ResourcesLoadTask;
import unnamed.RiskWarningNavigator;
import unnamed.StartupTask;
import unnamed.UrlLauncher;

/**
 * Subclasses must implement onTerminalConfigured. The navigator is not assigned in this class, yet
 * every listener that navigates dereferences it, so it must be set before those events arrive.
 */
public abstract class MetaTraderBaseActivity extends BaseActivity implements Terminal.ConnectCallback {
   protected NavigationController2 navigator;
   /**
    * Forwards topic 1 events to handleConnectionState, with extra carried as the previous status.
    */
   protected final EventListener connectionStatusListener = (code, extra, data) -> this.onConnectionEvent(code, extra, data);
   /**
    * On topic 1005 the running version code is stored as the legacy version, so isLegacyClient
    * turns true from then on, and MarketRedirectDialog is then handed the app name.
    */
   protected final EventListener oldClientListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         MetaTraderBaseActivity.this.saveOldClientVersion();
         (new MarketRedirectDialog()).logEvent(MetaTraderBaseActivity.this.getString(R.string.mt5_app_name), MetaTraderBaseActivity.this);
      }
   };
   /**
    * Only records an analytics event; the user gets no feedback for topic 1036.
    */
   protected final EventListener connectFailedListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         Finteza.event("Connect Failed");
      }
   };
   /**
    * Code 0 gives the failed-authorisation toast and code 2 the wrong-certificate-password toast;
    * other codes show nothing. Whenever a terminal exists, the payload still goes on to
    * connectWithPayload, which may reopen the login screen for a retry.
    */
   protected final EventListener connectResultListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         Terminal terminal = Terminal.peekInstance();
         if (terminal == null) {
            Log.w(this.getClass().getSimpleName(), "Terminal instance is null.");
         } else {
            if (code != 0) {
               if (code == 2) {
                  Finteza.event("Connect Invalid");
                  Toast.makeText(MetaTraderBaseActivity.this, R.string.invalid_certificate_password, 0).show();
               }
            } else {
               Finteza.event("Connect Invalid");
               Toast.makeText(MetaTraderBaseActivity.this, R.string.auth_failed, 0).show();
            }

            MetaTraderBaseActivity.this.connectWithPayload(terminal, data);
         }
      }
   };
   /**
    * Topic 51 skips the result-code checks and goes straight to connectWithPayload.
    */
   protected final EventListener accountConnectListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         Terminal terminal = Terminal.peekInstance();
         if (terminal == null) {
            Log.w(this.getClass().getSimpleName(), "Terminal instance is null.");
         } else {
            MetaTraderBaseActivity.this.connectWithPayload(terminal, data);
         }
      }
   };
   /**
    * Returns the user to the login screen for the terminal's current login and server hash; the
    * toast appears only when extra is 2. Nothing happens when no terminal exists.
    */
   protected final EventListener otpInvalidListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         TerminalNetwork network = Terminal.peekInstance();
         if (network != null) {
            LoginFragment.navigateToLogin(MetaTraderBaseActivity.this.navigator, network.networkAccountLogin(), network.networkServerHash(), true, false);
            if (extra == 2) {
               Toast.makeText(MetaTraderBaseActivity.this, R.string.ret_auth_otp_invalid, 0).show();
            }
         }

      }
   };
   /**
    * Keeps the last dialog it built, so repeated topic 1017 events do not stack a second dialog
    * while the first is still added to the fragment manager.
    */
   protected final EventListener otpBindListener = new EventListener() {
      private MessageDialog otpDialog;

      @Override
      public void onEvent(int code, int extra, Object data) {
         MessageDialog dialog = this.otpDialog;
         if (dialog == null || !dialog.isAdded()) {
            dialog = new MessageDialog().setIcon(R.drawable.ic_otp, R.color.dialog_otp);
            this.otpDialog = dialog;
            // Code 0 reports a finished binding and puts the login into the message. Any other
            // code asks the user to bind, with one button that reconnects through
            // networkConnect(true) and one that opens the localized OTP help page.
            if (code == 0) {
               TerminalNetwork network = Terminal.peekInstance();
               // Returning here leaves the unshown dialog in otpDialog; because it is not added,
               // the next event builds a fresh one.
               if (network == null) {
                  return;
               }

               String format = MetaTraderBaseActivity.this.getString(R.string.otp_bind_success);
               dialog.setMessage(String.format(format, network.networkAccountLogin()) + "\n\n" + MetaTraderBaseActivity.this.getString(R.string.otp_first_bind)).setPositiveButton(MetaTraderBaseActivity.this.getString(R.string.ok), new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     otpDialog.dismiss();
                  }
               });
            } else {
               dialog.setMessage(MetaTraderBaseActivity.this.getString(R.string.otp_need_bind)).setPositiveButton(MetaTraderBaseActivity.this.getString(R.string.otp_bind), new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     TerminalNetwork network = Terminal.peekInstance();
                     if (network != null) {
                        network.networkConnect(true);
                     }

                     otpDialog.dismiss();
                  }
               }).setSecondaryButton(MetaTraderBaseActivity.this.getString(R.string.detail), new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     Resources resources = MetaTraderBaseActivity.this.getResources();
                     if (resources != null) {
                        Configuration configuration = resources.getConfiguration();
                        if (configuration != null) {
                           // The help page path carries the language code of the current
                           // configuration locale.
                           String url = "https://www.terminal-help.example/" + LocaleFormatter.getLanguageCode(configuration.locale) + "/mobile-trading/android/help/settings_accounts/otp";
                           MetaTraderBaseActivity.this.urlOpener.open(MetaTraderBaseActivity.this, url);
                        }
                     }
                  }
               });
            }

            this.otpDialog.show(MetaTraderBaseActivity.this.getSupportFragmentManager(), (String)null);
         }
      }
   };
   protected final EventListener changePasswordListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         MetaTraderBaseActivity.this.showChangePassword();
      }
   };
   /**
    * Shows an invalid-server dialog whose close button only dismisses it, then shuts the terminal
    * network down when a terminal exists.
    */
   protected final EventListener connectionFailedListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         (new AlertDialog.Builder(MetaTraderBaseActivity.this)).setTitle(R.string.connection_failed).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // the dialog closes itself
            }
         }).setMessage(R.string.invalid_server).create().show();
         TerminalNetwork network = Terminal.peekInstance();
         if (network != null) {
            network.networkShutdown();
         }

      }
   };
   protected final EventListener accountSelectedListener = (code, extra, data) -> showAccountDetails(code, extra, data);
   /**
    * Builds a Holo Light dialog for topic 1011, with an OK button and a more-info button that
    * opens the extended authorization help page in the current language.
    */
   protected final EventListener invalidCertificateListener = new EventListener(){
      @Override
      public void onEvent(int code, int extra, Object data) {
         ContextThemeWrapper themedContext = new ContextThemeWrapper(MetaTraderBaseActivity.this, android.R.style.Theme_Holo_Light);
         AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
         builder.setTitle(R.string.invalid_certificate);
         builder.setMessage(R.string.invalid_certificate_message);
         builder.setPositiveButton(R.string.ok, null);
         builder.setNeutralButton(R.string.more_info, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
               Resources resources = MetaTraderBaseActivity.this.getResources();
               Locale locale = null;
               Configuration configuration;
               if (resources == null) {
                  configuration = null;
               } else {
                  configuration = resources.getConfiguration();
               }

               // A null locale is passed when resources or their configuration are missing.
               String url = "https://www.terminal-help.example/" + LocaleFormatter.getLanguageCode(configuration != null ? configuration.locale : locale) + "/mobile-trading/android/help/settings_accounts/extended_authorization";
               MetaTraderBaseActivity.this.urlOpener.open(MetaTraderBaseActivity.this, url);
            }
         });
         AlertDialog dialog = builder.create();

         // If the activity's window token is no longer valid, show throws BadTokenException and
         // the dialog is dropped without error.
         try {
            dialog.show();
         } catch (WindowManager.BadTokenException e) {
         }

      }
   };
   /**
    * Opens the certificate keys screen in the main content area.
    */
   protected final EventListener certificateKeysListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         MetaTraderBaseActivity.this.navigator.navigate(R.id.content, R.id.nav_certificate_keys, null);
      }
   };
   /**
    * Topics 47 and 50 share MigrationListener and differ only in the migrate_mt5 flag passed to
    * the migration screen.
    */
   private final EventListener migrationListener = new MigrationListener(false);
   private final EventListener migrationMt5Listener = new MigrationListener(true);
   protected final EventListener certificateImportListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         MetaTraderBaseActivity.this.showCertificateImportDialog();
      }
   };
   /**
    * After the toast, the import dialog reopens so the password can be entered again.
    */
   protected final EventListener invalidCertificatePasswordListener = new EventListener() {
      @Override
      public void onEvent(int code, int extra, Object data) {
         Toast.makeText(MetaTraderBaseActivity.this, R.string.invalid_certificate_password, 0).show();
         MetaTraderBaseActivity.this.showCertificateImportDialog();
      }
   };
   /**
    * Collaborators not assigned in this class. lifecycleObservers, activityHandlers and
    * activityResultListeners are null-checked before use. startupTask, shutdownHelper, urlOpener
    * and refresher are dereferenced directly and must be set before onStart, onStop, the help
    * buttons or reloadAccounts run.
    */
   Set<DefaultLifecycleObserver> lifecycleObservers;
   Set<ActivityHandler> activityHandlers;
   StartupTask startupTask;
   ChatRepository shutdownHelper;
   UrlLauncher urlOpener;
   Set<ActivityResultListener> activityResultListeners;
   RiskWarningNavigator refresher;
   /**
    * Tracks the single live action mode; startActionMode replaces it and onStop finishes it.
    */
   protected ActionMode actionMode;

   private void onConnectionEvent(int status, int previousStatus, Object data) {
      this.handleConnectionState(status, previousStatus);
   }

   /**
    * Static, so it uses only the shared accounts base and terminal; the event arguments are
    * ignored.
    */
   private static void showAccountDetails(int code, int extra, Object data) {
      AccountRecord record = AccountsBase.getInstance().accountCurrent();
      (new AccountDetailsPresenter()).show(Terminal.peekInstance(), record);
   }

   /**
    * The key must be spelled exactly as isLegacyClient reads it.
    */
   private void saveOldClientVersion() {
      Settings.setInt("OldCLient", ExceptionHandler.getVersionCode());
   }

   /**
    * Acts only on Publisher.PublishExtra data; any other data is ignored without feedback. The
    * stamp is the login, and the payload is either a server name resolved through ServersBase or a
    * ready server hash. A String with no known hash, or a payload of any other type, gives the
    * auth-failed toast instead of a login screen.
    */
   private void connectWithPayload(Terminal terminal, Object data) {
      if (data instanceof Publisher.PublishExtra) {
         Publisher.PublishExtra extra = (Publisher.PublishExtra)data;
         long login = extra.getStamp();
         Object payload = extra.getPayload();
         if (payload instanceof String) {
            byte[] serverHash = ServersBase.getInstance().getServerHash((String)payload);
            if (serverHash != null) {
               this.loginToServer(login, terminal, serverHash);
            } else {
               Finteza.event("Connect Invalid");
               Toast.makeText(this, R.string.auth_failed, 0).show();
            }
         } else if (payload instanceof byte[]) {
            this.loginToServer(login, terminal, (byte[])payload);
         } else {
            Finteza.event("Connect Invalid");
            Toast.makeText(this, R.string.auth_failed, 0).show();
         }
      }

   }

   /**
    * Status 0 calls onDisconnected, statuses 1 to 3 call onConnecting, and status 4 saves the
    * session and may reload accounts; any other value reaches only onConnectionChanged. A move
    * from status 4 to a status of 0 to 3 invalidates the options menu so its items follow the new
    * state.
    */
   private void handleConnectionState(int status, int previousStatus) {
      if (status != 0) {
         if (status != 1 && status != 2 && status != 3) {
            if (status == 4) {
               Terminal terminal = Terminal.peekInstance();
               if (terminal != null) {
                  Terminal.UrlParams params = Terminal.getPendingParams();
                  // Pending URL parameters are applied only on a transition into status 4, so a
                  // repeated status 4 does not apply them twice. onTerminalConfigured runs only
                  // when the terminal accepts them.
                  if (params != null && previousStatus != 4 && terminal.handleUrlParams(params)) {
                     this.onTerminalConfigured(params);
                  }

                  // Stores the connected login and the encoded server hash under Main.LastAccount
                  // and Main.LastServer; skipped when the terminal has no server hash.
                  byte[] serverHash = terminal.networkServerHash();
                  if (serverHash != null) {
                     Settings.setLong("Main.LastAccount", terminal.networkAccountLogin());
                     Settings.setString("Main.LastServer", PeriodFormatter.encode(serverHash));
                  }
               }

               // Accounts reload only on a real change. For example, status 4 after status 2
               // reloads, but onResume replaying status 4 with previous 4 does not.
               if (status != previousStatus) {
                  this.reloadAccounts();
               }

               // Invalidated on every status 4 event, including the replay from onResume.
               this.invalidateOptionsMenu();
            }
         } else {
            if (previousStatus == 4) {
               this.invalidateOptionsMenu();
            }

            this.onConnecting();
         }
      } else {
         if (previousStatus == 4) {
            this.invalidateOptionsMenu();
         }

         this.onDisconnected();
      }

      this.onConnectionChanged(status);
   }

   /**
    * Asks for the certificate transfer password in a masked field of the numeric input class
    * (input type 2).
    */
   private void showCertificateImportDialog() {
      ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.AppTheme);
      AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
      builder.setTitle(R.string.certificate_import);
      builder.setMessage(R.string.certificate_transfer_password);
      final EditText passwordInput = new EditText(this);
      passwordInput.setInputType(2);
      passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      builder.setView(passwordInput);
      builder.setNegativeButton(R.string.cancel, null);
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, int which) {
            Editable text = passwordInput.getText();
            if (text != null) {
                final String password = text.toString();
                dialog.dismiss();
                (new Thread(new Runnable() {
                 @Override
                 public void run() {
                   TerminalCertificates certificates = Terminal.peekInstance();
                   if (certificates != null) {
                      AccountRecord record = AccountsBase.getInstance().accountCurrent();
                      if (record != null) {
                         certificates.accountHasPassword(record.hasPassword);
                      }

                      AccountsBase.getInstance().accountsConnect(password);
                   }
                 }
              })).start();
            }
         }
      });
      AlertDialog dialog = builder.create();

      try {
         dialog.show();
      } catch (WindowManager.BadTokenException e) {
      }

   }

   /**
    * Returns without navigating when the login screen is already current, or on a phone when the
    * OTP bind screen is current; on a tablet the OTP case goes on. A login of -1 opens the login
    * screen for the ServersBase record passed as label, in the dialog container on tablets and the
    * main content area on phones. Any other login goes through LoginFragment.navigateToLogin with
    * that login and hash.
    */
   private void loginToServer(long login, Terminal terminal, byte[] serverHash) {
      if (terminal == null) {
         return;
      }

      // Becomes 1 when the navigator's current destination is the OTP bind screen.
      int otpBindOpened = 0;
      if (this.navigator != null) {
         NavDestination entry = this.navigator.getCurrentEntry();
         if (entry != null && entry.getId() == R.id.nav_otp_bind) {
            otpBindOpened = 1;
         }
         // the login screen already open takes the retry (after a wrong password) itself
         if (entry != null && entry.getId() == R.id.nav_login) {
            return;
         }
      }

      // on phones the login screen is not opened over the OTP binding screen
      if (!DeviceUtils.isTablet() && otpBindOpened != 0) {
         return;
      }

      if (serverHash != null) {
         if (login != -1L) {
            LoginFragment.navigateToLogin(this.navigator, login, serverHash, false, true);
         } else {
            ServerRecord server = ServersBase.get(serverHash);
            Bundle args = new Bundle();
            args.putParcelable("label", server);
            int containerId;
            if (DeviceUtils.isTablet()) {
               containerId = R.id.content_dialog;
            } else {
               containerId = R.id.content;
            }

            this.navigator.navigate(containerId, R.id.nav_login, args);
         }
      } else {
         // Without a server hash, the terminal's current login and server hash are used instead.
         LoginFragment.navigateToLogin(this.navigator, terminal.networkAccountLogin(), terminal.networkServerHash(), false, false);
      }

   }

   /**
    * The version that the server has said is too old (event 1005) stays legacy until the app is
    * updated.
    */
   protected boolean isLegacyClient() {
      // With nothing stored, the default -1 stays below any real version code, so the app is not
      // legacy. For example, with 118 stored, version 118 or lower is legacy and version 120 is
      // not.
      return ExceptionHandler.getVersionCode() <= Settings.getInt("OldCLient", -1);
   }

   protected void onConnecting() {
   }

   protected void onConnectionChanged(int status) {
   }

   /**
    * Creates or reuses the terminal and registers this activity for its connect callbacks. A
    * missing native library surfaces as UnsatisfiedLinkError and becomes a null result, which
    * startTerminal treats as a load error.
    */
   protected Terminal initTerminal() {
      try {
         Terminal terminal = Terminal.getOrCreate(this);
         if (terminal != null) {
            terminal.connectWithCallback(this);
         }
         return terminal;
      } catch (UnsatisfiedLinkError e) {
         return null;
      }
   }

   protected void onDisconnected() {
   }

   protected abstract void onTerminalConfigured(Terminal.UrlParams params);

   protected void showChangePassword() {
      ChangePasswordFragment.navigateToChangePassword(this.navigator, true);
   }

   /**
    * Returns true only when the terminal started, no load error was recorded and the version is
    * not legacy; resources then load in a background task. On false, a replacement screen has been
    * started and this activity is already finishing.
    */
   protected boolean startTerminal() {
      if (this.initTerminal() != null && !LoadError.hasFailed()) {
         if (this.isLegacyClient()) {
            this.startActivity(new Intent(this, OldClientActivity.class));
            this.finish();
            return false;
         } else {
            (new ResourcesLoadTask(this.getResources())).execute(new Void[0]);
            return true;
         }
      } else {
         this.startActivity(new Intent(this, LoadErrorActivity.class));
         this.finish();
         // Flushes the journal so the failure is written out before the activity goes away.
         Journal.flush();
         return false;
      }
   }

   /**
    * Delegated to refresher, which must already be set.
    */
   protected void reloadAccounts() {
      this.refresher.navigateToRiskWarning();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      // Each listener is called in turn, and an exception from one is swallowed so the rest still
      // receive the result.
      Set<ActivityResultListener> listeners = this.activityResultListeners;
      if (listeners != null) {
         Iterator<ActivityResultListener> iterator = listeners.iterator();

         while(iterator.hasNext()) {
            ActivityResultListener listener = iterator.next();

            try {
               listener.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
            }
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Observers are added here and removed in onDestroy, so they follow this activity's whole
      // life.
      Set<DefaultLifecycleObserver> observers = this.lifecycleObservers;
      if (observers != null) {
         Iterator<DefaultLifecycleObserver> observerIterator = observers.iterator();

         while(observerIterator.hasNext()) {
            this.getLifecycle().addObserver(observerIterator.next());
         }
      }

      Set<ActivityHandler> handlers = this.activityHandlers;
      if (handlers != null) {
         Iterator<ActivityHandler> handlerIterator = handlers.iterator();

         while(handlerIterator.hasNext()) {
            // Handlers are attached here and again on each onStart.
            handlerIterator.next().attach(this);
         }
      }

      // On tablets the status bar takes the navigation bar background colour; a missing window, a
      // wrong state or a missing colour resource is ignored.
      if (DeviceUtils.isTablet()) {
         try {
            Window window = this.getWindow();
            Resources resources = this.getResources();
            window.setStatusBarColor(resources.getColor(R.color.nav_bar_background));
         } catch (NullPointerException | IllegalStateException | Resources.NotFoundException e) {
         }
      }

      // These connection topics stay subscribed for the activity's whole life, unlike the prompt
      // topics handled in onResume and onPause.
      Publisher.subscribe(1, this.connectionStatusListener);
      Publisher.subscribe(1001, this.connectResultListener);
      Publisher.subscribe(1002, this.connectionFailedListener);
      Publisher.subscribe(1036, this.connectFailedListener);
      Publisher.subscribe(51, this.accountConnectListener);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Set<DefaultLifecycleObserver> observers = this.lifecycleObservers;
      if (observers != null) {
         Iterator<DefaultLifecycleObserver> iterator = observers.iterator();

         while(iterator.hasNext()) {
            this.getLifecycle().removeObserver(iterator.next());
         }
      }

      Publisher.unsubscribe(2, this.accountSelectedListener);
      Publisher.unsubscribe(1, this.connectionStatusListener);
      Publisher.unsubscribe(1001, this.connectResultListener);
      Publisher.unsubscribe(1002, this.connectionFailedListener);
      Publisher.unsubscribe(1036, this.connectFailedListener);
      Publisher.unsubscribe(51, this.accountConnectListener);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The superclass sees a plain String copy of the condensed title without spans, and the
      // original CharSequence is restored afterwards.
      CharSequence titleCondensed = item.getTitleCondensed();
      item.setTitleCondensed(titleCondensed.toString());
      boolean handled = super.onOptionsItemSelected(item);
      item.setTitleCondensed(titleCondensed);
      return handled;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Prompt topics are dropped while paused, so no dialog or navigation starts on a screen that
      // is not in front; each line pairs with a subscribe in onResume.
      Publisher.unsubscribe(1005, this.oldClientListener);
      Publisher.unsubscribe(1016, this.otpInvalidListener);
      Publisher.unsubscribe(1011, this.invalidCertificateListener);
      Publisher.unsubscribe(1010, this.certificateKeysListener);
      Publisher.unsubscribe(47, this.migrationListener);
      Publisher.unsubscribe(50, this.migrationMt5Listener);
      Publisher.unsubscribe(8, this.changePasswordListener);
      Publisher.unsubscribe(1017, this.otpBindListener);
      Publisher.unsubscribe(1021, this.certificateImportListener);
      Publisher.unsubscribe(7, this.invalidCertificatePasswordListener);
      Journal.flush();
      System.runFinalization();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Topic numbers must match those in onPause, or a listener would stay registered while the
      // activity is paused.
      Publisher.subscribe(1005, this.oldClientListener);
      Publisher.subscribe(1016, this.otpInvalidListener);
      Publisher.subscribe(1011, this.invalidCertificateListener);
      Publisher.subscribe(1010, this.certificateKeysListener);
      Publisher.subscribe(47, this.migrationListener);
      Publisher.subscribe(50, this.migrationMt5Listener);
      Publisher.subscribe(8, this.changePasswordListener);
      Publisher.subscribe(1017, this.otpBindListener);
      Publisher.subscribe(1021, this.certificateImportListener);
      Publisher.subscribe(7, this.invalidCertificatePasswordListener);
      TerminalNetwork network = Terminal.peekInstance();
      if (network != null) {
         // Replays the current status with previous status 4. A resume at status 4 therefore never
         // re-applies URL parameters or reloads accounts, while a status of 0 to 3 invalidates the
         // menu and runs the matching callback.
         this.handleConnectionState(network.networkConnectionStatus(), 4);
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      Set<ActivityHandler> handlers = this.activityHandlers;
      if (handlers != null) {
         Iterator<ActivityHandler> iterator = handlers.iterator();

         while(iterator.hasNext()) {
            iterator.next().attach(this);
         }
      }

      // Runs on every start, so startupTask must be assigned before the first one.
      this.startupTask.run();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // On stop, downloads are reset and caches saved, the session-end task runs, any open action
      // mode is finished, a worker is woken and the terminal instance is released.
      this.shutdownHelper.resetDownloads();
      this.shutdownHelper.saveCaches();
      SessionEndTask.run();
      ActionMode mode = this.actionMode;
      if (mode != null) {
         mode.finish();
      }

      ReferralApi.wakeWorker();
      Terminal.releaseInstance(false);
   }

   @Override
   public void onLoginRequired(final Terminal terminal, final long login, final String serverName) {
      // Acts only for a positive login with both terminal and server name given, and posts the
      // work to the UI thread, where loginToServer navigates.
      if (login > 0L && terminal != null && serverName != null) {
         this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               byte[] serverHash = ServersBase.getInstance().getServerHash(serverName);
               if (serverHash != null) {
                  MetaTraderBaseActivity.this.loginToServer(login, terminal, serverHash);
               } else {
                  // An unknown server name is only written to the journal; the user sees nothing.
                  Journal.add("UrlScheme", "server not found");
               }
            }
         });
      }
   }

   @Override
   public void onNoAccount(Terminal terminal) {
      // Phones switch to the accounts screen, while tablets keep their current layout.
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (!DeviceUtils.isTablet()) {
               MetaTraderBaseActivity.this.navigator.navigate(R.id.content, R.id.nav_accounts, null);
            }

         }
      });
   }

   @Override
   public void setTitle(CharSequence title) {
      // Applies typeface 2 from FontCache across the whole title with an inclusive span (flag 33).
      // If the action bar rejects the styled text with IllegalArgumentException, the plain string
      // is used instead; a null title clears it.
      ActionBar actionBar = this.getActionBar();
      if (actionBar != null) {
         if (title == null) {
            actionBar.setTitle((CharSequence)null);
         } else {
            Typeface typeface = FontCache.getTypeface(2, this);
            SpannableString styledTitle = new SpannableString(title);
            styledTitle.setSpan(new CustomTypefaceSpan(typeface), 0, styledTitle.length(), 33);

            try {
               actionBar.setTitle(styledTitle);
            } catch (IllegalArgumentException e) {
               actionBar.setTitle(title.toString());
            }
         }

      }
   }

   @Override
   public ActionMode startActionMode(ActionMode.Callback callback) {
      // Only one action mode is kept, so any existing one is finished first. The subclass clears
      // the field inside finish, so onStop does not finish an already finished mode again.
      ActionMode mode = this.actionMode;
      if (mode != null) {
         mode.finish();
      }

      this.actionMode = new CustomActionMode(this, this.getSupportActionBar(), callback) {
         @Override
         public void finish() {
            MetaTraderBaseActivity.this.actionMode = null;
            super.finish();
         }
      };
      return this.actionMode;
   }

   @Override
   public void setTitle(int titleId) {
      // Resource titles go through the styled setTitle above.
      this.setTitle(this.getString(titleId));
   }

   /**
    * Opens the migration screen, popping any migration screen already on the back stack (popUpTo
    * inclusive) so repeated events leave one copy; tablets use the dialog container.
    */
   private class MigrationListener implements EventListener {
      private final boolean migrateMt5;

      public MigrationListener(boolean migrateMt5) {
         this.migrateMt5 = migrateMt5;
      }

      @Override
      public void onEvent(int code, int extra, Object data) {
         Bundle args = new Bundle();
         args.putBoolean("migrate_mt5", this.migrateMt5);
         NavOptions options = (new NavOptions.Builder()).setPopUpTo(R.id.nav_migration, true).build();
         int containerId;
         if (DeviceUtils.isTablet()) {
            containerId = R.id.content_dialog;
         } else {
            containerId = R.id.content;
         }

         MetaTraderBaseActivity.this.navigator.navigateWithOptions(containerId, R.id.nav_migration, args, options);
      }
   }

   /**
    * Sets a typeface, and optionally a text size, on the text it covers. The same changes are
    * applied for drawing and for measuring so the measured width matches what is drawn, and flag
    * 128 also turns on subpixel text positioning.
    */
   public static class CustomTypefaceSpan extends MetricAffectingSpan {
      private final Typeface TYPEFACE;
      private final int TEXT_SIZE;

      public CustomTypefaceSpan(Typeface typeface, int textSize) {
         this.TYPEFACE = typeface;
         this.TEXT_SIZE = textSize;
      }

      @Override
      public void updateDrawState(TextPaint paint) {
         int textSize = this.TEXT_SIZE;
         if (textSize >= 0) {
            paint.setTextSize(textSize);
         }

         paint.setTypeface(this.TYPEFACE);
         paint.setFlags(paint.getFlags() | 128);
      }

      @Override
      public void updateMeasureState(TextPaint paint) {
         int textSize = this.TEXT_SIZE;
         if (textSize >= 0) {
            paint.setTextSize(textSize);
         }

         paint.setTypeface(this.TYPEFACE);
         paint.setFlags(paint.getFlags() | 128);
      }

      // a negative size keeps the paint's text size
      public CustomTypefaceSpan(Typeface typeface) {
         this.TYPEFACE = typeface;
         this.TEXT_SIZE = -1;
      }
   }
}
