/*
 * Keeps one process-wide terminal alive by reference count, and turns incoming link parameters
 * into logins, symbol selections and chart changes. getOrCreate and releaseInstance share
 * instanceLock, refCount and a main-thread handler: the last release saves caches and posts a
 * shutdown, and a later getOrCreate cancels that shutdown. restoreBases and shutdownBases open and
 * close the per-account bases in a fixed order under basesLock, and deleteAccountCaches removes
 * the same files under that lock. Link parameters wait in pendingParams until handleUrlParams
 * consumes them, either at once through applyUrlParams or later through connectWithCallback.
 * Attribution values from links or cookies are stored in settings and passed to the Finteza
 * session.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.LocaleFormatter;
import unnamed.PathUtils;
import unnamed.ReferralApi;
import unnamed.TimeFrameFormatter;

public final class Terminal extends TerminalBooks {
    /**
     * Guards instance, refCount and the posting or removal of shutdownTask.
     */
    private static final Object instanceLock = new Object();
    /**
     * Held by restore, shutdown and cache deletion, so deleting an account's files can't overlap
     * opening or closing its bases.
     */
    private static final Object basesLock = new Object();
    private static Terminal instance;
    /**
     * Number of getOrCreate callers not yet released; shutdown is scheduled when it falls to zero.
     */
    private static int refCount;
    /**
     * Created by the first constructor on the main looper, so shutdownTask runs on the main
     * thread.
     */
    private static Handler mainHandler;
    private static final Runnable shutdownTask = new ShutdownTask();
    /**
     * Link parameters not yet applied; only a handleUrlParams call that reaches its end sets this
     * back to null.
     */
    private static UrlParams pendingParams = null;

    /**
     * Uses the first two characters as a country code and compares them, ignoring case, with every
     * available locale's country. On each match it stores the code as given, the English country
     * name under "Status" and the current time. Several locales can share one country, so the
     * writes repeat and the last match wins. Null input, or input shorter than two characters,
     * changes nothing.
     */
    public static void detectCountry(String code) {
        if (!TextUtils.isEmpty(code) && code.length() >= 2) {
            String country = code.substring(0, 2);
            for (Locale locale : Locale.getAvailableLocales()) {
                if (country.compareToIgnoreCase(locale.getCountry()) == 0) {
                    Settings.setString("Country.Code", country);
                    Settings.setString("Status", locale.getDisplayCountry(Locale.ENGLISH));
                    Settings.setLong("Status.RequestTIme", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Stores params as pending even when apply is false. Returns false when apply is false or no
     * instance exists, which leaves the params for connectWithCallback; otherwise it returns the
     * result of handleUrlParams.
     */
    public static boolean applyUrlParams(UrlParams params, boolean apply) {
        pendingParams = params;
        if (!apply) return false;
        Terminal terminal = peekInstance();
        if (terminal == null) return false;
        return terminal.handleUrlParams(params);
    }

    /**
     * Passes fromUrl=false, so this only writes when no source or campaign is stored yet.
     */
    public static void trackPreferentialSource(String cookieMediaSource, String cookieCampaign) {
        trackPreferential(cookieMediaSource, cookieCampaign, null, false);
    }

    public static void trackPreferentialServer(String cookieMediaSource, String cookieCampaign, String server) {
        trackPreferential(cookieMediaSource, cookieCampaign, server, false);
    }

    /**
     * Stored values count as present when either key is non-null, and fromUrl=true overwrites
     * them. When ServersBase finds a record for the server, its company, website and flags go to
     * initSession; otherwise only campaign and source go to initAccount.
     */
    public static void trackPreferential(String cookieMediaSource, String cookieCampaign, String server, boolean fromUrl) {
        String linkMediaSource = Settings.getString("Preferential.UtmSource", null);
        String linkCampaign = Settings.getString("Preferential.UtmCampaign", null);
        boolean isPreferential = (linkMediaSource != null || linkCampaign != null);
        if (!isPreferential || fromUrl) {
            Settings.setString("Preferential.UtmSource", cookieMediaSource);
            Settings.setString("Preferential.UtmCampaign", cookieCampaign);
            ServerRecord record = ServersBase.find(server);
            if (record == null) {
                Finteza.initAccount(cookieCampaign, cookieMediaSource);
            } else {
                Finteza.initSession(cookieCampaign, cookieMediaSource, record.company, record.website, record.fintezaFlags);
            }
        }
    }

    /**
     * Posted by releaseInstance; getOrCreate and connectWithFallback remove it.
     */
    private static class ShutdownTask implements Runnable {
        @Override
        public void run() {
            shutdownInstance();
        }
    }

    /**
     * Private, so instances come only from getOrCreate.
     */
    private Terminal(Context context) {
        super(context);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Removes a pending shutdown first, so a caller who arrives during the shutdown delay gets the
     * same instance back. Example: refCount is 1 and a delayed release drops it to 0 and queues
     * shutdown for three minutes; a getOrCreate one minute later cancels that and raises refCount
     * to 1. A new instance holds the application context, not the caller's.
     */
    public static Terminal getOrCreate(Context appCtx) {
        synchronized (instanceLock) {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(shutdownTask);
            }
            if (instance != null) {
                refCount++;
                return instance;
            }
            refCount = 0;
            instance = new Terminal(appCtx.getApplicationContext());
            Journal.add("Terminal", "Terminal instance created");
            refCount = 1;
            return instance;
        }
    }

    /**
     * Removes the cache files of one account: symbols, groups, spreads (.dat and .idx), the
     * selected list, trade data, mail and the news file. Any parent folder left empty goes too.
     * For account 42 the names are symbols-42.dat, groups-42.dat, spread-42.dat, spread-42.idx and
     * selected-42.dat. An empty server name or account 0 does nothing.
     */
    protected static void deleteAccountCaches(String server, byte[] password, long account) {
        synchronized (basesLock) {
            if (TextUtils.isEmpty(server) || account == 0) {
                return;
            }
            StringBuilder symbols = PathUtils.getServerPath(server, "symbols");
            StringBuilder groups = PathUtils.getServerPath(server, "symbols");
            StringBuilder spreads = PathUtils.getServerPath(server, "spreads");
            StringBuilder spreadsIdx = PathUtils.getServerPath(server, "spreads");
            StringBuilder selected = PathUtils.getServerPath(server, "symbols");
            StringBuilder trade = PathUtils.getTradePath(server, account);
            StringBuilder server_info = PathUtils.getServerFolder(server);
            StringBuilder news = PathUtils.getServerPath(server, "news.dat");
            StringBuilder mail = PathUtils.getMailPath(server, account);
            // A null builder is skipped here, and deleteFileAndEmptyParent skips it again.
            if (symbols != null) {
                symbols.append("symbols-");
                symbols.append(account);
                symbols.append(".dat");
            }
            if (groups != null) {
                groups.append("groups-");
                groups.append(account);
                groups.append(".dat");
            }
            if (spreads != null) {
                spreads.append("spread-");
                spreads.append(account);
                spreads.append(".dat");
            }
            if (spreadsIdx != null) {
                spreadsIdx.append("spread-");
                spreadsIdx.append(account);
                spreadsIdx.append(".idx");
            }
            if (selected != null) {
                selected.append("selected-");
                selected.append(account);
                selected.append(".dat");
            }
            deleteFileAndEmptyParent(symbols);
            deleteFileAndEmptyParent(groups);
            deleteFileAndEmptyParent(spreads);
            deleteFileAndEmptyParent(spreadsIdx);
            deleteFileAndEmptyParent(selected);
            deleteFileAndEmptyParent(trade);
            deleteFileAndEmptyParent(mail);
            deleteFileAndEmptyParent(news);
            // The server folder goes only when no server record matches the password or the record
            // has zero accounts; the history folder goes only when it is empty.
            ServerRecord serverRecord = ServersBase.get(password);
            if (serverRecord == null || serverRecord.accounts == 0) {
                deleteFileAndEmptyParent(server_info);
            }
            StringBuilder history = PathUtils.getHistoryPath(server);
            if (history != null) {
                File dir = new File(history.toString());
                if (dir.exists()) {
                    String[] list = dir.list();
                    if (list != null && list.length == 0) {
                        dir.delete();
                    }
                }
            }
        }
    }

    /**
     * Deletes the path, whether file or directory tree, and then its parent only if that is now
     * empty, so at most one level is pruned.
     */
    private static void deleteFileAndEmptyParent(StringBuilder name) {
        if (name == null) return;
        File file = new File(name.toString());
        PathUtils.deleteRecursively(file);
        File parentFile = file.getParentFile();
        if (parentFile == null) return;
        String[] list = parentFile.list();
        if (list == null || list.length != 0) return;
        PathUtils.deleteRecursively(parentFile);
    }

    /**
     * Runs through shutdownTask on the main thread. The version log and journal flush come before
     * networkShutdown, and clearing instance makes the next getOrCreate build a new terminal.
     */
    private static void shutdownInstance() {
        synchronized (instanceLock) {
            if (instance == null) return;
            instance.logTerminalVersion();
            Journal.add("Terminal", "Terminal instance shutdown");
            Journal.flush();
            instance.networkShutdown();
            instance = null;
        }
    }

    /**
     * Saves caches on every release, not only the last; a nonzero result is logged and the release
     * continues. At zero it queues shutdownTask, after 180000 ms (three minutes) when delayed,
     * otherwise on the next main-loop turn. Calls made when refCount is already zero or no
     * instance exists return early, so the count never goes negative.
     */
    public static void releaseInstance(boolean delayed) {
        synchronized (instanceLock) {
            if (refCount == 0 || instance == null) return;
            int result = instance.basesSaveCaches();
            if (result != 0) {
                Journal.add("Terminal", "Saving caches failed, code=" + result);
            }
            refCount--;
            if (refCount <= 0 && mainHandler != null) {
                if (delayed) {
                    mainHandler.postDelayed(shutdownTask, 180000);
                } else {
                    mainHandler.post(shutdownTask);
                }
            }
        }
    }

    /**
     * Returns the English country name that detectCountry stored.
     */
    public static String getStatusText(String defVal) {
        return Settings.getString("Status", defVal);
    }

    public static String getCountryCode() {
        return Settings.getString("Country.Code", null);
    }

    public static Terminal peekInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    /**
     * Reads the shared field without taking instanceLock.
     */
    public static UrlParams getPendingParams() {
        return pendingParams;
    }

    /**
     * Opens bases in dependency order: symbols and groups, spreads, selected, trade, history,
     * indicators, news, then mail. It returns false at the first path that can't be built or load
     * that fails, so later bases stay unopened. Trade and mail files at their old paths are moved
     * to the new paths before loading.
     */
    @Override
    protected boolean restoreBases(AccountRecord accountRecord) {
        synchronized (basesLock) {
            if (accountRecord == null) return false;
            String server = accountRecord.server;
            long account = accountRecord.login;
            if (TextUtils.isEmpty(server) || account == 0) {
                return false;
            }
            StringBuilder symbols = PathUtils.getServerPath(server, "symbols");
            StringBuilder groups = PathUtils.getServerPath(server, "symbols");
            StringBuilder spreads = PathUtils.getServerPath(server, "spreads");
            StringBuilder selected = PathUtils.getServerPath(server, "symbols");
            StringBuilder trade = PathUtils.getTradePath(server, account);
            StringBuilder tradeDefault = PathUtils.getOldTradePath(server, account);
            StringBuilder history = PathUtils.getServerFolder(server);
            StringBuilder indicators = PathUtils.getIndicatorsPath();
            StringBuilder news = PathUtils.getServerPath(server, "news.dat");
            StringBuilder mail = PathUtils.getOldMailPath(server, account);
            StringBuilder dataMail = PathUtils.getMailPath(server, account);
            Context context = MetaTrader5.getAppContext();
            if (symbols == null || groups == null) {
                Journal.add("SymbolsBase", "Can't open symbols or groups base for server: %1$s, account %2$d", server, account);
                return false;
            }
            // For this one demo server, the symbols folder is checked against defaults from the
            // app assets before loading.
            if (TextUtils.equals(server, "SyroNix-Demo")) {
                basesCheckDefaults(symbols.toString(), context == null ? null : context.getAssets());
            }
            symbols.append("symbols-").append(account).append(".dat");
            groups.append("groups-").append(account).append(".dat");
            boolean result = symbolsLoad(symbols.toString(), groups.toString());
            if (!result) return false;
            if (spreads == null) {
                Journal.add("SpreadBase", "Can't open spreads base for server: %1$s, account %2$d", server, account);
                return false;
            }
            // The spreads loader gets the base name with no extension; deleteAccountCaches removes
            // both spread-N.dat and spread-N.idx.
            spreads.append("spread-").append(account);
            result = spreadsLoad(spreads.toString());
            if (!result) return false;
            if (selected == null) {
                Journal.add("SelectedBase", "Can't open selected symbols base for server: %1$s, account %2$d", server, account);
                return false;
            }
            selected.append("selected-").append(account).append(".dat");
            result = selectedLoad(selected.toString());
            if (!result) return false;
            // Moves trade files from the old path into the new one before tradeLoad reads it.
            if (trade != null) {
                copyFilesRecursive(trade.toString(), tradeDefault == null ? null : tradeDefault.toString());
            }
            result = trade != null && tradeLoad(trade.toString());
            if (!result) return false;
            // History settings are restored before the history base is initialized, and history
            // starts only after indicators also succeed.
            restoreHistorySettings();
            result = history != null && initializeHistory(history.toString());
            if (!result) return false;
            result = indicators != null && indicatorsInitialize(indicators.append("indicator.dat").toString());
            if (!result) return false;
            startHistory();
            if (news == null) {
                Journal.add("NewsBase", "Can't open news base for server: %1$s", server);
                return false;
            }
            news.append("news-").append(account).append(".dat");
            result = newsLoad(news.toString(), LocaleFormatter.getLanguageId());
            if (!result) return false;
            if (dataMail == null) {
                Journal.add("MailBase", "Can't open mail base for server: %1$s", server);
                return false;
            }
            // Moves mail files from the old path into the new one before mailLoad reads it.
            copyFilesRecursive(dataMail.toString(), mail == null ? null : mail.toString());
            return mailLoad(dataMail.toString(), LocaleFormatter.getLanguageCode(), context == null ? null : context.getAssets());
        }
    }

    /**
     * Closes the bases roughly in reverse of restoreBases, stopping history before its base shuts
     * down. The cache is then cleared at most once per 24 hours (86,400,000 ms after
     * Base.LastClean). With no stored time the default 0 applies, so the first shutdown clears it.
     */
    @Override
    protected void shutdownBases() {
        synchronized (basesLock) {
            mailBaseShutdown();
            newsBaseShutdown();
            booksBaseShutdown();
            spreadsBaseShutdown(true);
            stopHistory();
            historyBaseShutdown();
            tradeBaseShutdown(true);
            selectedBaseShutdown(true);
            symbolsBaseShutdown();
            StringBuilder path = PathUtils.getCachePath();
            long lastClean = Settings.getLong("Base.LastClean", 0);
            if (path != null && System.currentTimeMillis() > lastClean + 24 * 60 * 60 * 1000) {
                historyClearCache(path.toString());
                Settings.setLong("Base.LastClean", System.currentTimeMillis());
            }
        }
    }

    /**
     * The second path is the old location, which is read, and the first is the new one, which is
     * written. If the new path is already a file, nothing happens. If the old path is a file, its
     * content is moved. For an old directory, each entry name is appended to both paths and
     * handled the same way.
     */
    private static void copyFilesRecursive(String from, String to) {
        if (to == null || from == null) return;
        File fromFile = new File(from);
        File toFile = new File(to);
        if (fromFile.exists() && fromFile.isFile()) return;
        if (toFile.isFile()) {
            moveFile(fromFile, toFile);
        } else if (toFile.isDirectory()) {
            String[] list = toFile.list();
            if (list == null) return;
            for (int i = 0; i < list.length; i++) {
                copyFilesRecursive(from + list[i], to + list[i]);
            }
        }
    }

    /**
     * Writes the bytes of dest into source, which the output stream truncates first, then deletes
     * dest. An IOException is swallowed, and dest stays in place if the copy failed before the
     * delete.
     */
    private static void moveFile(File source, File dest) {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileOutputStream(source).getChannel();
            dst = new FileInputStream(dest).getChannel();
            dst.transferTo(0, dst.size(), src);
            dst.close();
            dest.delete();
        } catch (IOException e) {
            // do nothing
        } finally {
            try {
                if (src != null) {
                    if (dst != null) {
                        dst.close();
                    }
                    src.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Splits on commas, adds each symbol, and saves the selected list once at the end.
     */
    private void addSelectedSymbols(String symbols) {
        TerminalSelected terminal = peekInstance();
        if (terminal == null) return;
        if (symbols != null) {
            String[] list = symbols.split(",");
            for (String symbol : list) {
                terminal.selectedAdd(symbol);
            }
            terminal.selectedSave();
        }
    }

    /**
     * The period is parsed with the selected chart's current timeframe as its fallback. If
     * selectedAdd returns false, the chart takes the first symbol of the selected list instead.
     * The symbol id is narrowed to int for the chart.
     */
    public void openChart(String symbols, String period) {
        Terminal terminal = peekInstance();
        if (terminal == null) return;
        if (period != null) {
            int window = terminal.historySelectedChart();
            int timeframe = terminal.historyChartPeriod(window);
            timeframe = TerminalHistory.parseTimeframe(period, timeframe);
            terminal.historyChartPeriod(terminal.historySelectedChart(), timeframe);
        }
        if (symbols != null) {
            boolean added = terminal.selectedAdd(symbols);
            if (added) {
                terminal.selectedSave();
            } else {
                List<SelectedRecord> selected = new ArrayList<>();
                terminal.selectedGet(selected);
                if (!selected.isEmpty())
                    symbols = selected.get(0).symbol;
            }
            SymbolInfo symbolInfo = terminal.symbolsInfo(symbols);
            if (symbolInfo != null) {
                terminal.historyChartSymbol(terminal.historySelectedChart(), (int) symbolInfo.id);
            }
        }
    }

    /**
     * A login of -1 means none was given, and 0 skips the connect step. Example: a link with login
     * -1 and no server takes Main.LastAccount, is resolved through findAccount, and then connects
     * if that account isn't already connected.
     */
    public boolean handleUrlParams(UrlParams params) {
        if (params == null) return false;
        // A login with no server is rejected.
        if (params.login != 0 && params.login != -1 && TextUtils.isEmpty(params.server)) {
            Journal.add("UrlScheme", "server is not specified");
            return false;
        }
        if (params.login == -1 && TextUtils.isEmpty(params.server)) {
            params.login = Settings.getLong("Main.LastAccount", params.login);
        }
        AccountRecord accountRecord = MetaTrader5.publisher.findAccount(params.server, params.login);
        if (accountRecord != null) {
            params.login = accountRecord.login;
        }
        // A server with no resolvable account is reported to the UI with event 1001, code -1.
        if (params.login == -1 && !TextUtils.isEmpty(params.server)) {
            Journal.add("UrlScheme", "no accounts found for %1s", params.server);
            Publisher.publish(1001, -1, 0, new Publisher.PublishExtra(0, null));
            return false;
        }
        // A connect is needed when the login or the server differs from the current connection, or
        // when the connection status is below 3.
        if (params.login != 0 && (params.login != networkAccountLogin() || (params.server != null && !TextUtils.equals(networkServerName(), params.server)) || networkConnectionStatus() < 3)) {
            byte[] serverPassword = ServersBase.getInstance().getServerHash(params.server);
            // With no server, or a server with a non-empty hash, it connects if the link or the
            // stored account has a password; otherwise it asks for one with event 1001, code 1.
            // After starting a connect it returns true without applying the window or symbols, and
            // pendingParams stays set.
            if (TextUtils.isEmpty(params.server) || (serverPassword != null && serverPassword.length != 0)) {
                if (TextUtils.isEmpty(params.password) && (accountRecord == null || !accountRecord.hasPassword)) {
                    Publisher.publish(1001, 1, 0, new Publisher.PublishExtra(params.login, serverPassword));
                    return false;
                }
                networkConnect2(params.login, serverPassword, params.password, null, true);
                return true;
            }
            // For a server without a known hash, the server is added to favorites and a sync is
            // queued, and the rest of the link is applied now.
            ServersBase.addFavorites(Collections.singletonList(params.server));
            ReferralApi.queueSymbolSync((short) 51, new Publisher.PublishExtra(params.login, params.server));
        }
        // Builds the journal line with the password masked.
        StringBuilder options = new StringBuilder();
        options.append("params");
        if (params.login != -1L) {
            options.append(" login=").append(params.login);
        }
        if (!TextUtils.isEmpty(params.password)) {
            options.append(", password=***");
        }
        if (params.server != null) {
            options.append(", server=").append(params.server);
        }
        if (params.window != null) {
            options.append(", window=").append(params.window);
        }
        if (params.symbols != null) {
            options.append(", symbols=").append(params.symbols);
        }
        if (params.period != null) {
            options.append(", period=").append(params.period);
        }
        Journal.add("UrlScheme", "%1s", options.toString());
        if (params.selectedSymbols != null) {
            addSelectedSymbols(params.selectedSymbols);
        }
        if ("chart".equals(params.window)) {
            openChart(params.symbols, params.period);
        }
        pendingParams = null;
        return true;
    }

    /**
     * Initializes bases on the static instance on the caller's thread, then connects on a new
     * thread named "Connect". It uses the static instance, not this.
     */
    public void networkConnect2(long account, byte[] pass, String path, String server, boolean fix) {
        Terminal terminal = Terminal.instance;
        if (terminal != null) {
            terminal.initializeBases(account, pass, path, server, fix);
        }
        new Thread( new Runnable() {
            public void run() {
                connectNetwork();
            }
        }, "Connect").start();
    }

    /**
     * Reads the static instance when the thread runs; if shutdown has cleared it, nothing happens.
     */
    private static void connectNetwork() {
        Terminal terminal = Terminal.instance;
        if (terminal != null) {
            terminal.initialNetworkConnect(null);
        }
    }


    /**
     * With no instance, this cancels the pending shutdown and zeroes the count. Otherwise it
     * connects only when a callback is given; with no account to connect (none stored yet, or no
     * last one) the callback hears onNoAccount. White labels load whenever an instance exists.
     */
    private void connectWithFallback(ConnectCallback callback, UrlParams params) {
        synchronized (instanceLock) {
            if (Terminal.instance == null) {
                if (Terminal.mainHandler != null) {
                    Terminal.mainHandler.removeCallbacks(shutdownTask);
                }
                refCount = 0;
                return;
            }
            if (callback != null) {
                // Defaults come from the last account and server stored in settings.
                long accountId = Settings.getLong("Main.LastAccount", 0L);
                byte[] passHash = null;
                String server = Settings.getString("Main.LastServer", null);
                if (server != null) {
                    passHash = TimeFrameFormatter.decode(server);
                }
                // A link with both login and server overrides both. A link with login -1 and a
                // server looks up the stored login on that server and switches only when it is
                // found.
                if (params != null) {
                    if (params.login != -1L) {
                        if (params.server != null) {
                            passHash = ServersBase.getInstance().getServerHash(params.server);
                            accountId = params.login;
                        }
                    } else {
                        if (!TextUtils.isEmpty(params.server)) {
                            AccountRecord found = MetaTrader5.publisher.findAccount(params.server, accountId);
                            if (found != null) {
                                accountId = found.login;
                                passHash = ServersBase.getInstance().getServerHash(params.server);
                            }
                        }
                    }
                }
                // A stored account connects with its saved credentials, otherwise with the link's
                // password, otherwise the callback hears onLoginRequired. If the stored account
                // isn't found and there are no params, nothing is reported.
                if (accountId != 0) {
                    AccountRecord account = AccountsBase.getInstance().accountsGet(accountId, passHash);
                    if (account != null) {
                        Terminal.instance.networkConnect2(accountId, passHash, null, null, true);
                    } else if (params != null) {
                        if (!TextUtils.isEmpty(params.password)) {
                            Terminal.instance.networkConnect2(accountId, passHash, params.password, null, true);
                        } else {
                            callback.onLoginRequired(Terminal.instance, accountId, params.server);
                        }
                    }
                } else {
                    callback.onNoAccount(Terminal.instance);
                }
            }
            ReferralApi.loadWhiteLabels(false, false);
        }
    }


    /**
     * Passes the account's saved-password flag before networkConnect; if accountsGet finds
     * nothing, it does nothing.
     */
    private static void connectAccount(long accountId, byte[] passHash, Terminal terminalInstance) {
        AccountRecord account = AccountsBase.getInstance().accountsGet(accountId, passHash);
        if (account != null) {
            terminalInstance.accountHasPassword(account.hasPassword);
            terminalInstance.networkConnect(accountId, passHash, null, null, true, null);
        }
    }


    public void connectWithCallback(ConnectCallback callback) {
        connectWithFallback(callback, pendingParams);
    }

    /**
     * Reapplies the current login and server hash. It connects on a background thread only when
     * networkSetAccount reports a change and the hash is non-null.
     */
    public static void reconnectCurrent() {
        final Terminal terminal = peekInstance();
        if (terminal == null) return;
        long account = terminal.networkAccountLogin();
        final byte[] password = terminal.networkServerHash();
        boolean accountChanged = terminal.networkSetAccount(account, null, null, password, true);
        if (!accountChanged || password == null) return;
        new Thread() {
            @Override
            public void run() {
                connectAccount(account, password, terminal);
            }
        }.start();
    }

    /**
     * Called by connectWithFallback while instanceLock is held.
     */
    public interface ConnectCallback {
        void onNoAccount(Terminal terminal);
        void onLoginRequired(Terminal terminal, long login, String server);
    }

    /**
     * A login of -1 marks it as absent; handleUrlParams may replace login with the resolved
     * account.
     */
    public static class UrlParams {
        public long login;
        public String password;
        public String server;
        public String window;
        public String symbols;
        public String period;
        public String selectedSymbols;

        public UrlParams(long login, String validatorPassword,
                         String server, String window, String symbol,
                         String timeframe, String selected) {
            this.login = login;
            this.password = validatorPassword;
            this.server = server;
            this.window = window;
            this.symbols = symbol;
            this.period = timeframe;
            this.selectedSymbols = selected;
        }
    }

    /**
     * Native entry point that takes the Android context.
     */
    public static native void initialize(Context context);
}
