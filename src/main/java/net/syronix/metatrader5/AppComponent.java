package net.syronix.metatrader5;

import java.util.Collections;
import java.util.Set;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;

import unnamed.BundleCallback;
import unnamed.NavigationController;
import unnamed.PopupController;
import unnamed.PopupHost;

/**
 * The one hand-written DI component, in place of what Hilt would generate: the application creates
 * it and returns it from generatedComponent(). It creates the shared objects once and hands them to
 * the activities and fragments through their injectors and field binders.
 */
public class AppComponent implements
        GeneratedComponent,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    /** The one router over the activity's navigation containers (its constructor is protected). */
    public final NavigationController navigation = new NavigationController() {};
    public final PopupController popups = new PopupHost();
    /** The screens keep no state beyond what each saves itself. */
    public final BundleCallback stateHelper = outState -> {};

    /** No module disables Hilt's fragment getContext() fix. */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }
}
