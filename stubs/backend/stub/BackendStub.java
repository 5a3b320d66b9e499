/*
 * Stand-in for ArchivePlayer's backend, which can't be had here: a small HTTP server on the JDK
 * alone that answers the app's three requests from the data files in a folder,
 *   GET /broadcasts/version  -> version.txt as {"version": "<n>"}
 *   GET /broadcasts          -> broadcasts.json
 *   GET /broadcast/<id>      -> broadcast/<id>.json, 404 for an unknown id
 * and serves images/<name>. "{base}" in the data becomes this server's own address. A request
 * whose Token header is not an unexpired JWT signed (HS256) with the app's key gets 401.
 * Run alone: java stubs/backend/stub/BackendStub.java [port] [data folder]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {

    /** The key that the app signs its tokens with (tk.valrivo.archiveplayer.utilities.JWTutils). */
    private static final byte[] KEY = "archiveplayer-app-key".getBytes(StandardCharsets.UTF_8);
    private static final Pattern EXP = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)");
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_]+");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/data"));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", file(data.resolve("images"), path.substring(8)));
            return;
        }
        if (!validToken(exchange.getRequestHeaders().getFirst("Token"))) {
            send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        if (path.equals("/broadcasts/version"))
            body = ("{\"version\": \"" + new String(Files.readAllBytes(data.resolve("version.txt")),
                    StandardCharsets.UTF_8).trim() + "\"}").getBytes(StandardCharsets.UTF_8);
        else if (path.equals("/broadcasts"))
            body = file(data, "broadcasts.json");
        else if (path.startsWith("/broadcast/"))
            body = file(data.resolve("broadcast"), path.substring(11) + ".json");
        else
            body = null;
        if (body != null)
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static byte[] file(Path folder, String name) throws IOException {
        Path file = folder.resolve(name);
        return ID.matcher(name.substring(0, Math.max(0, name.lastIndexOf('.')))).matches() && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean validToken(String token) {
        if (token == null)
            return false;
        String[] parts = token.split("\\.");
        if (parts.length != 3)
            return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2])))
                return false;
            Matcher exp = EXP.matcher(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return exp.find() && Long.parseLong(exp.group(1)) > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }
}
