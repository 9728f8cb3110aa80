// Stand-in for the SDK's config server, on loopback, for running and testing this SDK; not the real server.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET .../game/&lt;name&gt;.json serves dataDir/&lt;name&gt;.json (404 with an empty body if absent).
 * POST .../is_bl_opi answers {"data":{"is_block":...}}, true when the form's open_id is a line of
 * dataDir/blocked.txt. Anything else is 404.
 */
public class ConfigServer {
    private static final Pattern GAME = Pattern.compile(".*/game/([^/]+)\\.json");

    private final File dataDir;
    private HttpServer server;

    public ConfigServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", this::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher game = GAME.matcher(path);
            if ("GET".equals(method) && game.matches()) {
                File file = new File(dataDir, game.group(1) + ".json");
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, null);
                }
            } else if ("POST".equals(method) && path.endsWith("/is_bl_opi")) {
                String openId = parseForm(readAll(exchange.getRequestBody())).get("open_id");
                String json = "{\"data\":{\"is_block\":" + isBlocked(openId) + "}}";
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, null);
            }
        } finally {
            exchange.close();
        }
    }

    private boolean isBlocked(String openId) throws IOException {
        File list = new File(dataDir, "blocked.txt");
        if (openId == null || !list.isFile()) {
            return false;
        }
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().equals(openId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ConfigServer(new File(args[0])).start());
    }
}
