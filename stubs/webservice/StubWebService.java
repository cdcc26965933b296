/*
 * Stand-in for the app's web service, which can't be had here: a small working replacement on the
 * JDK's HTTP server. It answers the two list requests the app makes and serves the files it lists,
 * all computed from a media folder: one subfolder a category, its .mp4 files the videos, a picture
 * of the same base name (.png, .jpg or .jpeg) a video's thumbnail.
 *
 *   java stubs/webservice/StubWebService.java PORT MEDIA_FOLDER
 *
 * The app reaches it through the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT):
 * requests are answered by path, and the URLs handed out name the host the request came for.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubWebService {
    /** API version 2: POST tag, swag and category; answers 15 videos a page. */
    static final String API2_PATH = "/VideoStatus/videos.php";
    /** API version 1: one folder, named by the path, e.g. sad_status.php for Sad; one array. */
    static final String API1_PREFIX = "/ftpmarcury/videostatus/";
    static final String API1_SUFFIX = "_status.php";
    static final String MEDIA_PATH = "/media/";
    static final int PAGE_SIZE = 15;
    static final String UNKNOWN_CATEGORY = "[{\"error\":true}]";
    static final byte[] NOT_FOUND = "Not found".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final File mediaDir;

    public StubWebService(int port, File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals(API2_PATH)) {
                    send(exchange, 200, "application/json", api2(base, params, pageOf(exchange.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith(API1_PREFIX) && path.endsWith(API1_SUFFIX)) {
                    String category = path.substring(API1_PREFIX.length(), path.length() - API1_SUFFIX.length());
                    List<File> videos = videosOf(category);
                    String body = videos == null ? UNKNOWN_CATEGORY : toJson(base, videos, 0, videos.size(), null);
                    send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", NOT_FOUND);
                }
            } else if (path.startsWith(MEDIA_PATH)) {
                File file = new File(mediaDir, path.substring(MEDIA_PATH.length()));
                if (file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", NOT_FOUND);
                }
            } else {
                send(exchange, 404, "text/plain", NOT_FOUND);
            }
        } finally {
            exchange.close();
        }
    }

    private String api2(String base, Map<String, String> params, int page) {
        List<File> videos = videosOf(params.get("category"));
        if (videos == null) {
            return UNKNOWN_CATEGORY;
        }
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(videos.size(), from + PAGE_SIZE);
        String next = to < videos.size() ? base + API2_PATH + "?page=" + (page + 1) : null;
        return toJson(base, videos, from, to, next);
    }

    /** The category's videos sorted by name, or null when the folder has no such category. */
    private List<File> videosOf(String category) {
        File[] folders = mediaDir.listFiles(File::isDirectory);
        if (category == null || folders == null) {
            return null;
        }
        for (File folder : folders) {
            if (folder.getName().equalsIgnoreCase(category)) {
                File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp4"));
                Arrays.sort(files);
                return new ArrayList<>(Arrays.asList(files));
            }
        }
        return null;
    }

    private String toJson(String base, List<File> videos, int from, int to, String next) {
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i < to; i++) {
            File video = videos.get(i);
            String name = video.getName();
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"title\":").append(quote(name))
                    .append(",\"url\":").append(quote(urlOf(base, video)));
            String stem = name.substring(0, name.lastIndexOf('.'));
            for (String extension : new String[]{".png", ".jpg", ".jpeg"}) {
                File thumbnail = new File(video.getParentFile(), stem + extension);
                if (thumbnail.isFile()) {
                    json.append(",\"thum\":").append(quote(urlOf(base, thumbnail)));
                    break;
                }
            }
            json.append("}");
        }
        if (next != null) {
            json.append(json.length() > 1 ? "," : "").append("{\"next\":").append(quote(next)).append("}");
        }
        return json.append("]").toString();
    }

    private static String urlOf(String base, File file) {
        return base + MEDIA_PATH + encode(file.getParentFile().getName()) + "/" + encode(file.getName());
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static int pageOf(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("page=")) {
                    return Math.max(1, Integer.parseInt(pair.substring(5)));
                }
            }
        }
        return 1;
    }

    /** Volley sends the form as key=value&key2=value2& (a trailing &). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/webservice/StubWebService.java PORT MEDIA_FOLDER");
            System.exit(2);
        }
        StubWebService service = new StubWebService(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stub web service on 127.0.0.1:" + service.getPort() + ", media from " + args[1]);
    }
}
