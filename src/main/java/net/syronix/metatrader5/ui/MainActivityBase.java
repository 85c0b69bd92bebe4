/*
 * Wires Hilt injection into MainActivity. The constructor registers a listener that calls inject
 * once a Context is available. inject then hands this activity to the generated component's
 * injectMainActivity.
 */
package net.syronix.metatrader5.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;

import unnamed.MainActivityInjector;

abstract class MainActivityBase extends MetaTraderBaseActivity {
    private boolean injected = false;
    MainActivityBase() {
        registerListener();
    }

    private void registerListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                MainActivityBase.this.inject();
            }
        });
    }

    @Override
    protected void inject() {
        // The flag makes injection run once; any later call to inject does nothing.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
