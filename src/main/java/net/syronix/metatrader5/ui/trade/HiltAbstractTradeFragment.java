package net.syronix.metatrader5.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import unnamed.AbstractTradeFragmentInjector;
import unnamed.ComponentHolder;
import unnamed.FragmentContextFix;
import unnamed.HiltUtils;
import unnamed.Preconditions3;

/**
 * Wraps the context and runs member injection for AbstractTradeFragment.
 */
abstract class HiltAbstractTradeFragment extends BaseToolbarFragment {
  private ContextWrapper componentContext;

  private boolean contextFixDisabled;

  private boolean injected;

  HiltAbstractTradeFragment() {
    super();
    injected = false;
  }

  HiltAbstractTradeFragment(int layoutId) {
    super(layoutId);
    injected = false;
  }

  HiltAbstractTradeFragment(int layoutId, boolean delegateToParent) {
    super(layoutId, delegateToParent);
    injected = false;
  }

  HiltAbstractTradeFragment(boolean delegateToParent) {
    super(delegateToParent);
    injected = false;
  }

  // Wraps the fragment's context once so the injected components can be reached from it.
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = dagger.hilt.android.internal.managers.a.b(super.c0(), this);
      contextFixDisabled = FragmentContextFix.isDisabled(super.c0());
    }
  }

  @Override
  public Context c0(
      ) {
    // Null is returned only while the base context is null and the flag is false. The flag stays
    // false until the wrapper is first built.
    if (super.c0() == null && !contextFixDisabled) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater m1(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.m1(savedInstanceState);
    // cloneInContext leaves the base inflater unchanged.
    return baseLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(baseLayoutInflater, this));
  }

  @Override
  public void Z0(Activity activity) {
    super.Z0(activity);
    ContextWrapper wrapper = componentContext;
    // A repeated attach is accepted only for the same activity the wrapper was built on.
    Preconditions3.checkState(wrapper == null || dagger.hilt.android.internal.managers.a.d(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    injectMembers();
  }

  @Override
  public void a1(Context context) {
    super.a1(context);
    initializeComponentContext();
    injectMembers();
  }

  @Override
  protected void injectMembers() {
    // Both Z0 and a1 call this; the flag makes injection run once per instance.
    if (!injected) {
      injected = true;
      ((AbstractTradeFragmentInjector) ((ComponentHolder) HiltUtils.cast(this)).getComponent()).injectAbstractTradeFragment((AbstractTradeFragment) HiltUtils.cast(this));
    }
  }
}
