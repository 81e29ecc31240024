// Stand-in for the app's ad/art-effect API (not the real service): a plain-http server on this machine
// that answers WebAPI's three paths from stubs/backend/data.json and hosts the art server under /art/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BackendServer {
    private static final String API = "/Suit_App/SocialSuit/apiTest/";
    private final HttpServer server;
    private final JsonObject data;

    private BackendServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(API, this::handle);
        server.createContext("/art/", new ArtServer());
        server.start();
    }

    /** Starts the server on localhost:port with the data file stubs/backend/data.json of the project. */
    public static BackendServer start(int port) throws IOException {
        File file = new File("stubs/backend/data.json");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new BackendServer(port, new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || auth.trim().isEmpty()) {
                send(exchange, 401, reply("0", "Authorization required"));
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(API.length());
            String method = exchange.getRequestMethod();
            if (path.equals("get_ad_data.php") && method.equals("GET")) {
                JsonObject body = reply("1", "ok");
                body.add("ads", data.get("get_ad_data"));
                send(exchange, 200, body);
            } else if (path.equals("getAdData.php") && method.equals("POST")) {
                String appName = null;
                try (InputStream in = exchange.getRequestBody()) {
                    JsonElement posted = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (posted.isJsonObject() && posted.getAsJsonObject().has("app_name")) {
                        appName = posted.getAsJsonObject().get("app_name").getAsString();
                    }
                } catch (RuntimeException e) {
                    send(exchange, 400, reply("0", "Invalid body"));
                    return;
                }
                JsonArray list = new JsonArray();
                for (JsonElement app : data.getAsJsonArray("apps")) {
                    if (app.getAsJsonObject().get("app").getAsString().equals(appName)) {
                        list.add(app);
                    }
                }
                JsonObject body = reply(list.size() > 0 ? "1" : "0", list.size() > 0 ? "ok" : "Unknown app");
                body.add("getAdData", list);
                send(exchange, 200, body);
            } else if (path.equals("getArtEffects.php") && method.equals("GET")) {
                JsonObject body = reply("1", "ok");
                body.add("data", data.get("art_effects"));
                send(exchange, 200, body);
            } else {
                send(exchange, 404, reply("0", "Not found"));
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonObject reply(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", code);
        o.addProperty("ResponseMsg", message);
        return o;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
