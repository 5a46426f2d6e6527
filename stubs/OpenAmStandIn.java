/*
 * A plain stand-in for OpenAM, for running the example on this machine; it is not OpenAM.
 * JDK only: java stubs/OpenAmStandIn.java [rules file] [AMConfig.properties]
 * It listens on 127.0.0.1 at the port and deployment that AMConfig.properties names, and answers
 * from the rules file (stubs/openam-rules.txt):
 * - GET <deployment>/ws/1/entitlement/entitlement?resource=..: the actions that the access token of
 *   the X-Query-Parameters header ("oauth:<token>") may perform on the resource, and for a
 *   restricted rule the attributes reason and details;
 * - GET and PUT <deployment>/xlc-os/x-auth-tokens/<groupId>: the access token's current
 *   X-Auth-Token for the group, made on first use, and with PUT a new one.
 * An access token that no rule names gets 401.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenAmStandIn {

    private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE" };

    /** A rules line: access token | resource ('*' stands for one path segment) | methods | restricted | details */
    private static List<String[]> rules = new ArrayList<>();
    private static Map<String, String> xAuthTokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/openam-rules.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = (line + "| | | ").split("\\|");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rules.add(fields);
            }
        }
        Properties config = new Properties();
        try (FileReader reader = new FileReader(args.length > 1 ? args[1] : "src/test/resources/AMConfig.properties")) {
            config.load(reader);
        }
        String deployment = config.getProperty("com.iplanet.am.services.deploymentDescriptor");
        int port = Integer.parseInt(config.getProperty("com.iplanet.am.server.port"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(deployment + "/ws/1/entitlement/entitlement", OpenAmStandIn::entitlement);
        server.createContext(deployment + "/xlc-os/x-auth-tokens/", OpenAmStandIn::xAuthToken);
        server.start();
        System.out.println("OpenAM stand-in on http://127.0.0.1:" + port + deployment + " with " + rules.size() + " rules");
    }

    private static String accessToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("X-Query-Parameters");
        String token = header != null && header.startsWith("oauth:") ? header.substring(6) : null;
        return rules.stream().anyMatch(rule -> rule[0].equals(token)) ? token : null;
    }

    private static void entitlement(HttpExchange exchange) throws IOException {
        String token = accessToken(exchange);
        if (token == null) {
            send(exchange, 401, "{\"reason\":\"Unauthorized\",\"message\":\"invalid access token\"}");
            return;
        }
        String resource = "";
        for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (param.startsWith("resource=")) {
                resource = URLDecoder.decode(param.substring(9), StandardCharsets.UTF_8);
            }
        }
        String[] match = null;
        for (String[] rule : rules) {
            if (rule[0].equals(token) && resource.matches(rule[1].replace("*", "[^/]+"))) {
                match = rule;
            }
        }
        StringBuilder actions = new StringBuilder();
        for (String method : METHODS) {
            boolean allowed = match != null && ("," + match[2] + ",").contains("," + method + ",");
            actions.append(actions.length() == 0 ? "" : ",").append("\"" + method + "\":" + allowed);
        }
        String attributes = "";
        if (match != null && match[3].equals("restricted")) {
            attributes = "\"reason\":[\"restricted\"],\"details\":[\"" + String.join("\",\"", match[4].split(";")) + "\"]";
        }
        send(exchange, 200, "{\"body\":{\"actionsValues\":{" + actions + "},\"attributes\":{" + attributes + "}}}");
    }

    private static void xAuthToken(HttpExchange exchange) throws IOException {
        String token = accessToken(exchange);
        if (token == null) {
            send(exchange, 401, "invalid access token");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String key = token + " " + path.substring(path.lastIndexOf('/') + 1);
        if (exchange.getRequestMethod().equals("PUT")) {
            xAuthTokens.remove(key);
        }
        send(exchange, 200, xAuthTokens.computeIfAbsent(key, k -> UUID.randomUUID().toString()));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " => " + status);
    }
}
