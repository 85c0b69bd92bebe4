/*
 * Base under TradeFragment with the same context handling as HiltAbstractTradeFragment. It wraps
 * the fragment context and layout inflater once so that dependencies can be reached through them,
 * and on attach it asks the component returned by generatedComponent() to inject TradeFragment's
 * members.
 */
package net.syronix.metatrader5.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import unnamed.TradeFragmentInjector;

abstract class HiltTradeFragment extends BaseToolbarFragment {
  /**
   * Built lazily by initializeComponentContext and kept afterwards.
   */
  private ContextWrapper componentContext;

  /**
   * Set only together with componentContext and false before that.
   */
  private boolean contextFixDisabled;

  private boolean injected;

  HiltTradeFragment() {
    super();
    injected = false;
  }

  HiltTradeFragment(int layoutId) {
    super(layoutId);
    injected = false;
  }

  HiltTradeFragment(int layoutId, boolean delegateToParent) {
    super(layoutId, delegateToParent);
    injected = false;
  }

  HiltTradeFragment(boolean delegateToParent) {
    super(delegateToParent);
    injected = false;
  }

  // Wraps the fragment's context once so the injected components can be reached from it.
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Returns null while detached unless the fix flag is disabled, in which case the cached
    // wrapper is returned.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views receive a context wrapper bound to this fragment.
    return baseLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Reattaching to a different activity than the existing wrapper's fails this check.
    Preconditions.checkState(wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    injectMembers();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    injectMembers();
  }

  @Override
  protected void injectMembers() {
    // Both onAttach overloads call this, and the flag limits injection to one run.
    if (!injected) {
      injected = true;
      ((TradeFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTradeFragment((TradeFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
