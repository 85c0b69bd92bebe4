/*
 * One callback with no arguments: the host learns that a resume happened, but not which screen.
 */
package unnamed;

/**
 * An activity that wants to hear when one of the chat creation screens comes to the front.
 */
public interface FragmentHost {
    void onFragmentResumed();
}
