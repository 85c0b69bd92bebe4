/*
 * Declares itself a Firebase instance-ID new-token listener and keeps the FirebaseMessaging
 * instance it was built with in a public field.
 */
package unnamed;

import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

public final class TokenRegistration implements FirebaseInstanceIdInternal.NewTokenListener {
  public final FirebaseMessaging messaging;

  public TokenRegistration(FirebaseMessaging messaging) {
    this.messaging = messaging;
  }
}
