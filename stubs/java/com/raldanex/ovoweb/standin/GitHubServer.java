/*
 * Stand-in for the GitHub API, which can't be had here: a small local HTTPS server (JDK's
 * com.sun.net.httpserver, certificate for "localhost" in stubs/standin-localhost.p12) that serves the
 * four calls of the publish dialog from what it is sent: POST /authorizations (Basic auth of the one
 * account it knows; 401 otherwise) hands out a token, POST /user/repos creates the repository,
 * PUT /repos/<owner>/<repo>/contents/<path> stores the file, DELETE /authorizations/<id> removes the
 * token. Point the app at it with the system property "ovoweb.github.api" (for example
 * https://localhost:8443); unset, PublishDialog uses https://api.github.com.
 */
package com.raldanex.ovoweb.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GitHubServer {
    private final String username;
    private final String password;
    private final Map<String, String> tokens = new HashMap<>();
    /** Repository full name to its files (path to content). */
    private final Map<String, Map<String, byte[]>> repos = new HashMap<>();
    private HttpsServer server;
    private int nextId = 1;

    /** The one account the server knows. */
    public GitHubServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The stand-in's TLS context: its key, and its certificate as the only one trusted.
     */
    public static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin-localhost.p12")) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Starts on the port (0 for any free one) and returns the base URL to set as "ovoweb.github.api". */
    public String start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        SSLContext context = sslContext();
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        // This process's HTTPS connections trust the stand-in's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tokens handed out and not yet removed. */
    public synchronized int tokenCount() {
        return tokens.size();
    }

    /** A stored file of a repository ("owner/name"), or null. */
    public synchronized byte[] file(String repo, String path) {
        Map<String, byte[]> files = repos.get(repo);
        return files == null ? null : files.get(path);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            JSONObject body = new JSONObject(method.equals("POST") || method.equals("PUT") ? read(exchange) : "{}");
            boolean basic = ("Basic " + Base64.getEncoder().encodeToString((username + ":" + password)
                    .getBytes(StandardCharsets.UTF_8))).equals(auth);
            // Only the "token " scheme is accepted here, while GitHub also takes "Bearer " in the
            // Authorization header.
            boolean token = auth != null && auth.startsWith("token ") && tokens.containsValue(auth.substring(6));
            if (path.equals("/authorizations") && method.equals("POST")) {
                if (!basic) {
                    send(exchange, 401, new JSONObject().put("message", "Bad credentials"));
                    return;
                }
                String id = String.valueOf(nextId++);
                tokens.put(id, UUID.randomUUID().toString().replace("-", ""));
                send(exchange, 201, new JSONObject().put("id", Integer.parseInt(id)).put("token", tokens.get(id))
                        .put("scopes", body.optJSONArray("scopes")).put("note", body.optString("note")));
            } else if (path.startsWith("/authorizations/") && method.equals("DELETE")) {
                if (!basic) send(exchange, 401, new JSONObject().put("message", "Bad credentials"));
                else if (tokens.remove(path.substring("/authorizations/".length())) == null) send(exchange, 404, null);
                else send(exchange, 204, null);
            } else if (!token) {
                // Every other path needs a token here, even ones that GitHub serves without
                // authentication.
                send(exchange, 401, new JSONObject().put("message", "Requires authentication"));
            } else if (path.equals("/user/repos") && method.equals("POST")) {
                String repo = username + "/" + body.getString("name");
                if (repos.containsKey(repo)) {
                    send(exchange, 422, new JSONObject().put("message", "Repository creation failed."));
                    return;
                }
                repos.put(repo, new HashMap<>());
                send(exchange, 201, new JSONObject().put("name", body.getString("name")).put("full_name", repo));
            } else if (path.startsWith("/repos/") && method.equals("PUT") && path.contains("/contents/")) {
                String repo = path.substring("/repos/".length(), path.indexOf("/contents/"));
                String file = path.substring(path.indexOf("/contents/") + "/contents/".length());
                Map<String, byte[]> files = repos.get(repo);
                if (files == null) {
                    send(exchange, 404, new JSONObject().put("message", "Not Found"));
                } else if (files.containsKey(file) && !body.has("sha")) {
                    send(exchange, 422, new JSONObject().put("message", "Invalid request. \"sha\" wasn't supplied."));
                } else {
                    // Stores whatever arrives, never comparing a given sha with the stored file
                    // and requiring no commit "message", while GitHub checks the sha and rejects a
                    // missing message with 422.
                    files.put(file, Base64.getMimeDecoder().decode(body.getString("content")));
                    // Answers 201 for updates too, with only the path, while GitHub answers 200 on
                    // update and returns the content's sha and the commit.
                    send(exchange, 201, new JSONObject().put("content", new JSONObject().put("path", file)));
                }
            } else {
                send(exchange, 404, new JSONObject().put("message", "Not Found"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing field gives 400 with an empty body, while GitHub answers
            // malformed JSON with 400 and the message "Problems parsing JSON".
            send(exchange, 400, null);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
