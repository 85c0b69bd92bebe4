/*
 * Builds a GoogleSignInOptions once at construction and answers the base class's overrides with
 * fixed strings and numbers. The options come from a builder that is created fresh or from the
 * caller's options. The builder is then given a token from RandomTokenGenerator and each scope in
 * clientSettings, and the result is kept for getSignInOptions. s turns a binder into a
 * SignInServiceStub, reusing a local one when the binder provides it.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class SignInServiceClient extends com.google.android.gms.common.internal.c {
    private final GoogleSignInOptions signInOptions;

    public SignInServiceClient(Context context, Looper looper, ClientSettings clientSettings,
                                GoogleSignInOptions signInOptions,
                               ApiClient.ConnectionFailedListener connectionFailedListener,
                               ApiClient.ConnectionCallbacks connectionCallbacks) {
        super(context, looper, 91, clientSettings, connectionFailedListener, connectionCallbacks);

        GoogleSignInOptions.a builder = signInOptions == null ?
                new GoogleSignInOptions.a() : new GoogleSignInOptions.a(signInOptions);

        builder.g(RandomTokenGenerator.generateToken());

        // clientSettings and its scope collection must be non-null, or this line throws.
        if (!(clientSettings.getScopes()).isEmpty()) {
            for (Scope scope: clientSettings.getScopes()) {
                builder.f(scope);
            }
        }

        this.signInOptions = builder.a();
    }

    @Override
    protected final String E() {
        // The same descriptor string is passed to queryLocalInterface in s.
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    public final int l() {
        return 12451000;
    }

    public final GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    @Override
    protected final IInterface s(IBinder binder) {
        // A null binder yields a null interface.
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns an object only for a same-process binder registered under
        // this descriptor; otherwise, or for a non-stub result, a new stub wraps the binder.
        IInterface iFace = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (iFace instanceof SignInServiceStub) {
            return (SignInServiceStub) iFace;
        }
        return new SignInServiceStub(binder);
    }
}
