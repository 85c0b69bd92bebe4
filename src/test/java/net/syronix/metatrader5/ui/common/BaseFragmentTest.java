/*
 * Checks that a toolbar screen gets its shared helpers from the hosting activity's Hilt component,
 * and gets them only once. Host supplies a component of its own through GeneratedComponentManager,
 * so two Hosts hold different components. The screen is added to one Host, removed, then added to
 * a second; the objects it still holds prove it was not injected again.
 */
package net.syronix.metatrader5.ui.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /** An activity whose component is an AppComponent of its own. */
    public static class Host extends FragmentActivity implements GeneratedComponentManager<Object> {
        /**
         * A fresh AppComponent for each activity, which is what lets the assertion after the
         * re-attach tell the two activities' objects apart.
         */
        final AppComponent component = new AppComponent();

        @Override
        public Object generatedComponent() {
            return component;
        }
    }

    /** A screen with no Hilt base of its own, as the OTP screens. */
    public static class Screen extends BaseToolbarFragment {
    }

    @Test
    public void aScreenGetsWhatEveryScreenUsesFromTheActivitysComponentOnce() {
        final Host first = Robolectric.buildActivity(Host.class).setup().get();
        final Screen screen = new Screen();
        first.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();

        // The same navigation object serves both as back handler and as navigation controller.
        assertSame(first.component.navigation, screen.backHandler);
        assertSame(first.component.navigation, screen.navigationController);
        assertNotNull(screen.popupHelper);
        // The state is saved before the screen is detached, as it would be on a real detach.
        screen.onSaveInstanceState(new Bundle());

        first.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        final Host second = Robolectric.buildActivity(Host.class).setup().get();
        second.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        // After the screen is attached to the second Host it still holds the first component's
        // navigation, so attaching again does not inject again.
        assertSame(first.component.navigation, screen.backHandler);
    }
}
