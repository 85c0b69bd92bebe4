/*
 * Callback that takes an event code, an integer value and an arbitrary object.
 */
package unnamed;

public interface EventListener {

    public void onEvent(int eventCode, int eventValue, Object eventObj);
}
