package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Token callback that only keeps the FirebaseMessaging instance it was given.
 */
public final class TokenRegistration implements TokenProvider.TokenCallback {
  public final FirebaseMessaging messaging;

  public TokenRegistration(FirebaseMessaging messaging) {
    this.messaging = messaging;
  }
}
