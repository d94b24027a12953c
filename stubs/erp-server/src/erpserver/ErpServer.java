// Stands in for the school's ERP server: a test/run replacement, not the real server.
// ErpServer is the HTTP side (JDK HttpServer): routing, query and multipart parsing, files and pages.
package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ErpServer {

    /** One request: the endpoint name, parameters (query, form fields, multipart text parts), headers and files. */
    static final class Req {
        final String name, base;
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String name, String base) { this.name = name; this.base = base; }

        /** Parameter as sent (missing = ""). */
        String raw(String k) { String v = q.get(k); return v == null ? "" : v; }
        /** Trimmed parameter; missing or the text "null" = "". */
        String p(String k) { String v = raw(k).trim(); return v.equalsIgnoreCase("null") ? "" : v; }
        boolean has(String k) { return !p(k).isEmpty(); }
        int i(String k, int def) { return School.toInt(p(k), def); }
        /** A header; uploads carry the default headers as form fields instead, so those are looked at too. */
        String header(String k) {
            String v = headers.get(k.toLowerCase(Locale.ROOT));
            if (v == null || v.trim().isEmpty()) v = q.get(k);
            return v == null ? "" : v.trim();
        }
    }

    /** A multipart file part. */
    static final class Part {
        String name = "", filename = "", contentType = "";
        byte[] data = new byte[0];
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final School school;

    private ErpServer(HttpServer http, ExecutorService pool, School school) {
        this.http = http;
        this.pool = pool;
        this.school = school;
    }

    /** Starts a server with a fresh copy of the school data on 127.0.0.1:port (0 = a free port). */
    public static ErpServer start(int port) {
        try {
            School school = School.load();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "erp-server");
                t.setDaemon(true);
                return t;
            });
            ErpServer server = new ErpServer(http, pool, school);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : Integer.getInteger("erp.port", 8080);
        ErpServer server = start(port);
        System.out.println("ERP server at " + server.address());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ request handling

    private void handle(HttpExchange x) {
        try {
            String path = decode(x.getRequestURI().getRawPath());
            String query = x.getRequestURI().getRawQuery();
            if (path.startsWith("/files/")) {
                byte[] data = school.file(path.substring("/files/".length()));
                if (data == null) send(x, 404, "text/plain; charset=utf-8", bytes("File not found"));
                else send(x, 200, contentType(path), data);
                return;
            }
            String host = x.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? address() : "http://" + host;
            String rawPath = x.getRequestURI().getRawPath(), rawName = rawPath.substring(rawPath.lastIndexOf('/') + 1);
            String name = decode(rawName);
            if (path.startsWith("/API/ERP/") && !School.known(name) && rawName.contains("=")) {
                // The parameters were glued straight onto the path (a base URL without '?').
                for (int k = rawName.length() - 1; k > 0; k--) {
                    if (School.known(rawName.substring(0, k))) {
                        query = rawName.substring(k) + (query == null ? "" : "&" + query);
                        name = rawName.substring(0, k);
                        break;
                    }
                }
            }
            for (String e : School.ENDPOINTS) if (e.equalsIgnoreCase(name)) name = e;
            Req r = new Req(name, base);
            x.getRequestHeaders().forEach((k, v) -> { if (!v.isEmpty()) r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)); });
            parseQuery(query, r.q);
            readBody(x, r);

            if (path.startsWith("/API/ERP/")) {
                Object out = school.api(r);
                if (out == null) send(x, 404, JSON, bytes(School.GSON.toJson(School.status(false, "Unknown endpoint " + name))));
                else send(x, 200, JSON, bytes(School.GSON.toJson(out)));
            } else if (path.equalsIgnoreCase("/PrintReport")) {
                String page = school.receipt(r);
                if (page == null) send(x, 404, HTML, bytes(School.html("Receipt not found", "<h2>Receipt not found</h2><p>No paid fee has receipt number "
                    + School.esc(r.p("FeeCollectionId")) + ".</p>")));
                else send(x, 200, HTML, bytes(page));
            } else if (path.equalsIgnoreCase("/PaymentSuccess")) {
                send(x, 200, HTML, bytes(School.html("Payment successful", "<h2>Payment successful</h2><p>You can return to the app.</p>")));
            } else if (path.equalsIgnoreCase("/PaymentFailed")) {
                send(x, 200, HTML, bytes(School.html("Payment failed", "<h2>Payment failed</h2><p>No money was taken. You can return to the app.</p>")));
            } else if (path.equals("/")) {
                send(x, 200, "text/plain; charset=utf-8", bytes("School ERP server stand-in. API under /API/ERP/"));
            } else {
                send(x, 404, "text/plain; charset=utf-8", bytes("Not found"));
            }
        } catch (Throwable t) {
            try {
                send(x, 500, JSON, bytes(School.GSON.toJson(School.status(false, "Server error: " + t))));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            x.close();
        }
    }

    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** Percent-decoding as Android's Uri.encode expects it: '+' stays '+'. */
    static String decode(String s) {
        if (s == null || s.indexOf('%') < 0) return s == null ? "" : s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        if (raw.startsWith("?")) raw = raw.substring(1);
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    private static void readBody(HttpExchange x, Req r) throws IOException {
        if (!"POST".equalsIgnoreCase(x.getRequestMethod()) && !"PUT".equalsIgnoreCase(x.getRequestMethod())) return;
        byte[] body;
        try (InputStream in = x.getRequestBody()) { body = School.readAll(in); }
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(type);
            if (m.find()) multipart(body, m.group(2) != null ? m.group(2) : m.group(1), r);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.q);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: parts with a filename become files, the others text parameters. */
    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (split < 0 || split > end) { split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); skip = 2; }
            if (split >= 0 && split <= end) {
                String head = new String(body, start, split - start, StandardCharsets.ISO_8859_1);
                byte[] data = Arrays.copyOfRange(body, Math.min(split + skip, end), end);
                Part p = new Part();
                for (String line : head.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                    if (key.equalsIgnoreCase("Content-Disposition")) {
                        Matcher n = NAME.matcher(value);
                        if (n.find()) p.name = n.group(1);
                        Matcher f = FILENAME.matcher(value);
                        if (f.find()) p.filename = f.group(1);
                        else p.filename = null;
                    } else if (key.equalsIgnoreCase("Content-Type")) {
                        p.contentType = value;
                    }
                }
                if (p.filename == null) {
                    r.q.put(p.name, text(data));
                } else if (data.length > 0) {
                    p.data = data;
                    r.files.add(p);
                }
            }
            pos = next;
        }
    }

    /** Text parts: UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what httpmime's TEXT_PLAIN sends). */
    private static String text(byte[] data) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("ISO-8859-1"));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** An extension for an upload saved without one (the app names camera bitmaps without an extension). */
    static String sniffExtension(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return ".png";
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return ".jpg";
        if (d.length > 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return ".gif";
        if (d.length > 4 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') return ".pdf";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E') return ".webp";
        if (d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return d[8] == '3' && d[9] == 'g' ? ".3gp" : ".mp4";
        if (d.length > 3 && ((d[0] == 'I' && d[1] == 'D' && d[2] == '3') || ((d[0] & 0xff) == 0xFF && (d[1] & 0xE0) == 0xE0))) return ".mp3";
        return ".bin";
    }

    static String contentType(String file) {
        switch (School.extension(file)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/mp4";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            case "txt": return "text/plain; charset=utf-8";
            case "html": case "htm": return HTML;
            case "json": return JSON;
            default: return "application/octet-stream";
        }
    }
}
