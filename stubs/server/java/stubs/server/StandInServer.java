// Stand-in for the backend HTTPS servers (auth.backend.example, eu.server.example, eu.backend.example) and the
// Play Store page (play.google.com); run in its own JVM as root with -Djdk.net.hosts.file=stubs/hosts: it listens on port 443
// of the address those names resolve to; java StandInServer.java [seedFile]; ready when it prints "ready".
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps the backend state in memory. Seed commands, one a line (seed file or POST /admin on any host):
 * {@code invitation CODE {json without "token"}} (again: changed), {@code withdraw CODE}, {@code account KEY NAME [FIRSTNAME]},
 * {@code session CODE}, {@code store PACKAGE VERSION}. GET /admin lists what was recorded.
 */
public final class StandInServer {

    private static final class Invitation {
        String json;
        int version;
        boolean withdrawn;
    }

    private static final class Grant {
        final String code;
        int served;

        Grant(String code, int served) {
            this.code = code;
            this.served = served;
        }
    }

    private final Map<String, String[]> accountKeys = new HashMap<>();
    private final Map<String, String[]> users = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Invitation> invitations = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, String> storeVersions = new HashMap<>();
    private final List<String> recorded = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer();
        if (args.length > 0)
            for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8))
                standIn.command(line);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("eu.server.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("ready");
    }

    /**
     * Applies one seed command.
     *
     * @return false if the command is unknown or incomplete
     */
    synchronized boolean command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w[0].isEmpty())
            return true;
        if (w.length == 3 && w[0].equals("invitation")) {
            Invitation invitation = invitations.get(w[1]);
            if (invitation == null)
                invitations.put(w[1], invitation = new Invitation());
            invitation.json = w[2];
            invitation.version++;
            invitation.withdrawn = false;
        } else if (w.length == 2 && w[0].equals("withdraw") && invitations.containsKey(w[1])) {
            invitations.get(w[1]).withdrawn = true;
        } else if (w.length == 3 && w[0].equals("account")) {
            accountKeys.put(w[1], w[2].split("\\s+", 2));
        } else if (w.length == 2 && w[0].equals("session")) {
            sessions.add(w[1]);
        } else if (w.length == 3 && w[0].equals("store")) {
            storeVersions.put(w[1], w[2]);
        } else {
            return false;
        }
        return true;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String token = exchange.getRequestHeaders().getFirst("k-token");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n = in.read(chunk); n != -1; n = in.read(chunk))
            buffer.write(chunk, 0, n);
        String body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        String json = "application/json; charset=utf-8";

        switch (exchange.getRequestMethod() + " " + (path.equals("/admin") ? "" : host) + path) {
            case "POST /admin": {
                boolean ok = true;
                for (String line : body.split("\n"))
                    ok &= command(line);
                reply(exchange, ok ? 200 : 400, "text/plain; charset=utf-8", ok ? "ok" : "bad command");
                return;
            }
            case "GET /admin":
                reply(exchange, 200, "text/plain; charset=utf-8", String.join("\n", recorded));
                return;
            case "POST auth.backend.example/session": {
                String[] user = users.get(field(body, "token"));
                String ksid = field(body, "ksid");
                if (user == null || (ksid != null && !sessions.remove(ksid))) {
                    reply(exchange, 401, null, null);
                    return;
                }
                if (ksid != null)
                    recorded.add("session " + ksid + " " + field(body, "token"));
                reply(exchange, 200, json, "{\"login\":{\"name\":" + quote(user[0])
                        + (user.length > 1 ? ",\"firstName\":" + quote(user[1]) : "") + "}}");
                return;
            }
            case "PUT auth.backend.example/rotateToken": {
                String[] account = accountKeys.remove(String.valueOf(field(body, "token")));
                if (account == null) {
                    reply(exchange, 401, null, null);
                    return;
                }
                String userToken = newToken();
                users.put(userToken, account);
                recorded.add("account " + field(body, "token") + " " + userToken + " " + field(body, "info"));
                reply(exchange, 200, json, "{\"token\":" + quote(userToken) + "}");
                return;
            }
            case "GET eu.backend.example/heartbeat":
                reply(exchange, 200, "text/plain; charset=utf-8", "ok");
                return;
            case "GET eu.server.example/operation": {
                // One grant per invitation code: the code exchanged again stands for its grant.
                for (Map.Entry<String, Grant> entry : grants.entrySet())
                    if (entry.getValue().code.equals(token))
                        token = entry.getKey();
                Grant grant = grants.get(String.valueOf(token));
                Invitation invitation = invitations.get(grant != null ? grant.code : String.valueOf(token));
                if (invitation == null) {
                    reply(exchange, 404, null, null);
                } else if (invitation.withdrawn) {
                    reply(exchange, 410, null, null);
                } else if (grant != null && grant.served == invitation.version) {
                    reply(exchange, 304, null, null);
                } else {
                    if (grant == null) {
                        grant = new Grant(token, 0);
                        grants.put(token = newToken(), grant);
                    }
                    grant.served = invitation.version;
                    String rest = invitation.json.trim().substring(1).trim();
                    reply(exchange, 200, json, "{\"token\":" + quote(token) + (rest.startsWith("}") ? "" : ",") + rest);
                }
                return;
            }
            case "POST eu.server.example/feedback": {
                Grant grant = grants.get(String.valueOf(token));
                if (grant == null) {
                    reply(exchange, 404, null, null);
                } else if (invitations.get(grant.code).withdrawn) {
                    reply(exchange, 410, null, null);
                } else {
                    recorded.add("feedback " + grant.code + " " + body);
                    reply(exchange, 201, json, "{}");
                }
                return;
            }
            case "GET play.google.com/store/apps/details": {
                Matcher id = Pattern.compile("(?:^|&)id=([^&]*)").matcher(query);
                String version = id.find() ? storeVersions.get(id.group(1)) : null;
                if (version == null)
                    reply(exchange, 404, null, null);
                else
                    reply(exchange, 200, "text/html; charset=utf-8",
                            "<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>");
                return;
            }
            default:
                reply(exchange, 404, null, null);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Reads a string member of a flat JSON object, as the app writes them.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        if (code == 304) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            // Errors get a body too: without one the client has no error stream, and Volley no status.
            byte[] bytes = (text != null ? text : "status " + code).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
