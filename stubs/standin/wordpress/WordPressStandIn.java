// A stand-in of the WordPress REST server behind https://news.example, for runs and tests.
// It serves /wp-json/wp/v2/posts and /wp-content/uploads/<image> on 127.0.0.1 from the data file
// /wordpress/posts.json (and the images next to it) on the classpath, and installs the route
// (NewsExampleRoute) that sends the app's own https://news.example/... requests to it.
package standin.wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code WordPressStandIn.start()} starts the server once per JVM (later calls return the same one)
 * and installs the route; {@link #stop()} stops it; {@link #failPosts(int)} makes the posts route
 * answer an HTTP error; {@link #port()} is the port on 127.0.0.1.
 */
public final class WordPressStandIn {
    private static final String DATA = "/wordpress/posts.json";
    private static final String POSTS = "/wp-json/wp/v2/posts";
    private static final String UPLOADS = "/wp-content/uploads/";
    private static WordPressStandIn running;

    private final List<Map<String, Object>> posts; // newest first
    private final HttpServer server;
    private volatile int failStatus;

    /** Starts the stand-in (once per JVM) and installs the route for news.example. */
    public static synchronized WordPressStandIn start() {
        if (running == null) {
            running = new WordPressStandIn();
            System.setProperty(NewsExampleRoute.PORT_PROPERTY, String.valueOf(running.port()));
            NewsExampleRoute.install();
        }
        return running;
    }

    /** Stops the server; requests for news.example then fail to connect until the next start(). */
    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        running = null;
        System.clearProperty(NewsExampleRoute.PORT_PROPERTY);
    }

    /** The port the server listens on, at 127.0.0.1. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** From now on the posts route answers this HTTP status (e.g. 500) with a WordPress error body; 0 = answer normally again. */
    public void failPosts(int status) {
        failStatus = status;
    }

    @SuppressWarnings("unchecked")
    private WordPressStandIn() {
        posts = new ArrayList<>();
        for (Object post : (List<Object>) Json.parse(new String(resource(DATA), StandardCharsets.UTF_8))) {
            posts.add((Map<String, Object>) post);
        }
        posts.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("modified")).reversed());
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
        // never keeps the JVM alive after a run.
        Thread starter = new Thread(server::start, "wordpress-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(POSTS)) {
                posts(exchange);
            } else if (path.startsWith(UPLOADS) && path.substring(UPLOADS.length()).matches("[\\w-]+\\.png")) {
                byte[] image = resource("/wordpress/" + path.substring(UPLOADS.length()));
                if (image == null) error(exchange, 404, "rest_no_route", "No such file.");
                else send(exchange, 200, "image/png", image);
            } else {
                error(exchange, 404, "rest_no_route", "No route was found matching the URL and request method.");
            }
        }
    }

    private void posts(HttpExchange exchange) throws IOException {
        if (failStatus != 0) {
            error(exchange, failStatus, "stand_in_error", "The stand-in was told to fail.");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int perPage = 0;
        int page = 0;
        Set<Long> categories = new HashSet<>();
        try {
            perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            for (String id : query.getOrDefault("categories", "").split(",")) {
                if (!id.isBlank()) categories.add(Long.valueOf(id.trim()));
            }
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (perPage < 1 || perPage > 100 || page < 1) {
            error(exchange, 400, "rest_invalid_param", "Invalid parameter(s): categories, per_page, page");
            return;
        }
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            if (categories.isEmpty() || !Collections.disjoint(categories, (List<?>) post.get("categories"))) {
                matching.add(post);
            }
        }
        if ("rand".equals(query.get("orderby"))) Collections.shuffle(matching);
        int from = Math.min((page - 1) * perPage, matching.size());
        List<Map<String, Object>> answer = matching.subList(from, Math.min(from + perPage, matching.size()));
        send(exchange, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String body = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"data\":{\"status\":" + status + "}}";
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A classpath resource's bytes, or null if there is none; the data file must be there. */
    private static byte[] resource(String name) {
        try (InputStream in = WordPressStandIn.class.getResourceAsStream(name)) {
            if (in == null) {
                if (name.equals(DATA)) throw new IllegalStateException(DATA + " is not on the classpath (stubs/ as a resource root)");
                return null;
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
