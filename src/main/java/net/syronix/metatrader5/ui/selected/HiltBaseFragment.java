/*
 * Connects this toolbar fragment to Hilt. On attach it builds one component context wrapper, then
 * injects into the SelectedFragment it is cast to, at most once per instance. getContext and
 * onGetLayoutInflater hand out that wrapper instead of the plain host context, so lookups made
 * through them reach the fragment's component. The wrapper is kept for the fragment's life, so the
 * instance must not be re-attached to another activity.
 */
package net.syronix.metatrader5.ui.selected;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import unnamed.SelectedFragment_GeneratedInjector;

abstract class HiltBaseFragment extends BaseToolbarFragment {

  private boolean disableGetContextFix;

  private ContextWrapper componentContext;

  /**
   * Set before injecting, because the androidx onAttach(Context) and onAttach(Activity) overloads
   * can both run on one attach, and inject must still run only once.
   */
  private boolean injected = false;

  HiltBaseFragment() {
    super();
  }

  HiltBaseFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  HiltBaseFragment(boolean connection) {
    super(connection);
  }

  HiltBaseFragment(int contentLayoutId, boolean connection) {
    super(contentLayoutId, connection);
  }

  /**
   * Builds the wrapper only on the first call and keeps it afterwards, which is why
   * onAttach(Activity) rejects a different host activity.
   */
  private void injectIfNeeded() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      SelectedFragment_GeneratedInjector injector =
          ((SelectedFragment_GeneratedInjector)
              ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent());
      SelectedFragment selectedFragment =
          ((SelectedFragment) UnsafeCasts.unsafeCast(this));
      injector.injectSelectedFragment(selectedFragment);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    Preconditions
        .checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
    injectIfNeeded();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectIfNeeded();
    inject();
  }

  @Override
  public Context getContext() {
    // With the fix enabled, a detached fragment reports null like a plain fragment; with it
    // disabled, the wrapper built earlier is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    injectIfNeeded();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
