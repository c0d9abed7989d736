/*
 * Sends each authentication challenge that OkHttp reports to NoorlibApp.authorizeRequest. OkHttp
 * sends whatever request comes back in place of the failed one, and a null return makes it stop
 * retrying.
 */
package android.support.v4.media;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.valrito.noorlib.app.NoorlibApp;

/**
 * The OkHttp authenticator that answers a 401 by retrying the request through
 * NoorlibApp.authorizeRequest.
 */
public class TokenRefreshAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) {
        return NoorlibApp.authorizeRequest(response);
    }
}
