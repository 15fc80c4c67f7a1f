// Stands in for the SDK's ad server: a small HTTP server on 127.0.0.1 that answers the
// DraririaService paths from the JSON files in /adserver/, checks the session, and records
// every request so a run can read what the SDK sent.
package adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {

    public interface Handler {
        Reply handle(Request r) throws IOException;
    }

    /** One request as the server got it. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final String authorization;

        Recorded(String method, String path, Map<String, String> query, Map<String, String> form, String body, String authorization) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.body = body;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + path + " query=" + query + " form=" + form
                    + (body.isEmpty() || !form.isEmpty() ? "" : " body=" + body)
                    + " authorization=" + authorization;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        private final Map<String, String> pathParams;
        private final Map<String, String> query;
        private final Map<String, String> form;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String path, Map<String, String> pathParams, Map<String, String> query, Map<String, String> form, String body) {
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.form = form;
            this.body = body;
            this.exchange = exchange;
        }

        public String pathParam(String name) {
            return pathParams.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String form(String name) {
            return form.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public static final class Reply {
        final int code;
        final String body;
        final String contentType;

        private Reply(int code, String body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }

        /** 200 with a gson tree, or a string that already holds JSON. */
        public static Reply json(Object gsonTreeOrString) {
            String text = gsonTreeOrString instanceof JsonElement
                    ? gsonTreeOrString.toString() : String.valueOf(gsonTreeOrString);
            return new Reply(200, text, "application/json; charset=utf-8");
        }

        public static Reply status(int code, String body) {
            return new Reply(code, body == null ? "" : body, "text/plain; charset=utf-8");
        }
    }

    private static final class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        /** The path parameters if the path matches, else null. */
        Map<String, String> match(String method, String[] parts) {
            if (!this.method.equals(method) || parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), parts[i]);
                } else if (!s.equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** The one path open without a session. */
    static final String SESSION_PATH = "/session/init";

    private static final Map<String, JsonObject> DATA = new ConcurrentHashMap<>();

    private final int requestedPort;
    private final List<Route> routes = new ArrayList<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private ExecutorService executor;
    private boolean print;

    public AdServer(int port) {
        this.requestedPort = port;
        CoreRoutes.register(this);
        VideoRoutes.register(this);
        InterstitialRoutes.register(this);
        OfferwallRoutes.register(this);
    }

    /** The parsed /adserver/NAME.json; handlers read it and never change it. */
    public static JsonObject data(String name) {
        return DATA.computeIfAbsent(name, n -> {
            try (InputStream in = AdServer.class.getResourceAsStream("/adserver/" + n + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no data file " + n + ".json");
                }
                // The files start with a // comment; gson's parser reads them leniently.
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Answers status to every path starting with pathPrefix; status 0 lifts it. */
    public void refuse(String pathPrefix, int status) {
        if (status == 0) {
            refused.remove(pathPrefix);
        } else {
            refused.put(pathPrefix, status);
        }
    }

    /** A new session key, as /session/init hands out. */
    String openSession() {
        String key = UUID.randomUUID().toString();
        sessions.add(key);
        return key;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(body) : Collections.emptyMap();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");

            Recorded recorded = new Recorded(method, path, query, form, body, authorization);
            requests.add(recorded);
            if (print) {
                System.out.println(recorded);
            }
            reply = answer(exchange, method, path, query, form, body, authorization);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }

        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(HttpExchange exchange, String method, String path, Map<String, String> query,
                         Map<String, String> form, String body, String authorization) throws IOException {
        for (Map.Entry<String, Integer> e : refused.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return Reply.status(e.getValue(), "refused");
            }
        }
        String[] parts = path.split("/");
        for (Route route : routes) {
            Map<String, String> params = route.match(method, parts);
            if (params == null) {
                continue;
            }
            if (!route.pattern.equals(SESSION_PATH) && (authorization == null || !sessions.contains(authorization))) {
                return Reply.status(401, "unauthorized");
            }
            return route.handler.handle(new Request(exchange, path, params, query, form, body));
        }
        return Reply.status(404, "not found");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(decode(pair), "");
            } else {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.print = true;
        server.start();
        System.out.println("ad server stand-in on " + server.getUrl());
    }
}
