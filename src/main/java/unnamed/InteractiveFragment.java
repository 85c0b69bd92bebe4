/*
 * Lets a host screen hand a fragment its header listener, then read the action bar background and
 * navigation bar colour to apply.
 */
package unnamed;

/**
 * A screen whose title and menu go through a HeaderListener, and whose bar colours the host
 * applies (NavHostArgs).
 */
public interface InteractiveFragment {
    void setHeaderListener(HeaderListener listener);

    int getActionBarBackground();

    int getNavBarColor();
}
