/*
 * Client builder that turns the generic build arguments into a SignInServiceClient. It passes
 * context, looper, client settings and both connection listeners through unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignInClientFactory2 extends ApiRegistry.ClientBuilder {

    @Override
    public final ApiRegistry.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                                Object options,
                                                ApiClient.ConnectionFailedListener connectionFailedListener,
                                                ApiClient.ConnectionCallbacks connectionCallbacks) {
        // options must be a GoogleSignInOptions or null; any other type throws ClassCastException
        // here.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) options;
        return new SignInServiceClient(context, looper, clientSettings, googleSignInOptions,
                connectionFailedListener, connectionCallbacks);
    }
}
