/*
 * Receives new Firebase push tokens and sends each one to the server's gcm/bind address through a
 * GcmBindRequest built with the app component's chat.
 */
package net.syronix.channels;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;

import unnamed.GcmBindRequest;
import unnamed.ServerEndpoint;

/**
 * The app's Firebase messaging service. Each new push token of the device is bound to the user's
 * SyroNixID with the web API (GcmBindRequest), which answers the ID the pushes go to. The pushes
 * themselves reach PushEventReceiver.
 */
public class FcmService extends FirebaseMessagingService {
    @Override
    public void onNewToken(final String token) {
        // The application must be a Hilt component manager whose component is an AppComponent, or
        // this cast throws.
        final AppComponent component = (AppComponent) ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
        // A new request is built for each token. Its URL is the default server address followed by
        // gcm/bind.
        new GcmBindRequest(this, component.chat) {
            @Override
            protected String getBaseUrl() {
                return ServerEndpoint.getDefaultUrl() + "gcm/bind";
            }

            @Override
            protected String getToken() {
                return token;
            }
        }.bind();
    }
}
