/*
 * Creates a DefaultListener for each fragment passed in, giving every listener from this factory
 * the same PopupController supplied at construction.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentComponentFactory implements ComponentFactory {
    private final PopupController popupController;

    public FragmentComponentFactory(final PopupController popupController) {
        this.popupController = popupController;
    }

    @Override
    public ScrollListener createForFragment(final Fragment fragment) {
        return new DefaultListener(fragment, this.popupController);
    }
}
