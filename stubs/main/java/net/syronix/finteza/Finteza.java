/*
 * All state lives in two static collections guarded by the class lock; each setter overwrites its
 * keys, so initSession's company replaces one set earlier by applyAccountReferrer, and events keep
 * arrival order.
 */
package net.syronix.finteza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Finteza analytics SDK, an outside service that can't be had here. It keeps
 * what the app sets and the events it reports in memory and sends nothing; no analytics account
 * ever becomes ready.
 */
public final class Finteza {
    private static final Map<String, String> params = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    private Finteza() {}

    public static synchronized void initAccount(String campaign, String source) {
        params.put("campaign", campaign);
        params.put("source", source);
    }

    public static synchronized void initSession(String campaign, String source, String company, String website, int flags) {
        initAccount(campaign, source);
        setReferrer(company, website, flags);
    }

    public static synchronized void setReferrer(String company, String website, int flags) {
        params.put("company", company);
        params.put("website", website);
        params.put("flags", String.valueOf(flags));
    }

    public static synchronized void applyAccountReferrer(String company, String masterSite) {
        params.put("company", company);
        params.put("master_site", masterSite);
    }

    public static synchronized void setAccountIdValue(String value) {
        params.put("account", value);
    }

    public static synchronized void setDeviceId(String value) {
        params.put("device", value);
    }

    public static synchronized void setUserId(String value) {
        params.put("user", value);
    }

    public static synchronized void setExtraParam(String name, String value) {
        params.put(name, value);
    }

    /** The web API point the app uses and its ping (ms). */
    public static synchronized void setPingInfo(String address, int ping) {
        params.put("api_point", address);
        params.put("api_ping", String.valueOf(ping));
    }

    public static synchronized void event(String name) {
        events.add(name);
    }

    public static synchronized void trackWithParams(String name, Map<String, String> values) {
        events.add(name + " " + values);
    }

    public static boolean isAccountReady() {
        return false;
    }

    public static String getAccountName() {
        return null;
    }
}
