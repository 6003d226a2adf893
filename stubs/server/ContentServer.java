/*
 * Stand-in for the player's content server, which can't be had here. JDK only:
 *   java stubs/server/ContentServer.java <port> <data dir>
 * It listens on 127.0.0.1, serves what is in its data folder (JSON files get their {port} token
 * replaced by its own port) and records what the app sends there (logs/, uploads/, screenshots/,
 * player-info/, stats/). No answer is written in code.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final String API = "/api/v2/";
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final int port;
    private final File data;
    private final AtomicInteger counter = new AtomicInteger();

    ContentServer(int port, File data) {
        this.port = port;
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                server.send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        http.start();
        System.out.println("ContentServer listening on http://localhost:" + server.port + "/ serving " + server.data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(method + " " + exchange.getRequestURI());
        String[] parts = path.split("/");
        if ("POST".equals(method) && path.startsWith(API + "devices/update-info/")) {
            updateInfo(exchange, parts[parts.length - 1]);
        } else if ("POST".equals(method) && (path.equals(API + "devices/sync") || path.equals(API + "devices/log"))) {
            String type = path.endsWith("sync") ? "SYNC" : query.get("type");
            log(query.get("deviceId"), type, query.getOrDefault("description", ""));
            send(exchange, 200, "application/json", new byte[0]);
        } else if ("POST".equals(method) && path.startsWith(API + "devices/reset-votes/")) {
            log(parts[parts.length - 2], "RESET_VOTES", "audio " + parts[parts.length - 1] + " playlist " + query.get("playlist"));
            send(exchange, 200, "application/json", new byte[0]);
        } else if ("GET".equals(method) && path.equals(API + "files/create-url")) {
            String url = "http://localhost:" + port + "/uploads/" + counter.incrementAndGet();
            send(exchange, 200, "application/json", ("{\"result\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.startsWith("/uploads/")) {
            upload(exchange, path.substring("/uploads/".length()), body);
        } else if ("PUT".equals(method) && path.equals(API + "screenshots")) {
            store("screenshots/" + counter.incrementAndGet() + ".json", body);
            send(exchange, 200, "application/json", new byte[0]);
        } else if ("PUT".equals(method) && path.equals(API + "player-info")) {
            Matcher code = Pattern.compile("\"code\":(\\d+)").matcher(new String(body, StandardCharsets.UTF_8));
            store("player-info/" + (code.find() ? code.group(1) : "unknown") + ".json", body);
            send(exchange, 200, "application/json", new byte[0]);
        } else if ("PUT".equals(method) && path.equals(API + "stats")) {
            String id = String.valueOf(counter.incrementAndGet());
            String json = new String(body, StandardCharsets.UTF_8);
            Matcher idField = Pattern.compile("\"id\":\"[^\"]*\"").matcher(json);
            json = idField.find() ? idField.replaceFirst("\"id\":\"" + id + "\"") : json.replaceFirst("\\{", "{\"id\":\"" + id + "\",");
            store("stats/" + id + ".json", json.getBytes(StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.startsWith(API)) {
            // A device (devices/1001) or a playlist link (publications/5): the JSON file of that name.
            serveFile(exchange, new File(data, path.substring(API.length()) + ".json"));
        } else if ("GET".equals(method)) {
            serveFile(exchange, new File(data, path.substring(1)));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void updateInfo(HttpExchange exchange, String code) throws IOException {
        File device = new File(data, "devices/" + code + ".json");
        if (!device.isFile()) {
            send(exchange, 404, "application/json", new byte[0]);
            return;
        }
        File restart = new File(data, "devices/" + code + ".restart");
        boolean restartPlayer = restart.delete();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        String json = "{\"device\":\"" + code + "\",\"lastUpdate\":\"" + format.format(new Date(device.lastModified()))
                + "\",\"systemDate\":\"" + format.format(new Date()) + "\",\"restartPlayer\":" + restartPlayer + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange, String slot, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatch.find()) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(headers);
            if (name.find()) {
                String filename = new File(name.group(1)).getName();
                store("uploads/" + slot + "/" + filename, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                String object = "/gs/player-uploads-bucket/" + slot + "/" + filename;
                String json = "{\"blobInfo\":{\"gsObjectName\":\"" + object + "\"},\"location\":\"http://localhost:" + port
                        + "/uploads/" + slot + "/" + filename + "\"}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            start = next;
        }
        send(exchange, 400, "text/plain", new byte[0]);
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.startsWith("application/json")) {
            content = new String(content, StandardCharsets.UTF_8).replace("{port}", String.valueOf(port)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(file.lastModified()) + "-" + content.length + "\"");
        send(exchange, 200, type, content);
    }

    private static String contentType(String name) {
        Map<String, String> types = new HashMap<>();
        types.put("png", "image/png");
        types.put("jpg", "image/jpeg");
        types.put("mp4", "video/mp4");
        types.put("mp3", "audio/mpeg");
        types.put("html", "text/html; charset=utf-8");
        types.put("css", "text/css");
        types.put("json", "application/json");
        types.put("apk", "application/vnd.android.package-archive");
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return types.getOrDefault(extension, "application/octet-stream");
    }

    private void log(String device, String type, String description) throws IOException {
        String line = new SimpleDateFormat(DATE_FORMAT).format(new Date()) + "\t" + device + "\t" + type + "\t" + description + "\n";
        File file = new File(data, "logs/" + device + ".log");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void store(String name, byte[] content) throws IOException {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
