/*
 * Base for list screens in the main window, adding a setter for an int title, a two-pane check and
 * the component's view-model factory.
 */
package net.syronix.channels;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import unnamed.DeviceUtils;

/**
 * Base of a list screen shown in the main window: its title goes to the window's toolbar, and its
 * view models come from the application's component.
 */
public abstract class BaseListFragment extends BaseToolbarFragment {
    protected void setTitle(int resId) {
        setTitleRes(resId);
    }

    /** Whether the window shows two panes side by side (the wide UI). */
    protected boolean isTwoPane() {
        return DeviceUtils.isTablet();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in the component's factory, as BaseFragment does.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
