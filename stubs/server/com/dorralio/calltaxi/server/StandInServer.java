/*
 * Stands in for the app's own server, which can't be had here: a small HTTP server that serves
 * the cities, taxi services and terms of stubs/server/data.json and takes the app data that the
 * app sends (calls made and scores), adding it to the taxis' totals.
 *
 * Alone: java -cp <gson jar> stubs/server/com/dorralio/calltaxi/server/StandInServer.java [port]
 */
package com.dorralio.calltaxi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServer {

    public static final int DEFAULT_PORT = 8765;
    public static final Path DATA = Paths.get("stubs", "server", "data.json");

    private final HttpServer server;
    private final JsonObject data;

    public StandInServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String list : new String[]{"cities", "taxis", "terms"}) {
            server.createContext("/" + list, exchange -> {
                synchronized (data) {
                    answer(exchange, 200, data.get(list).toString());
                }
            });
        }
        server.createContext("/app-data", this::takeAppData);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each row: a score adds to the taxi's points, and to its reviews when the row was not
     * reviewed before; calls made add to its calls_total.
     */
    private void takeAppData(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "[]");
            return;
        }
        JsonArray rows;
        try {
            rows = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            answer(exchange, 400, "[]");
            return;
        }
        synchronized (data) {
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                JsonObject taxi = findTaxi(row.get("id").getAsLong());
                if (taxi == null) continue;
                int score = row.has("score") ? row.get("score").getAsInt() : 0;
                int calls = row.has("calls_made") ? row.get("calls_made").getAsInt() : 0;
                boolean reviewed = row.has("reviewed") && row.get("reviewed").getAsBoolean();
                taxi.addProperty("points", taxi.get("points").getAsLong() + score);
                if (score != 0 && !reviewed) taxi.addProperty("reviews", taxi.get("reviews").getAsLong() + 1);
                taxi.addProperty("calls_total", taxi.get("calls_total").getAsInt() + calls);
            }
        }
        answer(exchange, 200, "[]");
    }

    private JsonObject findTaxi(long id) {
        for (JsonElement taxi : data.getAsJsonArray("taxis")) {
            if (taxi.getAsJsonObject().get("id").getAsLong() == id) return taxi.getAsJsonObject();
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port, DATA).start();
        System.out.println("stand-in server on http://localhost:" + port + "/");
    }
}
