// Stand-in for the PeldaDex game server (stubs/; tests and the example only), on 127.0.0.1.
// /user/getToken gives each new non-empty sid the next user ID and refuses an empty one;
// /report keeps and prints each event.
package com.peldadex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldaDexServer {
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> userIDs = new HashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public PeldaDexServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/getToken", exchange -> {
            String sid = read(exchange).optString("sid");
            answer(exchange, sid.isEmpty() ? "{\"state\":0}"
                    : "{\"state\":1,\"userID\":\"" + userIDs.computeIfAbsent(sid, key -> userIDs.size() + 1) + "\"}");
        });
        server.createContext("/report", exchange -> {
            JSONObject event = read(exchange);
            System.out.println("server: report " + event);
            reports.add(event);
            answer(exchange, "{\"state\":1}");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
