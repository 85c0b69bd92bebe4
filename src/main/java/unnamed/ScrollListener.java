/*
 * Adapts HeaderListener to the names the chat screens call. Each default method forwards its
 * arguments unchanged to the matching HeaderListener method.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * The header of the chat screens: a HeaderListener under the names they call.
 */
public interface ScrollListener extends HeaderListener {
    default void onCreateMenu(Menu menu, MenuInflater inflater) { createMenu(menu, inflater); }

    default void onTitleChanged(String title, int textSize) { setTitle(title, textSize); }

    default void onSubtitleChanged(String subtitle, int textSize) { setSubtitle(subtitle, textSize); }
}
