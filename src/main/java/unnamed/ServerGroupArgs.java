/*
 * Stores a server record and its label group as parcelables in a Bundle under SERVER and GROUP,
 * after setFlag(false), and reads them back with casts. The Bundle constructor wraps an existing
 * bundle, such as one taken back from arguments.
 */
package unnamed;

import android.os.Bundle;

import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;

public class ServerGroupArgs extends BundleArgs {
    public ServerGroupArgs(ServerRecord server, ServerLabelInfo.Group serverGroup) {
        this(new Bundle());
        setFlag(false);
        this.bundle.putParcelable("SERVER", server);
        this.bundle.putParcelable("GROUP", serverGroup);
    }

    @Override
    public Bundle getBundle() {
        return this.bundle;
    }

    public ServerLabelInfo.Group getGroup() {
        // Bundle.getParcelable returns null when no GROUP entry is present.
        return (ServerLabelInfo.Group) this.bundle.getParcelable("GROUP");
    }

    public ServerRecord getServer() {
        return (ServerRecord) this.bundle.getParcelable("SERVER");
    }

    public ServerGroupArgs(Bundle bundle) { super(bundle); }
}
