package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

abstract class HiltFragment extends androidx.fragment.app.c implements ComponentHolder {
    private ContextWrapper hiltContext;
    private boolean contextReady;
    private volatile dagger.hilt.android.internal.managers.a componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Builds the wrapper only once per instance. Later calls keep the first wrapper and flag.
     */
    private void attachContext() {
        if (hiltContext == null) {
            hiltContext = dagger.hilt.android.internal.managers.a.b(
                    super.c0(),
                    this
            );
            contextReady = FragmentContextFix.isContextFixEnabled(
                    super.c0()
            );
        }
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(
                this
        );
    }

    /**
     * Double-checked locking. The field is volatile so other threads never see a half-built
     * manager.
     */
    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Both attach callbacks call this. The flag limits injection to one time per instance.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent()).injectFragment(
                    (InjectionTarget) HiltUtils.asInjectionTarget(this)
            );
        }
    }

    @Override
    public void Z0(Activity activity) {
        super.Z0(activity);
        ContextWrapper contextWrapper = hiltContext;
        // A later attach never replaces the wrapper, so it stays bound to the first activity.
        Preconditions3.checkState(
                contextWrapper == null ||
                        dagger.hilt.android.internal.managers.a.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        attachContext();
        injectIfNeeded();
    }

    @Override
    public void a1(Context context) {
        super.a1(context);
        attachContext();
        injectIfNeeded();
    }

    @Override
    public Context c0() {
        // Before any attach this returns null. After detach the old wrapper is returned only if
        // the context fix flag was set.
        if (super.c0() == null && !contextReady) {
            return null;
        }
        attachContext();
        return hiltContext;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().i();
    }

    @Override
    public LayoutInflater m1(Bundle bundle) {
        LayoutInflater inflater = super.m1(bundle);
        // Inflation then goes through the Hilt-aware context instead of the plain one.
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.a.c(inflater, this));
    }

    @Override
    public androidx.lifecycle.s.b o() {
        // Wraps the default view-model factory instead of replacing it.
        return ViewModelFactories.withHiltFactory(
                this,
                super.o()
        );
    }
}
