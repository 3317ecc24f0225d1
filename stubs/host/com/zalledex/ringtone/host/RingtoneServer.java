/*
 * Stand-in for the online ringtone server: a small HTTP server on 127.0.0.1 that serves a folder's
 * files (the category JSON, pictures and audio) under their relative paths.
 */
package com.zalledex.ringtone.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class RingtoneServer implements AutoCloseable {
    private final HttpServer server;

    public RingtoneServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File f = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!f.getPath().startsWith(root.getCanonicalPath()) || !f.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = f.getName().toLowerCase();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
            exchange.sendResponseHeaders(200, f.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
        });
        server.start();
    }

    /** The server's address, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
