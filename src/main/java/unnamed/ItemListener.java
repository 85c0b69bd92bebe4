/*
 * Single-method callback that receives a RenderTarget through onEventReceived.
 */
package unnamed;

public interface ItemListener {
    void onEventReceived(RenderTarget target);
}
