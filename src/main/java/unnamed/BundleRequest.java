package unnamed;

import android.os.Bundle;

final class BundleRequest extends PendingRequest<Bundle> {
    BundleRequest(int i, int i2, Bundle bundle) {
        super(i, 1, bundle);
    }

    @Override // unnamed.PendingRequest
    final void handleResponse(Bundle bundle) {
        // A missing "data" bundle completes with Bundle.EMPTY, so completion never receives null.
        Bundle bundle2 = bundle.getBundle("data");
        complete(bundle2 == null ? Bundle.EMPTY : bundle2);
    }

    @Override // unnamed.PendingRequest
    final boolean isOneWay() {
        return false;
    }
}
