// Host stand-in, on the test class path only: the Android platform's legacy HTTP client, which
// Robolectric's android-all leaves out. Volley names it for Android versions before 2.3 only, but the
// JVM, unlike Android, must find it to load Volley at all.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        // Always throws here, whereas Android's newInstance returns a new client.
        throw new UnsupportedOperationException("Not on this host");
    }
}
