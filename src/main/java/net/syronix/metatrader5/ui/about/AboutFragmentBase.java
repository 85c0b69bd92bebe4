/*
 * Supplies AboutFragment's dependency injection through Dagger Hilt. The first attach builds a
 * context wrapper around the fragment's base context; then, once per instance, the fragment is
 * passed to the component's AboutFragmentConsumer. getContext and onGetLayoutInflater hand out
 * wrapper-based contexts, so lookups and inflated views see the injecting component. Both onAttach
 * overloads run the same wrapper-then-inject sequence.
 */
package net.syronix.metatrader5.ui.about;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.ActionBarDialogFragment;

import unnamed.AboutFragmentConsumer;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class AboutFragmentBase extends ActionBarDialogFragment {
    private ContextWrapper contextWrapper;
    private boolean hiltContextFlag;
    /**
     * Guards inject, so a second onAttach, or both overloads running on one attach, do not inject
     * twice.
     */
    private boolean injected = false;

    /**
     * The wrapper is created once, on first need. The flag stores FragmentGetContextFix.isFragmentGetContextFixDisabled
     * for the context it was built from.
     */
    private void initContextWrapper() {
        // Both values come from the same first base context, and later attaches keep the original
        // wrapper.
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager
                    .createContextWrapper(super.getContext(), this);
            hiltContextFlag = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((AboutFragmentConsumer) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .accept((AboutFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // A second attach to a different activity fails here, because the cached wrapper still
        // belongs to the first activity.
        Preconditions.checkState(contextWrapper == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager
                                .findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // Once detached, the base context is null and this returns null, unless the flag recorded
        // at wrapper creation is true, in which case the cached wrapper is still returned.
        if (super.getContext() == null && !hiltContextFlag) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater uses a wrapper built around the inflater itself, so inflated views
        // get a context tied to this fragment.
        return layoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager
                .createContextWrapper(layoutInflater, this));
    }
}
