package org.talnonix.iam;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * OpenAM as the tests see it, on the port of the client SDK settings: answers what a test sets,
 * and keeps the last request.
 */
class OpenAmTestServer {

    static int status = 200;
    static String body = "";
    /**
     * Counts every request since start and is never reset, so tests compare the count before and
     * after a call.
     */
    static int requests;
    static String method;
    static String path;
    static String query;
    static String queryParamsHeader;

    private static HttpServer server;

    static void answer(int answerStatus, String answerBody) {
        status = answerStatus;
        body = answerBody;
    }

    static void start() throws IOException {
        int port = Integer.parseInt(IamUtils.getNonEmptyClientSdkProperty(ClientSdkProperty.OPENAM_URL_PORT));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests++;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            queryParamsHeader = exchange.getRequestHeaders().getFirst("X-Query-Parameters");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    static void stop() {
        server.stop(0);
    }
}
