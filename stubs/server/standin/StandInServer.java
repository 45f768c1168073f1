// Stand-in for the app's servers (remote config, geo lookup, channel list, programme guide and
// HLS streams): it serves what a folder holds, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a folder over HTTP: its files (with {{base}} in .json and .m3u8 files replaced by this
 * server's address), /geo from geo.txt and /epg/&lt;channelId&gt; from schedule.json.
 */
public class StandInServer {
    /** One channel of schedule.json: "id": [ {...}, ... ] (titles hold no braces). */
    private static final Pattern CHANNEL =
            Pattern.compile("\"([^\"]+)\"\\s*:\\s*\\[((?:\\s*\\{[^{}]*\\}\\s*,?)*)\\s*\\]");
    private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern START = Pattern.compile("\"start\"\\s*:\\s*\"(\\d\\d):(\\d\\d)\"");
    private static final Pattern TITLE =
            Pattern.compile("\"title\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    private StandInServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(File folder, int port) throws IOException {
        StandInServer standIn = new StandInServer(folder, port);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of path on this server, e.g. url("config.json"). */
    public String url(String path) {
        return base() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request so far, oldest first, as {path, User-Agent header (or null)}. */
    public List<String[]> requests() {
        return new ArrayList<>(requests);
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new String[]{path, exchange.getRequestHeaders().getFirst("User-Agent")});
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 404, null, null);
            } else if (path.equals("/geo")) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                String country = countryOf(address);
                send(exchange, 200, "application/json", country == null
                        ? "{\"status\":\"fail\"}"
                        : "{\"status\":\"success\",\"countryCode\":\"" + country + "\"}");
            } else if (path.startsWith("/epg/")) {
                List<String[]> day = schedule(path.substring("/epg/".length()));
                if (day == null || day.isEmpty()) {
                    send(exchange, 404, null, null);
                } else {
                    send(exchange, 200, "application/json", programmeGuide(day, LocalTime.now()));
                }
            } else {
                serveFile(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
            send(exchange, 404, null, null);
            return;
        }
        String name = file.getName();
        byte[] body = Files.readAllBytes(file.toPath());
        if (name.endsWith(".json") || name.endsWith(".m3u8")) {
            String text = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base());
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t"
                : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, Object body)
            throws IOException {
        byte[] bytes = body instanceof String
                ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The country geo.txt gives for address ("address country" lines), or null. */
    private String countryOf(String address) throws IOException {
        File geo = new File(folder, "geo.txt");
        if (!geo.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(geo.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals(address)) {
                return parts[1];
            }
        }
        return null;
    }

    /** The day of schedule.json for channelId as {"HH:MM", title} rows, or null. */
    private List<String[]> schedule(String channelId) throws IOException {
        File file = new File(folder, "schedule.json");
        if (!file.isFile()) {
            return null;
        }
        Matcher channel = CHANNEL.matcher(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8));
        while (channel.find()) {
            if (!channel.group(1).equals(channelId)) {
                continue;
            }
            List<String[]> day = new ArrayList<>();
            Matcher entry = ENTRY.matcher(channel.group(2));
            while (entry.find()) {
                Matcher start = START.matcher(entry.group());
                Matcher title = TITLE.matcher(entry.group());
                if (start.find() && title.find()) {
                    day.add(new String[]{start.group(1) + ":" + start.group(2), title.group(1)});
                }
            }
            return day;
        }
        return null;
    }

    /**
     * The guide's answer at now for a day of {"HH:MM", title} rows sorted by start: the current
     * programme (the last one started, or the previous day's last before the first start), the
     * next one and the seconds until it starts, across midnight if need be. Titles are taken as
     * JSON string text.
     */
    public static String programmeGuide(List<String[]> day, LocalTime now) {
        int seconds = now.toSecondOfDay();
        int current = day.size() - 1;
        for (int i = 0; i < day.size(); i++) {
            if (LocalTime.parse(day.get(i)[0]).toSecondOfDay() <= seconds) {
                current = i;
            }
        }
        int next = (current + 1) % day.size();
        int untilNext = LocalTime.parse(day.get(next)[0]).toSecondOfDay() - seconds;
        if (untilNext <= 0) {
            untilNext += 24 * 60 * 60;
        }
        return "{\"current_programm\":\"" + day.get(current)[1]
                + "\",\"next_programm\":\"" + day.get(next)[1]
                + "\",\"time_start_next_programm\":" + untilNext + "}";
    }

    /** Serves args[0] (default stubs/data) on port args[1] (default any) until killed. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "stubs/data");
        StandInServer standIn = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(standIn.base());
        Thread.currentThread().join();
    }
}
