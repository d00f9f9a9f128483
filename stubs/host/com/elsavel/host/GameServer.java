/*
 * Stand-in for the game server: a plain HTTP server on 127.0.0.1 that answers every request
 * with the config it was given, as it is.
 */
package com.elsavel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class GameServer {
    private final HttpServer server;

    public GameServer(final byte[] config) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, config.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(config);
                }
            }
        });
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    public void stop() {
        server.stop(0);
    }
}
