/*
 * Handles sign-out and revoke requests arriving over Binder. Each request first checks through
 * CallerVerifier that the calling UID is Google Play services and throws SecurityException
 * otherwise. Only after that check does it touch stored sign-in data.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Service-side entry point for sign-in calls made by Google Play services.
 */
public final class SignInService2 extends SignInServiceBase {

    private final Context context;

    public SignInService2(Context context) {
        this.context = context;
    }

    /**
     * Check that the caller is Google Play Services.
     */
    private final void verifyGooglePlayCaller() {
        // Binder.getCallingUid reports the remote caller's UID while an incoming transaction is
        // being handled.
        if (!CallerVerifier.verify(context, Binder.getCallingUid())) {
            throw new SecurityException(
                    "Calling UID " + Binder.getCallingUid() + " is " + "not Google Play services.");
        }
    }

    @Override
    public final void signOut() {
        verifyGooglePlayCaller();
        SignInDataStore store = SignInDataStore.getInstance(context);
        GoogleSignInAccount account = store.getLastSignedInAccount();

        // Uses GoogleSignInOptions.w unless an account is stored, in which case the saved options
        // are used. The built client then runs q() when an account exists and r() when none does.
        GoogleSignInOptions options = GoogleSignInOptions.w;
        if (account != null) {
            options = store.getSavedOptions();
        }
        com.google.android.gms.auth.api.signin.b googleSigninClient =
                com.google.android.gms.auth.api.signin.a.a(context, options);
        if (account != null) {
            googleSigninClient.q();
        } else {
            googleSigninClient.r();
        }
    }

    @Override
    public final void revokeAccess() {
        verifyGooglePlayCaller();
        SignInRevoker.getInstance(context).revoke();
    }
}
