/*
 * Stand-in for every server the MIDlet talks to, reached as the JVM's HTTP proxy
 * (-Dhttp.proxyHost/-Dhttp.proxyPort): the social network's /method/audio.get answered from
 * catalogue.json; the files under www/<host>/ (media.example MP3s, app-server.example/music images,
 * messenger.example/smiles); and app-server.example/proxy.php?<url>, whose inner /search?term= is
 * answered from the catalogue and any other inner URL served as that host's file. A trailing
 * BlackBerry connection parameter (;interface=... or ;deviceside=...) is dropped from a request,
 * as the phone's network stack would. Run: java standin.StandInServer [port]; it prints its port.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every request goes through one handler, which chooses a branch by path. The audio.get branch and
 * the proxied search branch build their JSON from the catalogue, which is parsed once when the
 * class loads. Every other request is looked up as a classpath resource under www, then host, then
 * path, and a missing resource gets a 404 reply. Each reply declares its exact body length and
 * sets no headers of its own.
 */
public final class StandInServer {

    private static final JSONObject CATALOGUE = new JSONObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8));

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getAddress().getPort());
        System.out.flush();
    }

    /** Starts the server on 127.0.0.1 at port, a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = URI.create(exchange.getRequestURI().toString().replaceFirst(";(interface|deviceside)=[^;]*$", ""));
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (uri.getPath().equals("/method/audio.get")) {
            reply(exchange, 200, audioGet(parameters(uri.getRawQuery())).getBytes("UTF-8"));
        } else if (uri.getPath().equals("/proxy.php")) {
            URI inner = URI.create(uri.getRawQuery());
            if (inner.getPath().equals("/search")) {
                reply(exchange, 200, search(parameters(inner.getRawQuery()).get("term")).getBytes("UTF-8"));
            } else {
                file(exchange, inner.getHost(), inner.getRawPath());
            }
        } else {
            file(exchange, host, uri.getRawPath());
        }
    }

    /** audio.get: the owner's tracks from offset, count of them, each item's fields in the API's order. */
    private static String audioGet(Map<String, String> query) {
        if (!CATALOGUE.getString("token").equals(query.get("access_token"))) {
            return "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token.\"}}";
        }
        JSONArray tracks = CATALOGUE.getJSONArray("tracks");
        boolean owner = CATALOGUE.getString("owner_id").equals(query.get("owner_id"));
        int total = owner ? tracks.length() : 0;
        int from = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int to = query.containsKey("count") ? Math.min(total, from + Integer.parseInt(query.get("count"))) : total;
        StringBuilder json = new StringBuilder("{\"response\":{\"count\":").append(total).append(",\"items\":[");
        for (int i = from; i < to; i++) {
            JSONObject track = tracks.getJSONObject(i);
            json.append(i > from ? ",{" : "{")
                .append("\"artist\":").append(quote(track.getString("artist")))
                .append(",\"id\":").append(i + 1)
                .append(",\"owner_id\":").append(CATALOGUE.getString("owner_id"))
                .append(",\"title\":").append(quote(track.getString("title")))
                .append(",\"duration\":").append(track.getInt("duration"))
                .append(",\"url\":").append(quote("http://media.example:80/" + track.getString("file") + "?extra=" + (i + 1)))
                .append('}');
        }
        return json.append("]}}").toString();
    }

    /** The cover search: the catalogue's tracks with art whose "artist title" is the term. */
    private static String search(String term) {
        JSONArray results = new JSONArray();
        JSONArray tracks = CATALOGUE.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            if (track.has("art") && (track.getString("artist") + " " + track.getString("title")).equalsIgnoreCase(term)) {
                results.put(new JSONObject().put("artistName", track.getString("artist")).put("trackName", track.getString("title"))
                    .put("artworkUrl100", track.getString("art")));
            }
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results).toString();
    }

    private static void file(HttpExchange exchange, String host, String path) throws IOException {
        byte[] body = resource("www/" + host + path);
        if (body == null) {
            reply(exchange, 404, "Not Found".getBytes("UTF-8"));
        } else {
            reply(exchange, 200, body);
        }
    }

    private static String quote(String text) {
        return JSONObject.quote(text).replace("/", "\\/");
    }

    private static Map<String, String> parameters(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static byte[] resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0;) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
