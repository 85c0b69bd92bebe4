/*
 * Passes a successful result, cast to a ChatDialog array, to PopularChannelsFragment.updateDialogs
 * for the held fragment, and reports errors to ErrorReporter with itself as source.
 */
package unnamed;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.PopularChannelsFragment;

public final class PopularChannelsCallback implements Callback2 {
    public final PopularChannelsFragment fragment;

    public PopularChannelsCallback(PopularChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a ChatDialog[], or the cast throws ClassCastException.
        PopularChannelsFragment.updateDialogs(this.fragment, (ChatDialog[]) result);
    }

    @Override
    public void onError(Exception e) {
        ErrorReporter.report(this, e);
    }
}
