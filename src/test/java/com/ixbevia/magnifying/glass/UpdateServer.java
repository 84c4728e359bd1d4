package com.ixbevia.magnifying.glass;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The update server, which can't be had, served from 127.0.0.1: the app's https URLs are pointed at it
 * inside this JVM. It answers each request with the file served for the URL's query (the app's URLs
 * differ only there), or an empty body.
 */
final class UpdateServer {
    static final String CHECKER_FILE = "id=DEVELOPER_ID_PLACEHOLDERkt_magnifying_glass_magnifier_4.php";
    static final String FEATURED_APPS = "id=YOUR_DEVELOPER_ID";
    private static final String FILES = "magnifier.update.files";
    private static final String LAST_START = "magnifier.last.start";

    /**
     * Files by query: one map and one server for the JVM, whichever Robolectric sandbox asks first.
     */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, String> files() throws IOException {
        Map<String, String> files = (Map<String, String>) System.getProperties().get(FILES);
        if (files == null) {
            Map<String, String> served = new ConcurrentHashMap<>();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = served.getOrDefault(String.valueOf(exchange.getRequestURI().getQuery()), "").getBytes(UTF_8);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            int port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
                }
            });
            System.getProperties().put(FILES, served);
            files = served;
        }
        return files;
    }

    /**
     * Serves a file to the update checks that start from now on: first waits until the check of any Magnifier
     * started by an earlier test (3 s after its start) has read its own.
     */
    static void serve(String query, String body) throws Exception {
        long wait = Long.parseLong(System.getProperty(LAST_START, "0")) + 3500 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        files().put(query, body);
    }

    static void magnifierStarted() throws IOException {
        files();
        System.setProperty(LAST_START, String.valueOf(System.currentTimeMillis()));
    }

    static void clear() throws IOException {
        files().clear();
    }
}
