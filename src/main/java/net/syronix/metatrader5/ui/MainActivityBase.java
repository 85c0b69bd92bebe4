package net.syronix.metatrader5.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;

import unnamed.ComponentHolder;
import unnamed.HiltUtils;
import unnamed.MainActivityInjector;

abstract class MainActivityBase extends MetaTraderBaseActivity {
    private boolean injected = false;
    /**
     * Registers in the constructor so the listener exists before any context becomes available.
     */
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
        // The flag keeps injection to one run even if inject is also called directly. The casts
        // throw ClassCastException unless this is a MainActivity whose component is a
        // MainActivityInjector.
        if (!injected) {
            injected = true;
            ((MainActivityInjector) ((ComponentHolder) HiltUtils.unsafeCast(this)).generatedComponent())
                    .injectMainActivity((MainActivity) HiltUtils.unsafeCast(this));
        }
    }
}
