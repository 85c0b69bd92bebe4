package unnamed;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.PopularChannelsFragment;

public final class PopularChannelsCallback implements ResultCallback {
    public final PopularChannelsFragment fragment;

    public PopularChannelsCallback(PopularChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        PopularChannelsFragment.updateDialogs(this.fragment, (ChatDialog[]) result);
    }

    @Override
    public void onError(Exception e) {
        ErrorReporter.reportError(this, e);
    }
}
