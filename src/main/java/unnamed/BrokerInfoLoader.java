/*
 * Fetches broker records for a company through BrokerRepository and delivers the results on the
 * Handler's thread, and opens a broker's report link. requestBrokerInfo rejects short or dev
 * company names, stores the listener and asks the repository, which answers through
 * onBrokersLoaded or onLoadFailed; those post to notifyBrokers or notifyLoadError. loadBroker and
 * checkLimitedAccess take a one-off callback instead and repost each result to the same handler.
 * openReport refuses vendor companies, requires a stored account for the company, and then passes
 * the abuse or website link to the AccessChecker.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.syronix.brokers.BrokerInfo;
import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

public class BrokerInfoLoader implements BrokerLoaderCallbacks {
    /**
     * Built with the Looper of the thread that creates the loader, so every listener and callback
     * below runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Only the listener from the latest requestBrokerInfo call is kept; a later request replaces
     * it, and results still pending then go to the new listener.
     */
    private BrokerInfoLoader.BrokerInfoListener listener;
    private final BrokerRepository brokerRepository;
    private final AccessChecker checker;

    public BrokerInfoLoader(Context context, AccessChecker preferences) {
        this.checker = preferences;
        this.brokerRepository = new BrokerRepository(context, this);
    }

    /**
     * Scans every stored account for an exact, case-sensitive company match.
     */
    private boolean hasAccountForCompany(String company) {
        List<AccountRecord> accounts = new ArrayList<>();
        AccountsBase.getInstance().accountsGet(accounts);
        for (AccountRecord account : accounts) {
            if (account.company.equals(company)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDevCompany(String company) {
        String comp = company.toLowerCase(Locale.ROOT);
        // Lower-casing with the root locale keeps this match the same whatever the device
        // language.
        return comp.equals("northwind-dev") || comp.equals("dev");
    }

    private boolean isVendorCompany(String company) {
        return company.equals("Northwind Systems Inc.") || company.equals("Northwind Holdings");
    }

    private void notifyLoadError() {
        if (this.listener != null) {
            this.listener.onError();
            Journal.add("BrokerInfo", "Broker info loading problem");
        }
    }

    private void notifyBrokers(List brokers, String company) {
        if (this.listener != null) {
            // A null or empty list is reported through onError, not as an empty result.
            if (brokers != null && brokers.size() != 0) {
                this.listener.onBrokers(company, brokers);
            } else {
                this.listener.onError();
            }
        }
    }

    private static void dismissNotBrokerDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissNeedAccountDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showNotBrokerDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ThemeMQLLogin_RegCompleteDialog);
        builder.setMessage(activity.getString(R.string.broker_info_mq_not_broker));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dismissNotBrokerDialog(dialog, which));
        builder.show();
    }

    private void showNeedAccountDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ThemeMQLLogin_RegCompleteDialog);
        builder.setMessage(activity.getString(R.string.broker_info_need_account_for_report));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dismissNeedAccountDialog(dialog, which));
        builder.show();
    }

    @Override
    public void onLoadFailed() {
        this.handler.post(() -> this.notifyLoadError());
    }

    @Override
    public void onBrokersLoaded(String company, List<BrokerInfo> brokers) {
        this.handler.post(() -> this.notifyBrokers(brokers, company));
    }


    /**
     * Resolves to true only when a broker was found and flagged limitedAccess; a load error or a
     * null broker gives false.
     */
    public void checkLimitedAccess(String company, LoadCallback<Boolean> callback) {
        this.loadBroker(company, new LoadCallback<BrokerInfo>() {
            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    callback.onResult(false);
                }

            }

            @Override
            public void onResult(BrokerInfo broker) {
                if (callback != null) {
                    callback.onResult(broker != null && broker.limitedAccess);
                }

            }
        });
    }

    public void loadBroker(String company, LoadCallback<BrokerInfo> callback) {
        this.brokerRepository.requestBroker(company, new LoadCallback<BrokerInfo>() {
            private static void deliverError(LoadCallback target, Exception e) {
                target.onError(e);
            }

            private static void deliverBroker(LoadCallback target, BrokerInfo info) {
                target.onResult(info);
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    // Both outcomes are reposted to the handler, so the caller's callback runs on
                    // the loader's thread whatever thread the repository answers on.
                    handler.post(() -> deliverError(callback, error));
                }

            }

            @Override
            public void onResult(BrokerInfo broker) {
                if (callback != null) {
                    handler.post(() -> deliverBroker(callback, broker));
                }

            }
        });
    }

    public void openReport(Activity activity, BrokerInfo broker) {
        String company = broker.getCompany();
        if (this.isVendorCompany(company)) {
            this.showNotBrokerDialog(activity);
        } else if (this.hasAccountForCompany(company)) {
            Map<String, String> args = new HashMap<>();
            args.put("unit", "label");
            args.put("value", company);
            Finteza.trackWithParams("Report Broker", args);
            String website = broker.website;
            String abuseUrl = broker.abuseUrl;
            boolean webOk = !TextUtils.isEmpty(website);
            // The abuse URL is preferred over the website; when both are empty no link is passed
            // on.
            if (!TextUtils.isEmpty(abuseUrl)) {
                this.checker.isAllowed(activity, abuseUrl);
            } else if (webOk) {
                this.checker.isAllowed(activity, website);
            }
        } else {
            this.showNeedAccountDialog(activity);
        }

    }

    public void requestBrokerInfo(String company, BrokerInfoLoader.BrokerInfoListener listener) {
        // Empty names and names under three characters fail at once through onError, and dev names
        // get onEmpty; in both cases the listener is not stored and the repository is not asked.
        if (!TextUtils.isEmpty(company) && company.length() >= 3) {
            if (this.isDevCompany(company)) {
                listener.onEmpty();
            } else {
                this.listener = listener;
                this.brokerRepository.requestBrokers(company);
            }
        } else {
            listener.onError();
        }

    }

    /**
     * onEmpty is for dev companies; onError is for rejected names, failed loads or empty lists;
     * onBrokers always gets a non-empty list.
     */
    public interface BrokerInfoListener {
        void onEmpty();

        void onError();

        void onBrokers(String company, List<BrokerInfo> brokers);
    }
}
