/*
 * Stand-in for the app's content server (which can't be had here): a small HTTP server on a free
 * loopback port that answers the endpoints of common/API.java which the app's jobs call, in the
 * JSON shapes of the classes under model/. Content comes from content.json beside this class;
 * state (accounts, tokens, favourites, comments, shelf, read logs, notes, votes, points, orders)
 * comes from what the app sends and lives in memory until stop(). SMS codes are printed to stdout
 * as a phone would receive them. Orders stay unpaid and no licence or billing check is passed.
 * It also serves the images (plain PNGs), PDF issues, audio and the few web pages that the
 * answers point at. Start it with StubServer.start() and point API.Host at baseUrl(), e.g. by
 * setting the system property almelia.localHost (read by util.ChagneHostUtils) to it.
 */
package com.almelia.news.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    /** One request as the handlers see it: path after the host, merged parameters, token. */
    static final class Request {
        String method;
        String path;
        String token;
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] uploadedFile;

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A non-JSON answer: bytes with their content type. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Api api;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        api = new Api(baseUrl);
        pool = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server, so
        // a daemon thread starts it and the stand-in never keeps a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts on a free loopback port chosen by the OS. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /** The address to give API.Host, for example "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code made for this phone, or null when none was sent. */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** The PDF reading events the app has sent, oldest first: userId, magId and pdfUserEventType or pageNo. */
    public java.util.List<java.util.Map<String, Object>> pdfEvents() {
        return api.pdfEvents();
    }

    /** The reading history the app has reported, oldest first: id, userId, articleId, percent, time. */
    public java.util.List<java.util.Map<String, Object>> readLogs() {
        return api.readLogs();
    }

    /** The orders the app has created, oldest first: id, userId, productStyle, amount (fen), point, status (0 unpaid) and more. */
    public java.util.List<java.util.Map<String, Object>> orders() {
        return api.orders();
    }

    /** The payments the app has started, oldest first: productOrderId, status (0 unpaid) and more. */
    public java.util.List<java.util.Map<String, Object>> recharges() {
        return api.recharges();
    }

    /** The shares the app has reported, oldest first: userId (0 when signed out), articleId, time. */
    public java.util.List<java.util.Map<String, Object>> shares() {
        return api.shares();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("Server stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            Object answer = api.answer(request);
            if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).type, ((Raw) answer).bytes);
            } else if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=utf-8", api.json(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string (GET, DELETE) and form, multipart or JSON body (POST, PUT) into one map. */
    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // Slashes are collapsed, as web servers do.
        // A request line "//v3/..." parses as authority "v3", so the authority is put back in front.
        URI uri = exchange.getRequestURI();
        String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
        request.path = decode(path.replaceAll("/+", "/").replaceFirst("^/", ""));
        request.token = exchange.getRequestHeaders().getFirst("ktxToken");
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type.contains("json") && body.length > 0) {
            Api.readJsonInto(body, request.params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    /** a=1&b=2; "ids[]=1&ids[]=2" or "ids[0]=1..." collapse into "ids" = "1,2". */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            put(into, name, value);
        }
    }

    private static void put(Map<String, String> into, String name, String value) {
        int bracket = name.indexOf('[');
        if (bracket > 0) {
            name = name.substring(0, bracket);
            into.merge(name, value, (a, b) -> a + "," + b);
        } else {
            into.put(name, value);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Text fields become parameters; the part with a filename is kept as the uploaded file. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                request.uploadedFile = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                put(request.params, name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A solid-colour PNG; the colour comes from the name, so each picture tells itself apart. */
    static byte[] png(String name, int width, int height) {
        int hash = name.hashCode();
        byte r = (byte) (60 + (hash & 0x7f)), g = (byte) (60 + ((hash >> 8) & 0x7f)), b = (byte) (60 + ((hash >> 16) & 0x7f));
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = r;
                raw[row + 2 + x * 3] = g;
                raw[row + 3 + x * 3] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int length = data.length;
        out.writeBytes(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.writeBytes(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** A small valid PDF, one line of text on each page, in Helvetica: Latin letters only. */
    static byte[] pdf(String title, int pages) {
        StringBuilder text = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        int objects = 3 + pages * 2;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + i * 2).append(" 0 R ");
        }
        String[] bodies = new String[objects + 1];
        bodies[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        bodies[2] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        bodies[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < pages; i++) {
            String stream = "BT /F1 24 Tf 60 700 Td (" + title + " - page " + (i + 1) + ") Tj ET";
            bodies[4 + i * 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + i * 2) + " 0 R >>";
            bodies[5 + i * 2] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        }
        for (int i = 1; i <= objects; i++) {
            offsets.add(text.length());
            text.append(i).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
        }
        int xref = text.length();
        text.append("xref\n0 ").append(objects + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            text.append(String.format("%010d 00000 n \n", offset));
        }
        text.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Twenty minutes of silence as 1 kHz 8-bit mono WAV, standing in for an article read aloud. */
    static byte[] wav() {
        int samples = 20 * 60 * 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, 16, 4);
        littleEndian(out, 1, 2);
        littleEndian(out, 1, 2);
        littleEndian(out, 1000, 4);
        littleEndian(out, 1000, 4);
        littleEndian(out, 1, 2);
        littleEndian(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void littleEndian(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
