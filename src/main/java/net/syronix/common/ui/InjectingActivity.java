/*
 * Makes an activity take part in Hilt injection by acting as the holder of its generated
 * component. A component manager is created lazily and shared by generatedComponent and inject.
 * Injection is triggered through a context-available listener registered in the constructor, and
 * it runs at most once per instance. The default view model factory is also wrapped so that Hilt
 * can supply view models.
 */
package net.syronix.common.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ActivityInjector;

abstract class InjectingActivity extends AppCompatActivity implements GeneratedComponentManagerHolder
{
    /**
     * This field is volatile so the double-checked locking in componentManager works: a thread
     * that sees it non-null also sees the fully built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    InjectingActivity()
    {
        // The listener fires during the activity's onCreate, so injected fields are set before
        // subclass code that follows super.onCreate reads them.
        registerContextListener();
    }

    // inject once a context is available
    private void registerContextListener()
    {
        addOnContextAvailableListener(new OnContextAvailableListener()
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
		// Both this method and inject go through the same lazily created manager, so they share
		// one component.
		return componentManager().generatedComponent();
    }

	// wrap the default view model factory
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
	{
		ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
		// The wrapped factory lets Hilt build view models for this activity and keeps the default
		// factory as its fallback.
		return DefaultViewModelFactories.getActivityFactory(this, defaultFactory);
	}

    // get the component manager, created lazily
    public final ActivityComponentManager componentManager()
    {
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
    protected ActivityComponentManager createComponentManager()
    {
        return new ActivityComponentManager(this);
    }

    // inject members only once
    protected void inject()
    {
        if (!injected)
        {
            // The flag is set before injecting, so a nested or repeated call returns without
            // injecting twice.
            injected = true;
            ActivityInjector injector = (ActivityInjector) generatedComponent();
            // The cast requires the runtime object to be a BaseActivity; any other subclass fails
            // with a ClassCastException at this point.
            injector.inject((BaseActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
