/*
 * Puts the given BrokerInfoLoader into the brokerManager field of BrokerSearchFragment,
 * overwriting any earlier value without any checks.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.BrokerInfoLoader;

public final class BrokerSearchFieldInjector {
    public static void injectBrokerHelper(BrokerSearchFragment brokerSearchFragment, BrokerInfoLoader brokerManager) {
        brokerSearchFragment.brokerManager = brokerManager;
    }
}
