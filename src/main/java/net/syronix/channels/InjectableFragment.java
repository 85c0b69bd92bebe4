/*
 * Hilt base fragment that wraps the host context in a component-aware wrapper and injects the
 * fragment through the generated PushMessagesFragment injector on first attach. Inflated views get
 * that same wrapped context. The casts in inject succeed only when the concrete instance is a
 * PushMessagesFragment whose class implements GeneratedComponentManager.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;
import unnamed.PushMessagesFragment_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

abstract class InjectableFragment extends BaseChatFragment {
    private ContextWrapper hiltContext3;

    /**
     * True when Hilt's getContext fix is disabled; the wrapper is then returned even while
     * super.getContext() is null.
     */
    private boolean contextWrapped;

    /**
     * Guards inject so members are injected only once, even though both onAttach overloads call
     * it.
     */
    private boolean injected3 = false;

    private void initContextWrapper() {
        // Built once and reused on later attaches.
        if (hiltContext3 == null) {
            hiltContext3 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextWrapped = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void inject() {
        if (!injected3) {
            injected3 = true;
            ((PushMessagesFragment_GeneratedInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectPushMessagesFragment((PushMessagesFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = hiltContext3;
        // A wrapper kept from an earlier attach must belong to the activity now attaching;
        // otherwise checkState fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
        if (super.getContext() == null && !contextWrapped) return null;
        initContextWrapper();
        return hiltContext3;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
