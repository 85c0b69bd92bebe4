package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Interface for an object that can report a Status.
 */
public interface StatusResult {
    Status getStatus();
}
