/*
 * Provides a Hilt-aware base class for the mail fragment: each attach wraps the host context in a
 * fragment component context, then injects the fragment's fields once through the generated
 * MailFragment_GeneratedInjector. The wrapper is created lazily by ensureComponentContext and then
 * reused, and both getContext and onGetLayoutInflater hand out wrapped contexts so lookups and
 * inflated views resolve through the fragment's component. Injection depends on that wrapper, so
 * onAttach creates it before calling inject.
 */
package net.syronix.metatrader5.ui.mail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import unnamed.MailFragment_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class HiltBaseFragment extends BaseToolbarFragment {
    // Context wrapper bound to this fragment, created on first use
    private ContextWrapper contextWrapper;

    private boolean injected = false;
    private boolean isHiltContext;

    HiltBaseFragment() {
        super();
    }
    HiltBaseFragment(int contentLayoutId, boolean enableContextClickable) {
        super(contentLayoutId, enableContextClickable);
    }
    HiltBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
    HiltBaseFragment(boolean trackActivity) {
        super(trackActivity);
    }

    private void ensureComponentContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is read once, when the wrapper is created, and decides whether getContext
            // keeps returning the cached wrapper after the fragment is detached.
            isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Injects this fragment's dependencies once.
     */
    @Override
    protected void inject() {
        if (!injected) {
            // The flag is set before the component call, so a second attach never injects the
            // fields again.
            injected = true;
            Object fragmentComponent = ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            MailFragment_GeneratedInjector appComponent = (MailFragment_GeneratedInjector)fragmentComponent;
            // The cast to MailFragment means only a MailFragment instance can be injected here;
            // any other subclass throws ClassCastException.
            appComponent.injectMailFragment((MailFragment) UnsafeCasts.unsafeCast(this));
        }
    }


    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);
        // A cached wrapper keeps its first activity, so reattaching to a different activity fails
        // this check instead of silently reusing the stale wrapper.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                /* errorMessage= */  "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // When the fragment is detached, this returns null unless the flag recorded at wrapper
        // creation is set, in which case the cached wrapper is returned.
        if (super.getContext() == null && !this.isHiltContext) {
            return null;
        } else {
            ensureComponentContext();
            return contextWrapper;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries the component wrapper, so views this fragment inflates see
        // the same context as getContext.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }
}
