package com.alvevo.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Stand-in for the app's server: a small replacement on 127.0.0.1 (JDK HttpServer, state in memory).
 * Every answer is the envelope {code, info, data, version} the client's HttpResult reads, with a Date
 * header; parameters are read from the query, a url-encoded form or a multipart body alike.
 * Uploaded files are kept in a temporary folder and served back under /files/.
 */
public class StubServer {

    static final Logger LOG = Logger.getLogger("StubServer");

    /** One endpoint: reads the request, answers with a result. */
    public interface Handler {
        Result handle(Request request) throws Exception;
    }

    /** What a handler reads: the path, the parameters and the uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, File> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        public long getLong(String name, long defaultValue) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public int getInt(String name, int defaultValue) {
            return (int) getLong(name, defaultValue);
        }
    }

    /** An answer: the envelope's code, info and data object, or a raw body. */
    public static class Result {
        final int code;
        final String info;
        final JSONObject data;
        byte[] raw;
        String contentType;

        Result(int code, String info, JSONObject data) {
            this.code = code;
            this.info = info;
            this.data = data;
        }

        public static Result ok(JSONObject data) {
            return new Result(200, "success", data == null ? new JSONObject() : data);
        }

        public static Result ok() {
            return ok(new JSONObject());
        }

        public static Result error(int code, String info) {
            return new Result(code, info, null);
        }

        public static Result raw(String contentType, byte[] body) {
            Result result = new Result(200, null, null);
            result.contentType = contentType;
            result.raw = body;
            return result;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixHandlers = new ConcurrentHashMap<>();
    final File fileDir;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fileDir = Files.createTempDirectory("stub-files").toFile();
        server.createContext("/", this::serve);
        on("files/", true, request -> {
            File file = new File(fileDir, request.path.substring("files/".length()).split("[?@_!]")[0]);
            if (!file.isFile()) {
                return Result.error(404, "not found");
            }
            return Result.raw(guessType(request.path), Files.readAllBytes(file.toPath()));
        });
    }

    /** Registers the handler of a path (no leading "/"); a prefix handler takes every path below it. */
    public StubServer on(String path, boolean prefix, Handler handler) {
        (prefix ? prefixHandlers : handlers).put(path, handler);
        return this;
    }

    public StubServer on(String path, Handler handler) {
        return on(path, false, handler);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Keeps an uploaded file and returns the name it is served under (below /files/). */
    public String keep(File upload, String name) throws IOException {
        File target = new File(fileDir, name);
        Files.copy(upload.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Result result;
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Request request = new Request(path);
        try {
            readParams(exchange, request);
            Handler handler = handlers.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> entry : prefixHandlers.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                    }
                }
            }
            result = handler == null ? Result.error(404, "no such endpoint: " + path) : handler.handle(request);
        } catch (Exception e) {
            LOG.warning("error on " + path + ": " + e);
            result = Result.error(1500, null);
        }
        byte[] body;
        String type;
        int status = 200;
        if (result.raw != null) {
            body = result.raw;
            type = result.contentType;
        } else {
            JSONObject envelope = new JSONObject(true);
            envelope.put("code", result.code);
            envelope.put("info", result.info);
            envelope.put("data", result.data);
            envelope.put("version", 1);
            body = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
            if (result.code == 404 && path.startsWith("files/")) {
                status = 404;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", format.format(new Date()));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void readParams(HttpExchange exchange, Request request) throws IOException {
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (contentType == null || body.length == 0) {
            return;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (contentType.startsWith("multipart/")) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, boundary, request);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
    }

    private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                File file = File.createTempFile("upload", "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"), fileDir);
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                request.files.put(name, file);
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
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

    static String guessType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Starts the server alone: the port is the first argument (8080 when none). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = Backend.start(port);
        System.out.println("Stub server on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
