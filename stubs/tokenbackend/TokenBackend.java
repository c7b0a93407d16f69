// Stand-in for the app's push-token backend (NetworkUtil.BASE_URL, POST /tokens from FcmService),
// which cannot be had here: a small HTTP server on the loopback address that keeps the tokens it is
// sent in memory, one per "id", and lists them on GET /tokens. Requests must carry the HTTP Basic
// credentials the app sends (system properties ladiesdiary.api.username/password, as in
// NetworkUtil). Start: java stubs/tokenbackend/TokenBackend.java [port]   (port 8080 by default)
package tokenbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenBackend {
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final String credential;
    /** Token id to the JSON object it was sent in. */
    private final Map<String, String> tokens = new LinkedHashMap<>();

    public TokenBackend(int port) throws IOException {
        String user = System.getProperty("ladiesdiary.api.username", "");
        String password = System.getProperty("ladiesdiary.api.password", "");
        credential = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tokens", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized Map<String, String> getTokens() {
        return new LinkedHashMap<>(tokens);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!credential.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "");
        } else if (exchange.getRequestMethod().equals("GET")) {
            synchronized (this) {
                reply(exchange, 200, "[" + String.join(",", tokens.values()) + "]");
            }
        } else if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "");
        } else if (!body.startsWith("[") || !body.endsWith("]")) {
            reply(exchange, 400, "");
        } else {
            Matcher object = OBJECT.matcher(body);
            synchronized (this) {
                while (object.find()) {
                    Matcher id = ID.matcher(object.group());
                    if (id.find()) {
                        tokens.put(id.group(1), object.group());
                    }
                }
            }
            reply(exchange, 200, "");
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TokenBackend backend = new TokenBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Token backend on http://127.0.0.1:" + backend.getPort() + "/tokens");
    }
}
