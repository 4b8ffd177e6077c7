// Stand-in for the servers the one-way video session calls and that can't be had here: the queue
// login token server, the recorder (start/stop), the answer recognition and face check at asrUrl,
// and the audio files of the offline mode. Small replacement servers on 127.0.0.1 (an ephemeral
// port), started by the runs and tests that need them. Answer recognition is a plain stand-in: there
// is no microphone, so its transcript is a setting of the server (setTranscript). See README.
package com.renvoza.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class OneWayVideoServers {
    /** Channel spread at or below which a picture counts as one flat colour (JPEG noise). */
    private static final int FLAT_SPREAD = 12;

    private final HttpServer server;
    private final Map<String, String> recordings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> audioFiles = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile String transcript;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private volatile boolean chunked;
    private volatile long faceDelay;

    private OneWayVideoServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logintoken", this::token);
        server.createContext("/recorder/start", this::startRecord);
        server.createContext("/recorder/stop", this::stopRecord);
        server.createContext("/detect", this::detect);
        server.createContext("/audio/", this::audio);
        server.start();
    }

    public static OneWayVideoServers start() throws IOException {
        return new OneWayVideoServers();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** zegoLoginTokenUrl */
    public String tokenUrl() {
        return baseUrl() + "/logintoken";
    }

    /** asrUrl: answer recognition and face check */
    public String asrUrl() {
        return baseUrl() + "/detect";
    }

    /** Serves the file under /audio/name. */
    public void putAudio(String name, byte[] file) {
        audioFiles.put(name, file);
    }

    /** An audio file of the offline mode (or, for the platform player, of the online mode). */
    public String audioUrl(String name) {
        return baseUrl() + "/audio/" + name;
    }

    /** What the recognition hears in every answer; null hears nothing. */
    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    /** Answers every request to this path (say /recorder/stop) with status 500. */
    public void fail(String path) {
        failing.add(path);
    }

    /** Sends the answers without a content length (chunked). */
    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    /** Answers each face check this many (real) milliseconds late. */
    public void setFaceDelay(long millis) {
        faceDelay = millis;
    }

    /** Method, path and (for the detect endpoint) action of every request so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Issues a token for the user named by id_name. */
    private void token(HttpExchange exchange) throws IOException {
        log(exchange, "");
        String user = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("id_name")) {
                user = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        if (user == null || user.isEmpty()) {
            send(exchange, 400, "text/plain", "no user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = Base64.getUrlEncoder().withoutPadding()
                .encodeToString((user + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a recording of the room's stream into the request's file_name. */
    private void startRecord(HttpExchange exchange) throws IOException {
        log(exchange, "");
        JsonObject request = body(exchange);
        JsonObject answer = new JsonObject();
        String fileName = text(request, "file_name");
        if (text(request, "room_id") == null || text(request, "stream_id") == null || fileName == null) {
            answer.addProperty("code", 400);
        } else {
            String recordId = UUID.randomUUID().toString();
            String url = baseUrl() + "/records/" + fileName;
            recordings.put(recordId, url);
            answer.addProperty("code", 200);
            answer.addProperty("recordId", recordId);
            answer.addProperty("url", url);
        }
        sendJson(exchange, answer);
    }

    /** Stops a known recording. */
    private void stopRecord(HttpExchange exchange) throws IOException {
        log(exchange, "");
        String recordId = text(body(exchange), "record_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", recordId != null && recordings.remove(recordId) != null ? 200 : 404);
        sendJson(exchange, answer);
    }

    /** action_str "asr": the transcript of action_url; "face": whether action_image shows someone. */
    private void detect(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String action = text(request, "action_str");
        log(exchange, " " + action);
        JsonObject answer = new JsonObject();
        if ("asr".equals(action)) {
            String heard = text(request, "action_url") == null ? null : transcript;
            answer.addProperty("error_no", heard == null ? 1 : 0);
            answer.addProperty("identify_text", heard == null ? "未识别到语音" : heard);
        } else if ("face".equals(action)) {
            sleep(faceDelay);
            BufferedImage image = decode(text(request, "action_image"));
            if (image == null) {
                answer.addProperty("error_no", 2);
                answer.addProperty("error_info", "图片无法解析");
            } else if (isFlat(image)) {
                answer.addProperty("error_no", 1);
                answer.addProperty("error_info", "未检测到人脸");
            } else {
                answer.addProperty("error_no", 0);
                answer.addProperty("error_info", "");
            }
        } else {
            answer.addProperty("error_no", 3);
            answer.addProperty("error_info", "未知的action_str");
        }
        sendJson(exchange, answer);
    }

    /** An audio file that the run has put (putAudio); 404 for any other name. */
    private void audio(HttpExchange exchange) throws IOException {
        log(exchange, "");
        byte[] file = audioFiles.get(exchange.getRequestURI().getPath().substring("/audio/".length()));
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "audio/mpeg", file);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static BufferedImage decode(String image) {
        if (image == null) {
            return null;
        }
        int comma = image.indexOf(',');
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(image.substring(comma + 1));
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static boolean isFlat(BufferedImage image) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                for (int c = 0; c < 3; c++) {
                    int v = rgb >> (8 * c) & 0xFF;
                    min[c] = Math.min(min[c], v);
                    max[c] = Math.max(max[c], v);
                }
            }
        }
        for (int c = 0; c < 3; c++) {
            if (max[c] - min[c] > FLAT_SPREAD) {
                return false;
            }
        }
        return true;
    }

    private void log(HttpExchange exchange, String detail) {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + detail);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        try {
            return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : null;
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean fails = failing.contains(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(fails ? 500 : status, chunked ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
