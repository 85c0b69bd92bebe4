/*
 * Attaches Hilt injection to ObjectInfoFragment and gives it a Hilt context wrapper in place of
 * the plain fragment context. Both onAttach overloads call the superclass first, then build the
 * wrapper once through injectIfNeeded, then run inject, which reaches the component through this
 * instance and injects into it as an ObjectInfoFragment. getContext and onGetLayoutInflater send
 * callers through wrappers built by FragmentComponentManager. The wrapper and both flags are set
 * once per instance and never reset.
 */
package net.syronix.metatrader5.ui.objects;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader5.ui.common.BaseSelectionFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import unnamed.ObjectInfoFragment_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

abstract class ObjectInfoHiltBase extends BaseSelectionFragment {
  /**
   * Built on first use from the superclass context and kept from then on, so every later attach or
   * getContext call reuses it.
   */
  private ContextWrapper hiltContextWrapper;
  /**
   * Read from FragmentGetContextFix when the wrapper is built; when true, getContext keeps
   * returning the wrapper after the base context has become null.
   */
  private boolean contextRetained;

  /**
   * Ensures fields are injected once, even when both onAttach overloads run or the fragment is
   * attached again.
   */
  private boolean injected = false;

  ObjectInfoHiltBase() {}

  ObjectInfoHiltBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * Only builds the wrapper; injection is done by inject. It runs after super.onAttach, when
   * super.getContext() holds the host context.
   */
  private void injectIfNeeded() {
    if (hiltContextWrapper == null) {
      hiltContextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextRetained = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    if (!injected) {
      // The flag is set before injecting, so any later call skips straight past.
      injected = true;
      ((ObjectInfoFragment_GeneratedInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((ObjectInfoFragment) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = hiltContextWrapper;
    // An existing wrapper must belong to the same activity; attaching to a different one makes
    // checkState throw with this message.
    Preconditions.checkState(
        contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    injectIfNeeded();
    inject();
  }

  ObjectInfoHiltBase(boolean rightColumn) {
    super(rightColumn);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectIfNeeded();
    inject();
  }


  @Override
  public Context getContext() {
    // Returns null only when the base context is null and contextRetained is false; in every other
    // case the wrapper is built if needed and returned.
    if (super.getContext() == null && !contextRetained) {
      return null;
    }
    injectIfNeeded();
    return hiltContextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater carries a wrapper tied to this fragment, so views it inflates get that
    // context instead of the plain one.
    return localInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(localInflater, this));
  }
}
