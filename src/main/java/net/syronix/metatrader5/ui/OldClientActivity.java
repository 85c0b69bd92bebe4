/*
 * On creation it only logs an event through MarketRedirectDialog with the app name. Every terminal
 * and UI hook it overrides does nothing, and it reports null for the toolbar and the content view.
 */
package net.syronix.metatrader5.ui;

import android.os.Bundle;
import android.view.View;

import net.syronix.common.ui.Toolbar;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader5np.R;

import unnamed.MarketRedirectDialog;

public class OldClientActivity extends MetaTraderBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketRedirectDialog helper = new MarketRedirectDialog();
        helper.logEvent(getString(R.string.mt5_app_name), this);
    }

    @Override
    protected void onTerminalConfigured(Terminal.UrlParams params) {

    }

    @Override
    public void refreshTitle() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void refreshMenu() {

    }

    @Override
    public Toolbar getToolbar() {
        // Null toolbar and content view mean this activity supplies no views of its own.
        return null;
    }

    @Override
    public View getContentView() {
        return null;
    }
}
