/*
 * Runs one in-process HTTP server, started once while this class is loaded, on a free loopback
 * port and serving files from a temporary directory. Each serve call copies the sample feed there
 * again and rewrites the fixed local address in its JSON files to the live one. Tests can
 * therefore edit the served copy with write, and earlier edits never carry over. pointAt then sets
 * the feed base and push topic names as system properties. serve must run before write or day,
 * which both need root.
 */
package gov.jalrilin.yuma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a copy of the sample feed (stubs/feed) on 127.0.0.1 for the tests, its addresses
 * pointed at this server, and sets the app's feed and push-topic settings to it.
 */
public final class TestFeed {

    private static final Path SAMPLE = Paths.get("stubs/feed");
    /**
     * Both fields keep their values between calls; a non-null base marks the server as already
     * started.
     */
    private static Path root;
    private static String base;

    /** Starts the server once and lays the sample feed anew; returns its base address. */
    public static synchronized String serve() throws IOException, JSONException {
        if (base == null) {
            root = Files.createTempDirectory("feed");
            // Port 0 lets the system pick a free port, which is read back below to form base.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Dropping the leading slash keeps the request path relative, so it resolves
                // inside root rather than replacing it.
                byte[] body = Files.readAllBytes(root.resolve(exchange.getRequestURI().getPath().substring(1)));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        try (Stream<Path> files = Files.walk(SAMPLE)) {
            // The method reference adapts the stream to Iterable for the loop, and the enclosing
            // try closes the directory walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path copy = root.resolve(SAMPLE.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                // JSON files name the fixed port that AppStart serves on; rewriting that to base
                // makes the links inside them reach this server.
                if (file.toString().endsWith(".json")) {
                    write(SAMPLE.relativize(file).toString(), read(file).replace("http://127.0.0.1:8765", base));
                } else {
                    Files.copy(file, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        pointAt(base);
        return base;
    }

    /** Sets the app's feed setting to the base address, and its push topics to the sample's. */
    public static void pointAt(String feedBase) throws IOException, JSONException {
        System.setProperty("yuma.feed.url", feedBase);
        JSONObject topics = new JSONObject(read(SAMPLE.resolve("en/topics.json")));
        // The two topics are joined with a comma, EN first, and MainActivityTest splits them in
        // that order. A missing key throws JSONException.
        System.setProperty("yuma.push.topics", topics.getString("EN") + "," + topics.getString("ES"));
    }

    public static void write(String path, String text) throws IOException {
        Files.write(root.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** The served forecast of the given day. */
    public static JSONObject day(int index) throws IOException, JSONException {
        // Reads the served copy, so the result reflects any write made since serve.
        return new JSONArray(read(root.resolve("en/forecasts/current.json"))).getJSONObject(index);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the main looper by 10 ms of scheduled time, then sleeps 10 ms of real
        // time so background threads can finish. The wait fails after 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
