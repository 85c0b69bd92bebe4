package net.syronix.common.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.s;

import unnamed.ComponentHolder;
import unnamed.ActivityInjector;
import unnamed.ViewModelFactories;
import unnamed.HiltUtils;
import unnamed.ContextAvailableListener;
import unnamed.ComponentManager;

abstract class InjectingActivity extends AppCompatActivity implements ComponentHolder
{
    private volatile ComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    InjectingActivity()
    {
        // Injection waits for the context-available callback; the constructor only registers it.
        registerContextListener();
    }

    // inject once a context is available
    private void registerContextListener()
    {
        K(new ContextAvailableListener()
        {
            @Override
            public void onContextAvailable(Context context)
            {
                inject();
            }
        });
    }

    @Override
    public final Object generatedComponent()
    {
		return getComponentManager().generatedComponent();
    }

	// wrap the default view model factory
	@Override
	public s.b o()
	{
		// Wraps the superclass default factory instead of replacing it.
		s.b defaultFactory = super.o();
		return ViewModelFactories.createFactory(this, defaultFactory);
	}

    // get the component manager, created lazily
    public final ComponentManager getComponentManager()
    {
        // Double-checked locking; the volatile field lets other threads see a fully created
        // manager.
        if (componentManager == null)
        {
            synchronized (componentManagerLock)
            {
                if (componentManager == null)
                    componentManager = createComponentManager();
            }
        }
        return componentManager;
    }

    // create a new component manager
    protected ComponentManager createComponentManager()
    {
        return new ComponentManager(this);
    }

    // inject members only once
    protected void inject()
    {
        // Repeated callbacks are no-ops after the first successful entry.
        if (!injected)
        {
            injected = true;
            ActivityInjector injector = (ActivityInjector) generatedComponent();
            // Injects into the unwrapped activity, which must be a BaseActivity for the cast to
            // hold.
            injector.inject((BaseActivity) HiltUtils.unwrap(this));
        }
    }
}
