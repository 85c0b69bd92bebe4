package net.syronix.metatrader5.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.ActionBarDialogFragment;

import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;
import unnamed.SettingsFragmentComponent;

/**
 * Gives the fragment a component-wrapped context and inflater, and runs field injection once per
 * instance.
 */
abstract class SettingsFragmentBase extends ActionBarDialogFragment {
    private ContextWrapper componentContext;
    private boolean componentContextReady;

    private boolean injected = false;

    /**
     * Created lazily, on the first attach or the first c0() call after attach.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
            componentContextReady = FragmentContextFix.isContextFixEnabled(super.c0());
        }
    }

    @Override
    protected void inject() {
        // Both attach callbacks call this. The flag limits injection to one run.
        if (!injected) {
            injected = true;
            ((SettingsFragmentComponent) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectSettingsFragment((SettingsFragment) HiltUtils.cast(this));
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);
        // Re-attaching to a different activity fails this check rather than reusing the old
        // component context.
        Preconditions3.checkState(componentContext == null || dagger.hilt.android.internal.managers.a.d(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void a1(Context context) {
        super.a1(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public Context c0() {
        // Before attach, this returns null unless the context fix is enabled.
        if (super.c0() == null && !componentContextReady) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater m1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.m1(savedInstanceState);
        // Views inflated through this inflater see the wrapped component context.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }
}
