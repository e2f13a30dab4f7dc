package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's ad server. It answers the form POSTs the loaders send: getad.php lists
 * the ads of the posted adtype from ads.tsv in the data folder (read on every request),
 * updatedownloadcount.php and updatecount.php count downloads per package and clicks per
 * (from, clicked) pair, and icons/ serves the icon files.
 */
public class AdServer {

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public AdServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int downloads(String packageName) {
        return downloads.getOrDefault(packageName, 0);
    }

    public int clicks(String fromPackage, String clickedPackage) {
        return clicks.getOrDefault(fromPackage + " > " + clickedPackage, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.startsWith("/icons/")) {
            File icon = new File(new File(dataDir, "icons"), new File(path).getName());
            if (icon.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/getad.php")) {
            sendJson(exchange, ads(form.get("adtype"), exchange));
        } else if (path.equals("/updatedownloadcount.php") && form.containsKey("packagename")) {
            downloads.merge(form.get("packagename"), 1, Integer::sum);
            sendJson(exchange, "{\"success\":1}");
        } else if (path.equals("/updatecount.php") && form.containsKey("clickedpackagename")) {
            clicks.merge(form.get("frompackagename") + " > " + form.get("clickedpackagename"), 1, Integer::sum);
            sendJson(exchange, "{\"success\":1}");
        } else {
            sendJson(exchange, "{\"success\":0}");
        }
    }

    private String ads(String adType, HttpExchange exchange) throws IOException {
        String iconBase = "http://" + exchange.getLocalAddress().getHostString() + ":"
                + exchange.getLocalAddress().getPort() + "/icons/";
        StringBuilder data = new StringBuilder();
        File table = new File(dataDir, "ads.tsv");
        List<String> lines = table.isFile() ? Files.readAllLines(table.toPath()) : List.of();
        for (String line : lines) {
            String[] cols = line.split("\t");
            if (line.startsWith("#") || cols.length < 4 || !cols[0].equals(adType)) {
                continue;
            }
            data.append(data.length() == 0 ? "" : ",")
                    .append("{\"app_name\":").append(quote(cols[1]))
                    .append(",\"package_name\":").append(quote(cols[2]))
                    .append(",\"app_icon\":").append(quote(iconBase + cols[3])).append("}");
        }
        return data.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + data + "]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
