/*
 * Enqueues work for a context under a UUID with Data arguments, and returns a future.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

public interface WorkStarter {
  com.google.common.util.concurrent.ListenableFuture<Void> enqueue(Context context, UUID id, androidx.work.Data args);
}
