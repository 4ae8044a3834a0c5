// Host stand-in for the more-apps list server, which cannot be had here: on 127.0.0.1 it serves
// /utilityapps/utilityappstore.php from a JSON file, and the icons in stubs/host/data/icons. The
// JVM's HTTP proxy settings send the app's fixed address to it.
package dj.name.mixer.djnamemixer.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppListServer {
    public static final Path APP_LIST = Paths.get("stubs/host/data/apps.json");
    private static final Path ICONS = Paths.get("stubs/host/data/icons");

    /** Serves appList on a free port and points http.proxyHost and http.proxyPort at it. */
    public static HttpServer start(Path appList) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/utilityapps/utilityappstore.php", exchange -> send(exchange, appList));
        server.createContext("/utilityapps/icons/", exchange ->
                send(exchange, ICONS.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName())));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void send(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
