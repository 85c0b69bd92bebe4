/*
 * Receives either a failed connection result or the granted scopes together with an account
 * accessor.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface ScopeListener {
    void onConnectionFailed(ConnectionResult connectionResult);

    void onScopesGranted(com.google.android.gms.common.internal.IAccountAccessor resolveResult, Set<Scope> scopes);
}
