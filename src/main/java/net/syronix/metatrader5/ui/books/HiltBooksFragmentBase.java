/*
 * Base for BooksFragment that wraps the fragment's context in a Hilt component context and injects
 * its fields once, on the first attach. Both onAttach overloads build the wrapper and call inject.
 * getContext and onGetLayoutInflater then hand that wrapper to callers and to inflated views. The
 * flag read with the wrapper decides whether getContext still returns it once the base context is
 * gone.
 */
package net.syronix.metatrader5.ui.books;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import unnamed.BooksFragmentGeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

abstract class HiltBooksFragmentBase extends net.syronix.metatrader5.ui.common.BaseToolbarFragment {

    /**
     * Built lazily by initHiltContext from the host context and reused after that.
     */
    private ContextWrapper hiltContextWrapper;
    /**
     * Holds the FragmentGetContextFix answer; when true, getContext returns the wrapper even if
     * the base context is null.
     */
    private boolean hiltEnabled;
    private boolean injected = false;

    HiltBooksFragmentBase() {}

    /**
     * Only the first call builds the wrapper, so the flag is also fixed from the first context
     * seen.
     */
    void initHiltContext() {
        if (hiltContextWrapper == null) {
            hiltContextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            hiltEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void inject() {
        // The injected guard makes injectBooksFragment run once per instance, although both
        // onAttach overloads call this.
        if (!injected) {
            injected = true;
            ((BooksFragmentGeneratedInjector)
                    ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectBooksFragment((BooksFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A re-attach is accepted only when the wrapper does not exist yet or was built for this
        // same activity; otherwise checkState fails.
        Preconditions
                .checkState(
                        hiltContextWrapper == null
                                || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(
                                hiltContextWrapper)
                                == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should"
                                + " not be retained.");
        initHiltContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initHiltContext();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null while detached unless the flag says to keep returning the wrapper.
        if (super.getContext() == null && !hiltEnabled) {
            return null;
        }
        initHiltContext();
        return hiltContextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater so that views inflated from it see the wrapped context.
        return result.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(result, this));
    }

    /**
     * These constructors pass their arguments straight to BaseToolbarFragment.
     */
    HiltBooksFragmentBase(boolean flag) {
        super(flag);
    }

    HiltBooksFragmentBase(int layoutId) {
        super(layoutId);
    }

    HiltBooksFragmentBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }

}
