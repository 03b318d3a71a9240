// Part of the stand-in of the WordPress REST server (https://news.example) for runs and tests:
// the route that sends the app's own https://news.example/... requests to the stand-in on 127.0.0.1.
package standin.wordpress;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * A JVM-wide {@link URL#setURLStreamHandlerFactory} whose https handler opens
 * {@code http://127.0.0.1:<port><path>?<query>} for host news.example, and for every other host
 * the JDK's own https handler. Every other protocol (http included) keeps its default handler.
 * <p>
 * The port is read on each request from the system property {@link #PORT_PROPERTY}, so a restarted
 * stand-in on another port is found, also when the route was installed by a copy of this class
 * from another class loader (Robolectric loads the test classes once per sandbox).
 */
final class NewsExampleRoute implements URLStreamHandlerFactory {
    static final String HOST = "news.example";
    static final String PORT_PROPERTY = "standin.wordpress.port";
    private static final String INSTALLED_PROPERTY = "standin.wordpress.route";

    /**
     * An https URL made before the factory is set carries the JDK's https handler; a URL built
     * against it with {@code new URL(context, spec)} for the same protocol inherits that handler.
     */
    private final URL defaultHttps;

    private NewsExampleRoute(URL defaultHttps) {
        this.defaultHttps = defaultHttps;
    }

    /** Installs the route once per JVM. */
    static synchronized void install() {
        if (System.getProperty(INSTALLED_PROPERTY) != null) return;
        try {
            URL.setURLStreamHandlerFactory(new NewsExampleRoute(new URL("https://localhost/")));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error e) {
            throw new IllegalStateException("another URLStreamHandlerFactory is already set in this JVM", e);
        }
        System.setProperty(INSTALLED_PROPERTY, "installed");
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? new Https() : null;
    }

    private final class Https extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            if (HOST.equalsIgnoreCase(url.getHost())) {
                String port = System.getProperty(PORT_PROPERTY);
                if (port == null) throw new ConnectException("WordPress stand-in for " + HOST + " is not running");
                return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
            }
            URL real = new URL(defaultHttps, url.toExternalForm());
            return proxy == null ? real.openConnection() : real.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
