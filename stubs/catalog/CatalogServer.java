// Stand-in for the other-apps catalog server (not the real one), run on this machine: it answers
// GET on the path of AppConfig.apiUrl with {"AdActivity":[...]}, the entries that a data file
// (stubs/catalog/apps.json) lists for the request's non-empty "link" value; a package that the
// file does not list gets an empty list.
package catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.velrivel.army.photosuit.montage.cache.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CatalogServer {
    private final HttpServer server;
    private final String path = URI.create(AppConfig.apiUrl).getPath();

    public CatalogServer(File data) throws IOException {
        final JsonObject apps = JsonParser.parseString(
                new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String link = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("link=") && pair.length() > 5) {
                    link = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            JsonObject response = new JsonObject();
            response.add("AdActivity", apps.has(link) ? apps.get(link) : new JsonArray());
            byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address for AppConfig.apiUrl: this server's, with the path and query that the app names. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path + "?link=";
    }

    public void stop() {
        server.stop(0);
    }
}
