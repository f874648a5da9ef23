/*
 * Stand-in for the app's web backend, which can't be had here: the scripts sv_fest_app.php (events)
 * and sv_sehen_app.php (sights and galleries), the map pages Maps.php and Maps2.php, the pictures
 * and the directions service. Written from the app's calls, not from any real backend.
 *
 * It is a plain HTTP proxy on a loopback port: the JVM's http.proxyHost and http.proxyPort point
 * the app's http:// hosts at it, and it answers by the request's path. The rows lie beside it in
 * sv_fest_app.tsv and sv_sehen_app.tsv (first line: the field names), the pictures in bilder/.
 * Run alone: java stubs/standin/Backend.java PORT (from the project's root).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {
    static final Path DIR = Paths.get("stubs", "standin");
    static final double METERS_PER_DEGREE = 111195;
    static final double METERS_PER_SECOND = 50 / 3.6;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("stand-in backend on 127.0.0.1:" + args[0]);
    }

    /** Starts the stand-in on 127.0.0.1:port (0: a free port; server.getAddress() tells which). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String script = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (script.equals("sv_fest_app.php") || script.equals("sv_sehen_app.php")) {
                Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, 200, "application/json", json(rows(script, body.get("pid"))));
            } else if (script.equals("Maps.php") || script.equals("Maps2.php")) {
                answer(exchange, 200, "text/html", mapPage(script, query.get("id")));
            } else if (path.startsWith("/bilder/") && Files.isRegularFile(DIR.resolve("bilder").resolve(script))) {
                answer(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("bilder").resolve(script)));
            } else if (path.equals("/maps/api/directions/json")) {
                answer(exchange, 200, "application/json", directions(query.get("origin"), query.get("destination")));
            } else {
                answer(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "text/plain", e.toString());
        }
    }

    static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        answer(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A form-encoded body or query; a name given twice (as cp is) keeps its last value. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** The rows of a script's data file; with a pid, only the row whose id is that pid. */
    static List<Map<String, String>> rows(String script, String pid) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve(script.replace(".php", ".tsv")), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            if (pid == null || row.get("id").equals(pid.trim())) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            sb.append(sb.length() > 1 ? ",\n{" : "{");
            String separator = "";
            for (Map.Entry<String, String> field : row.entrySet()) {
                sb.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            sb.append('}');
        }
        return sb.append("]").toString();
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** A page naming the entry and its coordinates (Maps.php: an event, Maps2.php: a sight). */
    static String mapPage(String script, String id) throws IOException {
        boolean event = script.equals("Maps.php");
        List<Map<String, String>> rows = rows(event ? "sv_fest_app.php" : "sv_sehen_app.php", id == null ? "" : id);
        if (rows.isEmpty()) {
            return "<html><body><p>Kein Eintrag " + id + "</p></body></html>";
        }
        Map<String, String> row = rows.get(0);
        return "<html><body><h3>" + row.get("bezeichnung") + "</h3><p>" + row.get(event ? "bmap1" : "map1")
                + ", " + row.get(event ? "amap2" : "map2") + "</p></body></html>";
    }

    /**
     * Directions JSON for the way from origin to destination ("lat,lng" each): first along the
     * meridian to the destination's latitude, then along that parallel, distances from the
     * coordinates and durations at 50 km/h.
     */
    static String directions(String origin, String destination) {
        String[] from = origin.split(",");
        String[] to = destination.split(",");
        double fromLat = Double.parseDouble(from[0]), fromLng = Double.parseDouble(from[1]);
        double toLat = Double.parseDouble(to[0]), toLng = Double.parseDouble(to[1]);
        boolean north = toLat >= fromLat;
        boolean east = toLng >= fromLng;
        double northSouth = Math.abs(toLat - fromLat) * METERS_PER_DEGREE;
        double eastWest = Math.abs(toLng - fromLng) * METERS_PER_DEGREE * Math.cos(Math.toRadians(toLat));
        String turn = north == east ? "right" : "left";
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
                + step(northSouth, "Head <b>" + (north ? "north" : "south") + "</b> toward <b>Ziel</b>") + ","
                + step(eastWest, "Turn <b>" + turn + "</b> onto <b>Ziel</b>") + "]}]}]}";
    }

    static String step(double meters, String instruction) {
        long m = Math.round(meters);
        long s = Math.round(meters / METERS_PER_SECOND);
        long minutes = Math.max(1, Math.round(s / 60.0));
        String distance = m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0);
        return "{\"distance\":{\"text\":\"" + distance + "\",\"value\":" + m + "},"
                + "\"duration\":{\"text\":\"" + minutes + (minutes == 1 ? " min" : " mins") + "\",\"value\":" + s + "},"
                + "\"html_instructions\":" + quote(instruction) + "}";
    }
}
