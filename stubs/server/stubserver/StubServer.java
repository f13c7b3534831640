/*
 * Stub server standing in for the app's servers, which can't be had here: the episode feed
 * (www.video-server.example), the season list and covers (www.media-api.example), the comments
 * service (comments.example, HTTPS) and the country service (ip-api.com). It answers from
 * stubs/data (-Dstub.data), keeps comments per id in a folder (-Dstub.comments) and looks the
 * caller's address up in a table (-Dstub.countries). The JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts stubs/stub.p12.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String STARTED = "stub.server.started";

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1:80 and :443; Ctrl-C ends it.");
    }

    /** Starts the servers once per JVM; Robolectric loads this class once per sandbox, so a system property keeps the mark. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(STARTED) != null) return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::handle);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        char[] password = "stubstub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/stub.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        http.start();
        https.start();
        System.getProperties().put(STARTED, new HttpServer[] {http, https});
    }

    /** Stops the servers, so that requests fail as with a server that is down. */
    public static synchronized void stop() {
        HttpServer[] servers = (HttpServer[]) System.getProperties().remove(STARTED);
        if (servers != null) for (HttpServer server : servers) server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void route(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = fields(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            fields.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (host.equals("ip-api.com") && path.equals("/json/")) {
            text(exchange, country(exchange.getRemoteAddress().getAddress().getHostAddress()));
        } else if (host.equals("comments.example") && path.startsWith("/api-c/")) {
            text(exchange, comments(path.substring("/api-c/".length()), fields));
        } else if (path.matches("/animeonline/(thumbs|templates/starzstyle/anime-cover)/[^/]+\\.jpg")) {
            send(exchange, 200, "image/png", image(path));
        } else if (!Files.isRegularFile(catalogFile())) {
            // What the servers' front answers when the origin behind it is down.
            send(exchange, 523, "text/plain", "Origin is unreachable".getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("www.video-server.example") && path.equals("/animeonline/api_android/home_n.php")) {
            text(exchange, feed());
        } else if (host.equals("www.media-api.example") && path.equals("/animeonline/api_android/anime_season_list.php")) {
            text(exchange, seasons(fields.get("anime_season")));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Path catalogFile() {
        return Paths.get(System.getProperty("stub.data", "stubs/data"), "catalog.json");
    }

    private static JsonObject catalog() throws IOException {
        return new Gson().fromJson(Files.readString(catalogFile()), JsonObject.class);
    }

    /** The latest episodes, newest first. */
    private static String feed() throws IOException {
        JsonObject catalog = catalog();
        Map<String, JsonObject> anime = anime(catalog);
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("episodes")) episodes.add(e.getAsJsonObject());
        episodes.sort((a, b) -> b.get("added").getAsString().compareTo(a.get("added").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject episode : episodes) {
            JsonObject show = anime.get(episode.get("anime").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("category", show.get("id").getAsString());
            row.addProperty("category_name", show.get("name").getAsString());
            row.addProperty("yt_thumb", "http://www.video-server.example/animeonline/thumbs/" + episode.get("id").getAsString() + ".jpg");
            row.addProperty("site_views", episode.get("views").getAsString());
            row.addProperty("video_title_shrink", episode.get("title").getAsString());
            out.add(row);
        }
        return out.toString();
    }

    /** The seasons of one group, or "Not Found" for no group or an unknown one. */
    private static String seasons(String group) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog().getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            if (!season.get("group").getAsString().equals(group)) continue;
            List<String> ids = new ArrayList<>();
            for (JsonElement id : season.getAsJsonArray("anime")) ids.add(id.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("season_title", season.get("title").getAsString());
            row.addProperty("animes_ids", String.join(",", ids));
            out.add(row);
        }
        return out.size() == 0 ? "Not Found" : out.toString();
    }

    private static Map<String, JsonObject> anime(JsonObject catalog) {
        Map<String, JsonObject> anime = new HashMap<>();
        for (JsonElement e : catalog.getAsJsonArray("anime")) anime.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        return anime;
    }

    /**
     * A match gives only status, country and query, sent as text/html; ip-api.com answers with a
     * JSON content type and adds fields such as countryCode, region, city, lat, lon and isp. Any
     * address missing from the table gets the reserved-range failure, while the real service fails
     * only for private, reserved or invalid queries.
     */
    private static String country(String address) throws IOException {
        Path table = Paths.get(System.getProperty("stub.countries", Paths.get(System.getProperty("stub.data", "stubs/data"), "countries.tsv").toString()));
        for (String line : Files.readAllLines(table)) {
            String[] cells = line.split("\t");
            if (cells.length == 2 && cells[0].equals(address)) {
                JsonObject out = new JsonObject();
                out.addProperty("status", "success");
                out.addProperty("country", cells[1]);
                out.addProperty("query", address);
                return out.toString();
            }
        }
        return "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + address + "\"}";
    }

    /**
     * {id}/data.php: the id's comments, or "Not Found". ?id=&data=: "Finds" when the id has comments,
     * else the comment is stored and answered. find.php?id=&data=: stores all comments and answers them.
     */
    private static String comments(String call, Map<String, String> fields) throws IOException {
        Path folder = Paths.get(System.getProperty("stub.comments", "target/stub-comments"));
        Files.createDirectories(folder);
        if (call.endsWith("/data.php")) {
            Path file = folder.resolve(safe(call.substring(0, call.length() - "/data.php".length())));
            return Files.isRegularFile(file) ? Files.readString(file) : "Not Found";
        }
        String id = fields.get("id");
        String data = fields.get("data");
        if (id == null || data == null || !(call.isEmpty() || call.equals("find.php"))) return "Not Found";
        Path file = folder.resolve(safe(id));
        if (call.isEmpty() && Files.isRegularFile(file)) return "Finds";
        Files.writeString(file, data);
        return data;
    }

    private static String safe(String id) {
        return "id-" + id.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static Map<String, String> fields(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A plus sign is the text's own; spaces come as %20.
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A placeholder picture: a solid 64x36 PNG whose colour comes from the file name. */
    private static byte[] image(String path) throws IOException {
        int colour = path.hashCode() & 0x7f7f7f;
        int width = 64, height = 36;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(colour >> 16);
                    deflate.write(colour >> 8);
                    deflate.write(colour);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
