/*
 * Callback that takes a single Bundle as input.
 */
package unnamed;

import android.os.Bundle;

public interface BundleCallback {
  void accept(Bundle input);
}
