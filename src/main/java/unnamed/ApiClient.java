/*
 * Abstract, deprecated client base with a static registry of instances whose keys are held weakly,
 * so an entry disappears once its client is garbage-collected. The base connect, getLooper,
 * isConnectedTo and execute each throw UnsupportedOperationException, so a subclass must override
 * whichever of them its callers use.
 */
package unnamed;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Deprecated
public abstract class ApiClient {
  private static final Set<ApiClient> CLIENTS =
      Collections.newSetFromMap(new WeakHashMap<ApiClient, Boolean>());

  @Deprecated
  public interface ConnectionCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks {}

  @Deprecated
  public interface ConnectionFailedListener extends com.google.android.gms.common.api.internal.OnConnectionFailedListener {}

  public void connect() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the shared set itself, not a copy. The lock is held only while the reference is read.
   */
  public static Set<ApiClient> getAllClients() {
    synchronized (CLIENTS) {
      return CLIENTS;
    }
  }

  public Looper getLooper() {
    throw new UnsupportedOperationException();
  }

  public boolean isConnectedTo(com.google.android.gms.common.api.Api<?> api) {
    throw new UnsupportedOperationException();
  }

  public <A extends com.google.android.gms.common.api.Api.AnyClient, T extends com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl<? extends com.google.android.gms.common.api.Result, A>> T execute(
      T type) {
    throw new UnsupportedOperationException();
  }

}
