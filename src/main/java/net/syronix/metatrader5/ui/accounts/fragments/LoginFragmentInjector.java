package net.syronix.metatrader5.ui.accounts.fragments;

import unnamed.BrokerInfoLoader;

public final class LoginFragmentInjector {
    public static void setLoginField(
            LoginFragment fragment,
            BrokerInfoLoader loginField
    ) {
        // Direct field write; brokerService must stay non-private in LoginFragment.
        fragment.brokerService = loginField;
    }
}
