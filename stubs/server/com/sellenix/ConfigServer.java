/*
 * Stand-in for the config server at Constants.BASE_URL, which can't be had here; runs and tests
 * start it on loopback and point the app at it with the "sellenix.server" system property.
 * POST /api/v1/hello?pkg=..&cc=.. answers the config kept in stubs/server/configs/<pkg>.json,
 * URL-encoded, encrypted as ApiCrypter decrypts it, as hex text; an unknown package gets 404.
 * GET /ranking answers stubs/server/ranking.json.
 */
package com.sellenix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {
    private static final Path DATA = Paths.get("stubs", "server");
    private final HttpServer server;
    /** The query of the last hello request, decoded. */
    volatile Map<String, String> lastHello;

    /** Listens on 127.0.0.1 at port, or a free port when port is 0. */
    public ConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/hello", this::hello);
        server.createContext("/ranking", exchange ->
                answer(exchange, 200, Files.readString(DATA.resolve("ranking.json"))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void hello(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        lastHello = query;
        Path config = DATA.resolve("configs").resolve(query.getOrDefault("pkg", "") + ".json");
        if (!Files.isRegularFile(config)) {
            answer(exchange, 404, "unknown package");
        } else {
            answer(exchange, 200, encrypt(URLEncoder.encode(Files.readString(config), "UTF-8")));
        }
    }

    private static String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(ApiCrypter.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(ApiCrypter.IV.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
