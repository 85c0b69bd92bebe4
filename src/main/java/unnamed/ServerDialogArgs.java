/*
 * Wraps a Bundle holding a ServerRecord and a ServerLabelInfo.Group under fixed keys. The
 * constructor taking a record and group fills a new bundle and marks the dialog as not cancelable;
 * the Bundle constructor reads arguments already stored.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;

public class ServerDialogArgs extends BundleArgs {
    public ServerDialogArgs(ServerRecord server, ServerLabelInfo.Group group) {
        this(new Bundle());
        setCancelable(false);
        bundle.putParcelable("SERVER", server);
        bundle.putParcelable("GROUP", group);
    }

    public ServerDialogArgs(Bundle bundle) {
        super(bundle);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Bundle.getParcelable gives null when the key is absent.
     */
    public ServerLabelInfo.Group getGroup() {
        return bundle.getParcelable("GROUP");
    }

    public ServerRecord getServer() {
        return bundle.getParcelable("SERVER");
    }
}
