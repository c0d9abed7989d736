package androidx.appcompat.widget;

/**
 * Service's OkHttp authenticator, the same retry as android.support.v4.media.TokenRefreshAuthenticator,
 * and the helper concat that joins three texts.
 */
public class ServiceAuthenticator extends android.support.v4.media.TokenRefreshAuthenticator {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
