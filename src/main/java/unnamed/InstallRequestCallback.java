/*
 * Completes a TaskListener for an install request once the remote result arrives: after the base
 * class has handled the extras, a nonzero error code fails the task with an InstallError, and
 * otherwise a result is built from the extras and the request id.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Callback for install request result.
 */
final class InstallRequestCallback extends InstallCallbackBase {
    private final String requestId;
    final InstallManager installManager;

    InstallRequestCallback(InstallManager installManager, TaskListener listener, String requestId) {
        super(installManager, new CallbackTag("OnRequestInstallCallback"), listener);
        this.installManager = installManager;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Bundle extras) throws RemoteException {
        // The base handling runs before the error check.
        super.onResult(extras);

        int errorCode = InstallManager.getErrorCode(extras);
        // 0 means success; any other code fails the task and skips building a result.
        if (errorCode != 0) {
            listener.setException(new InstallError(errorCode));
            return;
        }
        listener.setResult(InstallManager.createResult(installManager, extras, requestId));
    }
}
