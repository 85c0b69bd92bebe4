/*
 * Wires the history fragment into Hilt dependency injection. On the first attach it builds a
 * component-backed context wrapper and passes the fragment to HistoryFragmentCallback so its
 * members are filled. getContext and onGetLayoutInflater both hand out wrapped contexts, so code
 * and views in the fragment resolve through the fragment component. The wrapper is built lazily
 * and shared by attach and getContext, and the injected flag makes injection run at most once per
 * instance.
 */
package net.syronix.metatrader5.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.HistoryFragmentCallback;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

abstract class HiltFragmentBase extends BaseToolbarFragment {
  // Context wrapper created for this Fragment.
  private ContextWrapper componentContext;

  // Whether getContext() returns the wrapper even while the Fragment is detached.
  private boolean contextUsesHilt;

  // Whether or not this Fragment has been injected.
  private boolean injected = false;

  HiltFragmentBase() {}

  HiltFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  HiltFragmentBase(boolean isInteractive) {
    super(isInteractive);
  }

  HiltFragmentBase(int contentLayoutId, boolean isInteractive) {
    super(contentLayoutId, isInteractive);
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      // The wrapper is built around super.getContext(), so it must first run while the fragment is
      // attached; later calls keep the first wrapper.
      componentContext = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // When the fix flag reads as disabled, this is true and getContext keeps returning the
      // wrapper after detach.
      contextUsesHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Injects the Fragment's members once, when it is first attached.
   */
  @Override
  protected void injectMembers() {
    if (!injected) {
      // The flag is set before the callback runs, so a second attach or a re-entrant call does not
      // inject again.
      injected = true;
      ((HistoryFragmentCallback) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onHistoryFragmentReady((HistoryFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A reattach must reach the same activity the stored wrapper was built from; a different one
    // fails the state check.
    Preconditions.checkState(
        componentContext == null
        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(
            componentContext) == activity,
        "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectMembers();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectMembers();
  }

  @Override
  public Context getContext() {
    // Detached fragments report null unless contextUsesHilt is set, which keeps the default
    // fragment behavior.
    if (super.getContext() == null && !contextUsesHilt) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater with a wrapped context lets views inflated for this fragment see the
    // component context.
    return layoutInflater.cloneInContext(
        dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }
}
