package androidx.appcompat.widget;

/**
 * Service's OkHttp authenticator, the same retry as android.support.v4.media.TokenRefreshAuthenticator.
 */
public class ServiceAuthenticator extends android.support.v4.media.TokenRefreshAuthenticator {
}
