package net.syronix.metatrader5.ui.symbols;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import unnamed.Checks;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.SymbolsFoldersFragmentInjector;

abstract class InjectableFragment extends BaseToolbarFragment {
    InjectableFragment(int mode) {
        super(mode);
    }

    InjectableFragment(int mode, boolean suppressWarning) {
        super(mode, suppressWarning);
    }

    InjectableFragment() {
        super();
    }

    InjectableFragment(boolean suppressWarning) {
        super(suppressWarning);
    }

    private ContextWrapper componentContext;
    private boolean baseContextAvailable;
    private boolean injected = false;

    /**
     * Built once; later calls leave the existing wrapper and flag untouched.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.getContext(), this);
            baseContextAvailable = FragmentContextFix.isDisabled(super.getContext());
        }
    }

    @Override
    protected void injectFragment() {
        // Both onAttach overloads call this. The flag makes injection run once per instance.
        if (!injected) {
            injected = true;
            SymbolsFoldersFragmentInjector injector =
                    (SymbolsFoldersFragmentInjector) ((ComponentHolder) HiltUtils.unsafeCast(this)).generatedComponent();
            // The cast requires the runtime instance to be a SymbolsFoldersFragment.
            SymbolsFoldersFragment injectedFragment = (SymbolsFoldersFragment) HiltUtils.unsafeCast(this);
            injector.injectSymbolsFoldersFragment(injectedFragment);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // The component context is bound to the first activity. Attaching again to a different
        // activity fails this check.
        Checks.checkState(wrapper == null || dagger.hilt.android.internal.managers.a.d(wrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public Context getContext() {
        // Returns null while detached unless baseContextAvailable is set. Otherwise the wrapped
        // context is created lazily.
        if (super.getContext() == null && !baseContextAvailable) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.m1(savedInstanceState);
        // Views are inflated through a clone of the parent inflater, bound to the context derived
        // for this fragment.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }
}
