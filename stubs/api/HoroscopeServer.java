// Replacement for the horoscope web API, which can't be reached from here: GET /api/dailyhoroscope/{sign}/{day}
// answers that sign's and day's four texts joined by "_" (Sun_Health_Love_Money), read from a data file,
// and 404 for a sign or day the file doesn't hold.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HoroscopeServer {

    public static final String DATA = "stubs/horoscopes.txt";
    static final String PATH = "/api/dailyhoroscope/";

    /** The "sign/day" of each request, in the order they came. */
    public final List<String> asked = new CopyOnWriteArrayList<>();
    private final Map<String, String> texts = new HashMap<>();
    private final HttpServer server;

    /** Reads the data file (lines of sign, day and the joined texts, tab-separated) and starts serving. */
    public HoroscopeServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            if (fields.length == 3) {
                texts.put(fields[0] + "/" + fields[1], fields[2]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(PATH.length());
        asked.add(key);
        String text = texts.get(key);
        byte[] body = (text == null ? "No horoscope for " + key : text).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(text == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        HoroscopeServer server = new HoroscopeServer(Integer.parseInt(args[0]), Paths.get(DATA));
        System.out.println("Horoscope API serving " + DATA + " on http://127.0.0.1:" + server.port() + PATH);
    }
}
