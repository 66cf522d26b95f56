// Stand-in for the event API server that the app talks to (AppConfig.baseUrl) and for the outside
// look-ups its jobs make (place autocomplete, the store's version check, the designation list).
// A JDK HttpServer on 127.0.0.1 whose data lives in memory, loaded from seed.json beside this file.
// It does the work for real: it checks the API key and the user's credential, and answers from its
// data, which the requests change. Each area of the API is one class (see AREAS).
//
// Alone:  mvn -q compile exec:java -Dexec.mainClass=com.eventstub.EventServer -Dexec.args="8080"
// (port 0, or none, picks a free port; a second argument names another seed file).
package com.eventstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class EventServer {

    /** Answers the requests whose path starts with the prefix it was added under. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private HttpServer http;
    private final int port;
    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> actions = new LinkedHashMap<>();

    private EventServer(int port, String seedPath) throws IOException {
        store = Store.load(seedPath);
        http = listen(port);
        this.port = http.getAddress().getPort();
        route(AUTH, this::dispatchAction);
        route("/index.php/v2/get", request -> dispatchNamed("get:" + getKind(request), request));
        route("/index.php/v2/listing", request -> dispatchNamed("listing:" + request.param("type", ""), request));
        Areas.register(this);
    }

    /** Where most of the app's posts go; the form's "action" (else the query's) says what they do. */
    public static final String AUTH = "/index.php/v2/auth";

    public static EventServer start(int port, String seedPath) throws IOException {
        EventServer server = new EventServer(port, seedPath);
        server.http.start();
        return server;
    }

    public static EventServer start() throws IOException {
        return start(0, DEFAULT_SEED);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        EventServer server = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Event API stand-in on " + server.baseUrl());
    }

    /** The address the app's AppConfig settings point at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Listens again on the same port after stop(), with the same data (a server that was down). */
    public void restart() throws IOException {
        http = listen(port);
        http.start();
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        return server;
    }

    public void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    /** Answers for the signed-in user the request speaks for (see Store.user). */
    public interface UserHandler {
        Response handle(Request request, JsonObject user) throws Exception;
    }

    /** As action(), for requests only a signed-in user may make; others are refused. */
    public void userAction(String name, UserHandler handler) {
        action(name, request -> {
            JsonObject user = store.user(request);
            return user == null ? AuthApi.refuse("Please sign in again") : handler.handle(request, user);
        });
    }

    /** Answers the posts to AUTH with this action; "" names the posts that carry none. */
    public void action(String name, Handler handler) {
        actions.put(name, handler);
    }

    private Response dispatchAction(Request request) throws Exception {
        if (!store.keyOk(request)) {
            return Response.error(403, "Invalid API key");
        }
        String name = request.form.get("action");
        if (name == null || !actions.containsKey(name)) {
            name = request.query.getOrDefault("action", "");
        }
        Handler handler = actions.get(name);
        return handler == null ? Response.error(404, "Unknown action: " + name) : handler.handle(request);
    }

    /** "/index.php/v2/get" answers a user's badge ("badge"), friends ("friends") or requests ("sender"). */
    private static String getKind(Request request) {
        return "true".equals(request.param("badge")) ? "badge" : request.param("connect", "");
    }

    /** Answers with the handler added under the name with action(), after checking the API key. */
    private Response dispatchNamed(String name, Request request) throws Exception {
        if (!store.keyOk(request)) {
            return Response.error(403, "Invalid API key");
        }
        Handler handler = actions.get(name);
        return handler == null ? Response.error(404, "Unknown request: " + name) : handler.handle(request);
    }

    /** A seed address ("images/x.png") as the app reaches it; full addresses stay as they are. */
    public String absolute(String address) {
        if (address == null || address.isEmpty() || address.startsWith("http")) {
            return address;
        }
        return baseUrl() + address;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = Request.read(exchange);
            Handler handler = null;
            String matched = "";
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if (request.path.startsWith(route.getKey()) && route.getKey().length() > matched.length()) {
                    matched = route.getKey();
                    handler = route.getValue();
                }
            }
            if (handler == null) {
                response = Response.error(404, "No such address: " + request.path);
            } else {
                synchronized (store) {
                    response = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** One request: its method, path, query and form fields, uploaded files and headers. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getRawPath();
            parseEncoded(exchange.getRequestURI().getRawQuery(), request.query);
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
            byte[] body = readAll(exchange.getRequestBody());
            String type = request.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, request.form, request.files);
            } else if (body.length > 0) {
                parseEncoded(new String(body, StandardCharsets.UTF_8), request.form);
            }
            return request;
        }

        /** A field of the form body, else of the query; null when neither has it. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The path's part after the given prefix, up to the next "/". */
        public String pathPart(String prefix) {
            String rest = path.substring(Math.min(prefix.length(), path.length()));
            int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(0, slash);
        }

        private static void parseEncoded(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.putIfAbsent(decode(name), decode(value));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** One answer: status, content type and body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JsonElement json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        /** An HTTP error whose body is {"status":"0","message":...}. */
        public static Response error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "0");
            body.addProperty("message", message);
            return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The minimal multipart/form-data reader the photo upload needs. */
    static class Multipart {
        static void parse(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i <= body.length - marker.length; i++) {
                if (matches(body, i, marker)) {
                    starts.add(i);
                    i += marker.length - 1;
                }
            }
            for (int p = 0; p + 1 < starts.size(); p++) {
                int from = starts.get(p) + marker.length + 2;
                int to = starts.get(p + 1) - 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (headerEnd < 0 || headerEnd > to) {
                    continue;
                }
                String header = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
                String name = header.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] content = new byte[Math.max(0, to - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                if (header.contains("filename=")) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static boolean matches(byte[] data, int at, byte[] marker) {
            for (int j = 0; j < marker.length; j++) {
                if (data[at + j] != marker[j]) {
                    return false;
                }
            }
            return true;
        }

        private static int indexOf(byte[] data, byte[] marker, int from) {
            for (int i = from; i <= data.length - marker.length; i++) {
                if (matches(data, i, marker)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
