/*
 * Stand-in for the app's own backend, which can't be had: a small HTTP/1.1 server on a plain JDK
 * ServerSocket that answers the api/... paths the app calls with the JSON its callers read, keeping
 * its state in memory. It binds 127.0.0.1 on the port it is given (0: any free one). (Not
 * com.sun.net.httpserver: that one turns down, with a 400, the raw UTF-8 bytes that the app's
 * MyRequest puts unencoded in the query, e.g. ApplyLoan's bankName.)
 * It does not check sign or SecretToken. SMS codes are printed on its console in place of an SMS.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args=8080
 * (a second argument sets the version that the update check offers).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    /** One request as a handler sees it. Query keys are looked up case-insensitively. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;
        /** The file parts of a multipart/form-data body: file name as sent → bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** A handler returns the reply: a JSON text (String), raw bytes (byte[]), a Raw or any object Gson writes. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A reply with its own content type (pages, images, downloads). */
    public static class Raw {
        public final byte[] body;
        public final String contentType;

        public Raw(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile boolean running;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
    public final State state;

    public StubServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        state = new State(this);
        Modules.registerAll(this);
    }

    public static StubServer start(int port) throws IOException {
        final StubServer s = new StubServer(port);
        s.running = true;
        s.pool.execute(new Runnable() {
            public void run() {
                while (s.running) {
                    try {
                        final Socket client = s.socket.accept();
                        s.pool.execute(new Runnable() {
                            public void run() {
                                s.serve(client);
                            }
                        });
                    } catch (IOException e) {
                        if (s.running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return s;
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The base url the app puts in front of "api/...": ends with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Registers a route for a path such as "api/user/login" (matched case-insensitively). */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** Registers a route for every path under a prefix such as "img/" (exact routes win; the longest prefix wins). */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(normalize(prefix), route);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        String best = null;
        if (r == null) {
            for (String p : prefixRoutes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            r = best == null ? null : prefixRoutes.get(best);
        }
        return r;
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.toLowerCase(Locale.ROOT);
    }

    /** Reads one request from the connection, answers it and closes the connection. */
    void serve(Socket client) {
        try {
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Call call = new Call();
            int sp1 = line.indexOf(' ');
            int sp2 = line.lastIndexOf(" HTTP/");
            if (sp1 < 0 || sp2 <= sp1) {
                write(out, call, 400, new Raw("bad request".getBytes(StandardCharsets.UTF_8), "text/plain"));
                return;
            }
            call.method = line.substring(0, sp1);
            String target = line.substring(sp1 + 1, sp2);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    call.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(call.headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            call.body = readBody(in, call.headers);
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String rawPath = q < 0 ? target : target.substring(0, q);
            call.path = normalize(utf8(rawPath));
            parseQuery(q < 0 ? null : utf8(target.substring(q + 1)), call.params);
            String type = call.headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(call.body, StandardCharsets.UTF_8), call.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, call);
            }
            Object reply = dispatch(call);
            write(out, call, reply == null ? 404 : 200, reply == null
                    ? new Raw(("not found: " + call.path).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8") : reply);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs the call's route, one call at a time as a single-threaded server would. Null: no such path. */
    private synchronized Object dispatch(Call call) {
        Route route = find(call.path);
        if (route == null) {
            return null;
        }
        try {
            return route.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            return fail("", "服务器错误: " + e.getMessage());
        }
    }

    private static void write(OutputStream os, Call call, int status, Object reply) throws IOException {
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        if (reply instanceof Raw) {
            out = ((Raw) reply).body;
            contentType = ((Raw) reply).contentType;
        } else if (reply instanceof byte[]) {
            out = (byte[]) reply;
            contentType = call.path != null && call.path.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
        } else {
            out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n";
        os.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(call.method)) {
            os.write(out);
        }
        os.flush();
    }

    /** One CRLF-terminated line, its bytes as ISO-8859-1 chars; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] b = line.toByteArray();
                int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
                return new String(b, 0, n, StandardCharsets.ISO_8859_1);
            }
            line.write(c);
        }
        return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The request body by Content-Length or chunked transfer encoding. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (headers.get("Content-Length") != null) {
            copy(in, body, Integer.parseInt(headers.get("Content-Length").trim()));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                break;
            }
            to.write(buf, 0, r);
            n -= r;
        }
    }

    /**
     * The request line is read as ISO-8859-1 chars; a client that sends raw (unencoded) UTF-8 bytes,
     * as MyRequest does with Chinese values, gets them back here as UTF-8 text.
     */
    static String utf8(String raw) {
        if (raw == null) {
            return null;
        }
        for (int i = 0; i < raw.length(); i++) {
            if (raw.charAt(i) > 0x7f) {
                if (raw.charAt(i) > 0xff) {
                    return raw;
                }
                return new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return raw;
    }

    /** Percent-decodes as UTF-8 and keeps '+' as it came (the app does not encode its values). */
    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body: plain fields go to params, parts with a filename to files. */
    static void parseMultipart(String contentType, Call call) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // CRLF before the next delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                if (fileName != null) {
                    call.files.put(fileName.isEmpty() ? (name == null ? "file" : name) : fileName, content);
                } else if (name != null) {
                    call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The app's envelope: {Result, Msg, errorCode, ReturnValue}. */
    public static Map<String, Object> ok(Object returnValue) {
        return envelope(1, "0000", "成功", returnValue);
    }

    public static Map<String, Object> fail(String errorCode, String msg) {
        return envelope(0, errorCode, msg, null);
    }

    public static Map<String, Object> envelope(int result, String errorCode, String msg, Object returnValue) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Result", result);
        m.put("Msg", msg);
        m.put("errorCode", errorCode);
        m.put("ReturnValue", returnValue instanceof JsonElement ? returnValue : GSON.toJsonTree(returnValue));
        return m;
    }

    /** Arguments: [port (default 8080)] [the version the update check offers (default: the installed one)]. */
    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            SysApi.latestVersion = args[1];
        }
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend at " + s.baseUrl());
        Thread.currentThread().join(); // the server's threads are daemons: keep the JVM up until it is killed
    }
}
