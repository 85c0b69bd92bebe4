/*
 * Drives a drawer header that shows the current trading account. createHeader inflates the layout
 * and keeps only its inner connected view; setMode stores a mode number and refreshes only when it
 * changes. refresh reads the current account and server from the terminal singletons, then sets
 * the progress, server icon, login panels, texts and account marks from that data and the mode.
 * Until createHeader has stored a view, refresh does its lookups and returns without touching any
 * view. Subclasses supply onHeaderClick, which runs on each header click after the optional
 * tracking call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5np.R;

public abstract class AccountHeaderController {
   /**
    * Starts at -1 so the first setMode call with any of the modes used here (0 to 4) differs from
    * it and triggers a refresh.
    */
   private int currentMode = -1;
   private View headerView = null;

   /**
    * Sets the demo drawable for demo accounts, or the contest drawable for non-preliminary contest
    * accounts, and shows it only if lastAccess is positive. The read-only mark follows isInvestor.
    * A null account leaves both views as they were.
    */
   private void updateAccountMarks(AccountRecord account, ImageView accountMark, ImageView readonlyMark) {
      if (account == null)
         return;

      if (accountMark != null) {
         boolean showAccountMark;
         if (account.demo) {
            accountMark.setImageResource(R.drawable.ic_account_demo);
            showAccountMark = true;
         } else if (!account.preliminary && account.contest) {
            accountMark.setImageResource(R.drawable.ic_account_contest);
            showAccountMark = true;
         } else
            showAccountMark = false;

         // Example: a demo account with lastAccess 0 gets the demo drawable set, but the mark
         // stays GONE.
         showAccountMark = account.lastAccess > 0 && (showAccountMark);
         accountMark.setVisibility(showAccountMark ? View.VISIBLE : View.GONE);
      }

      if (readonlyMark != null) {
         readonlyMark.setVisibility(account.isInvestor() ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Updates drawer information on the account
    */
   public void refresh() {
      // The server comes from the account's serverHash when an account is current, otherwise from
      // the network's own server hash. Both stay null when there is no terminal instance.
      TerminalNetwork client = Terminal.peekInstance();
      AccountRecord currentAccount = null;
      if (client != null) {
         currentAccount = AccountsBase.getInstance().accountCurrent();
      }
      ServerRecord currentServer = null;
      if (client != null) {
         if (currentAccount != null) {
            currentServer = ServersBase.get(currentAccount.serverHash);
         } else {
            currentServer = ServersBase.get(client.networkServerHash());
         }
      }

      if (this.headerView == null)
         return;

      // A lookup yields null when the layout lacks that id, so each view below is null-checked
      // before use.
      ImageView ivServer = this.headerView.findViewById(R.id.server_icon);
      TextView tvName = this.headerView.findViewById(R.id.name);
      TextView tvServer = this.headerView.findViewById(R.id.company);
      View loginView = this.headerView.findViewById(R.id.login);
      View noLoginView = this.headerView.findViewById(R.id.message);
      View progress = this.headerView.findViewById(R.id.progress);
      ImageView accountMark = this.headerView.findViewById(R.id.account_mark);
      ImageView readonlyMark = this.headerView.findViewById(R.id.readonly_mark);
      // Mode 0 shows progress only while an account exists and then hides the server icon; with no
      // account it leaves the icon as it was. Mode 4 hides progress and shows the icon. Every
      // other mode shows progress and hides the icon.
      if (this.currentMode == 0) {
         if (currentAccount == null) {
            if (progress != null)
               progress.setVisibility(View.GONE);
         } else {
            if (progress != null)
               progress.setVisibility(View.VISIBLE);

            if (ivServer != null)
               ivServer.setVisibility(View.GONE);
         }
      } else if (this.currentMode == 4) {
         if (progress != null)
            progress.setVisibility(View.GONE);

         if (ivServer != null)
            ivServer.setVisibility(View.VISIBLE);
      } else {
         if (progress != null)
            progress.setVisibility(View.VISIBLE);

         if (ivServer != null)
            ivServer.setVisibility(View.GONE);
      }

      if (currentAccount != null) {
         // The login and no-login panels are switched only when both are found, so one is never
         // toggled without the other.
         if (loginView != null && noLoginView != null) {
            loginView.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
         }

         if (tvName != null)
            tvName.setText(currentAccount.name);
         if (tvServer != null)
            tvServer.setText(currentAccount.login + " - " + currentAccount.server);

         if (currentServer != null && ivServer != null)
            IconLoader.load(ivServer, currentServer.icon, false);
      } else {
         if (loginView != null && noLoginView != null) {
            loginView.setVisibility(View.GONE);
            noLoginView.setVisibility(View.VISIBLE);
         }
      }

      // Modes 0 to 2 hide only the account mark and leave the read-only mark alone. Modes 3 and 4
      // recompute both marks. Any other value touches neither.
      switch (this.currentMode) {
         case 0:
         case 1:
         case 2:
            if (accountMark != null)
               accountMark.setVisibility(View.GONE);
            break;

         case 3:
         case 4:
            this.updateAccountMarks(currentAccount, accountMark, readonlyMark);
            break;
      }
   }

   public View getHeaderView() {
      return headerView;
   }

   /**
    * Creates drawer header
    */
   public boolean createHeader(Context context, ViewGroup container) {
      // Returns false with headerView unchanged when context, container, resources or the inflater
      // service is missing.
      if (context == null || container == null)
         return false;

      Resources resources = context.getResources();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (resources == null || inflater == null)
         return false;

      // Inflated without attaching to container, and nothing here adds the inflated tree to it.
      // Only the drawer_connected child is kept.
      View headerContainer = inflater.inflate(R.layout.drawer_header, container, false);
      if (headerContainer != null)
         this.headerView = headerContainer.findViewById(R.id.drawer_connected);

      View.OnClickListener onHeaderClick = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Logs a "navigate"/"Drawer" pair unless tracking is disabled, then delegates to the
            // subclass hook.
            if (!DeviceUtils.isTrackingDisabled())
               ReferralApi.logSilentPair("navigate", "Drawer");
            AccountHeaderController.this.onHeaderClick();
         }
      };

      this.headerView.setOnClickListener(onHeaderClick);
      return true;
   }

   public abstract void onHeaderClick();

   /**
    * Changes drawer mode and updates its state
    */
   public void setMode(int newMode) {
      // Setting the same mode again does nothing. Call refresh directly to re-read account data
      // without a mode change.
      if (newMode != this.currentMode) {
         this.currentMode = newMode;
         this.refresh();
      }
   }
}
