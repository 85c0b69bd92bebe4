/*
 * Stores the given BrokerInfoLoader in the brokerManager field of BrokerInfoFragment, replacing
 * whatever was set there before.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.BrokerInfoLoader;

public final class BrokerInfoFieldInjector {
    public static void injectBrokerHelper(BrokerInfoFragment brokerInfoFragment, BrokerInfoLoader brokerManager) {
        brokerInfoFragment.brokerManager = brokerManager;
    }
}
