/*
 * Turns incoming links into terminal navigation. handleUri reads the window from the host, and
 * symbol and period from the path. It collects the login, password, server and symbols query
 * values, logs them with the password masked and passes them to Terminal. If Terminal accepts
 * them, dispatchRequest builds arguments and navigateTo picks a destination through the router.
 * "whitelabel" links go instead to handleWebLink, which records campaign data and favorite servers
 * and shows InjectionTarget. checkFirstRun decides once per install whether to show
 * InjectionTarget on startup.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.metatrader5.ui.NewOrderUseCase;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

public class UrlSchemeHandler extends MetaTrader5.TerminalHelper {
    private final NavigationController2 router;
    private final NewOrderUseCase newOrderUseCase;

    public UrlSchemeHandler(NavigationController2 router, NewOrderUseCase newOrderUseCase) {
        this.router = router;
        this.newOrderUseCase = newOrderUseCase;
    }

    /**
     * Check first start of application
     */
    public static void checkFirstRun(Activity activity) {
        // The flag defaults to true, so on a fresh install execution continues past this check.
        if (!Settings.getBoolean("Registration.FirstRun", true)) {
            return;
        }
        // Cleared before the remaining checks, so the logic below runs at most once even when it
        // returns early.
        Settings.putBoolean("Registration.FirstRun", false);
        // Skipped when a registration is already in progress or any account exists.
        if (AccountRegistration.getInstance().getRegistrationState() != AccountRegistration.RegistrationState.IDLE ||
                AccountsBase.getInstance().accountsTotal() != 0) {
            return;
        }

        Terminal.UrlParams params = Terminal.getPendingParams();
        // Shows the screen when nothing is pending, or when the pending params carry a login but
        // no server.
        if (params == null || (TextUtils.isEmpty(params.server) && params.login != -1)) {
            if (activity instanceof MainActivity) {
                InjectionTarget.show((MainActivity) activity);
            }
        }
    }

    /**
     * Handles a whitelabel link
     *
     * @param uri link
     */
    private boolean handleWebLink(Uri uri) {
        if (uri == null) {
            return false;
        }

        String campaign = uri.getQueryParameter("utm_campaign");
        String source = uri.getQueryParameter("utm_source");
        String affiliate = uri.getQueryParameter("utm_affiliate_site");
        String servers = uri.getQueryParameter("server");

        String applinkData = uri.getQueryParameter("al_applink_data");

        // Only the log line depends on which of source and servers are present; nothing is logged
        // when both are null.
        if (source != null && servers != null) {
            Journal.add("Terminal", "MetaTrader 5 was opened by '%1$s' with favorite servers: %2$s", source, servers);
        } else if (source != null) {
            Journal.add("Terminal", "MetaTrader 5 was opened by '%1$s'", source);
        } else if (servers != null) {
            Journal.add("Terminal", "MetaTrader 5 was opened with favorite servers: '%1$s'", servers);
        }

        if (servers != null) {
            // The server list is comma separated: "a,b" adds the two names "a" and "b".
            ServersBase.addFavoriteNames(servers.split(","));
        }

        // Called even when some of the three values are null.
        Terminal.trackPreferentialServer(source, campaign, affiliate);
        if (!TextUtils.isEmpty(applinkData)) {
            // Stored only when non-empty, so an earlier value survives a link without it.
            Settings.putString("Preferential.AlAppLinkData", applinkData);
        }

        // The loaded flag is set for any non-null whitelabel link, whichever parameters it
        // carried.
        Settings.putBoolean("Preferential.Loaded", true);

        router.show(new InjectionTarget());
        // Any non-null link counts as handled.
        return true;
    }

    /**
     * Navigate to working window
     *
     * @param params DeepLink params
     */
    public void dispatchRequest(final Terminal.UrlParams params) {
        Bundle args = new Bundle();
        // Only non-null values are put in the bundle, so a missing key means the link did not
        // supply it.
        if (params.symbols != null) {
            args.putString("symbols", params.symbols);
        }
        if (params.period != null) {
            args.putString("period", params.period);
        }

        // On tablets the "trade" window is opened first
        if (DeviceUtils.isTablet()) {
            // On a tablet this runs before the navigation below, so there are two navigations in a
            // row.
            navigateTo("trade", args);
        }

        // If trade and symbols are provided, open a new order window
        if ("trade".equals(params.window) && !TextUtils.isEmpty(params.symbols)) {
            // Mutates the caller's params. For example, window "trade" with symbols "EURUSD"
            // becomes "order", while "trade" with no symbols stays "trade".
            params.window = "order";
        }

        navigateTo(params.window, args);
    }

    /**
     * Handles a url-scheme link
     *
     * @param uri deeplink url
     */
    public boolean handleUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String window, symbol, period;
        List<String> segments = uri.getPathSegments();
        window = uri.getHost();
        // A null host is treated as empty and falls into the default case.
        switch (window != null ? window : "") {
            case "chart":
            case "trade":
                // For "trade/X/Y", the first path segment is the symbol and the second is the
                // period; missing segments give null.
                symbol = segments.size() > 0 ? segments.get(0) : null;
                period = segments.size() > 1 ? segments.get(1) : null;
                break;
            case "whitelabel":
                // Whitelabel links skip login handling and terminal params entirely.
                return handleWebLink(uri);
            default:
                symbol = period = null;
        }
        String symbols = uri.getQueryParameter("symbols");

        // Minus one marks "no login" here and in the logging check below.
        long login_id = -1;
        String login_val = uri.getQueryParameter("login");
        String passw_val = uri.getQueryParameter("password");
        String server_val = uri.getQueryParameter("server");

        try {
            // Long.valueOf throws for null or non-numeric text, so a missing or bad value such as
            // "abc" leaves -1.
            login_id = Long.valueOf(login_val);
        } catch (NumberFormatException | NullPointerException ignored) {
        }

        String msg = "starting through url-scheme";
        if (login_id != -1) {
            msg += ", login=" + login_val;
        }
        if (!TextUtils.isEmpty(passw_val)) {
            // Only the presence of a password is logged, never its value.
            msg += ", password=***";
        }
        // The server is always appended, so a missing one is logged as "server=null".
        msg += ", server=" + server_val;
        if (window != null) {
            msg += ", window=" + window;
        }
        if (symbol != null) {
            msg += ", symbol=" + symbol;
        }
        if (period != null) {
            msg += ", period=" + period;
        }
        if (symbols != null) {
            msg += ", symbols=" + symbols;
        }

        Journal.add("UrlScheme", msg);
        Terminal.UrlParams params = new Terminal.UrlParams(login_id, passw_val, server_val, window, symbol, period, symbols);
        // Navigation happens only when Terminal accepts the params; the link is reported as
        // handled either way.
        if (Terminal.applyUrlParams(params, true)) {
            dispatchRequest(params);
        }
        return true;
    }

    /**
     * Opens the given terminal window
     */
    protected void navigateTo(String window, Bundle args) {
        TerminalSelected terminal = Terminal.peekInstance();

        int id = R.id.content;
        // With no window or no terminal, the quotes screen opens in the main content area.
        if (window == null || terminal == null) {
            router.navigate(id, R.id.nav_quotes, args);
            return;
        }

        if (DeviceUtils.isTablet()) {
            // On a tablet the router is reset before the new destination is opened.
            router.reset();
        }

        switch (window) {
            case "chart":
                // On a tablet the chart opens in the right pane; otherwise it takes the main
                // content area.
                router.navigate(DeviceUtils.isTablet() ? R.id.content_right : id, R.id.nav_chart, args);
                break;
            case "order":
                // The symbol comes from the "symbols" argument set in dispatchRequest; with no
                // bundle it is null.
                String symbol = args == null ? null : args.getString("symbols");
                // If the symbol cannot be traded, the trade screen is shown instead of an order
                // form.
                if (!terminal.selectedIsTradable(symbol)) {
                    router.navigate(R.id.content, R.id.nav_trade, args);
                    break;
                }
                newOrderUseCase.openOrderForSymbol(symbol);
                break;
            case "trade":
                router.navigate(R.id.content, R.id.nav_trade, args);
                break;
            default:
                // Any unrecognized window name falls back to the quotes screen.
                router.navigate(R.id.content, R.id.nav_quotes, args);
        }
    }
}
