/*
 * Always starts from a new empty Bundle, so only the BundleArgs setters put keys in it.
 */
package unnamed;

import android.os.Bundle;

/**
 * The broker search's arguments; it takes none of its own.
 */
public class BrokerSearchArgs extends BundleArgs {
    public BrokerSearchArgs() {
        super(new Bundle());
    }
}
