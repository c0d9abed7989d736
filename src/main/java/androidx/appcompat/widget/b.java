package androidx.appcompat.widget;

/**
 * Under its shrinker-given name: Service's OkHttp authenticator, the same retry as
 * android.support.v4.media.b, and the outlined helper r that joins three texts.
 */
public class b extends android.support.v4.media.b {

    public static String r(String first, String second, String third) {
        return first + second + third;
    }
}
