/*
 * Stand-in for the Firebase Realtime Database REST server, on this machine only. It serves
 * FirebaseDatabase's in-memory tree: GET /<path>.json answers the JSON at that path, or null where
 * there is none; a query string is ignored. What the SDK stand-in writes can be read back here.
 */
package com.google.firebase.database;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseServer {
    private final HttpServer server;

    private DatabaseServer(HttpServer server) {
        this.server = server;
    }

    /** Loads the JSON file as the whole tree and serves it on 127.0.0.1 (port 0: a free one). */
    public static DatabaseServer start(Path data, int port) throws IOException, JSONException {
        JSONObject tree = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        synchronized (FirebaseDatabase.class) {
            FirebaseDatabase.root = tree;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", DatabaseServer::get);
        server.start();
        return new DatabaseServer(server);
    }

    /** The base that the app's "url" setting takes in place of https://<token>.firebaseio.com/. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void get(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("\\.json$", "");
        String body = "null";
        synchronized (FirebaseDatabase.class) {
            Object node = FirebaseDatabase.root;
            for (String name : path.split("/")) {
                if (!name.isEmpty()) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
                }
            }
            if (node instanceof String) {
                body = JSONObject.quote((String) node);
            } else if (node != null) {
                body = node.toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
