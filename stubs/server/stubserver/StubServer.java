package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's web servers (item list, point rescue, activation, plain files for the
 * house-ad JSON and images), on 127.0.0.1. As the licence server it always refuses. It answers from the data files in its data folder:
 * items.txt ("package entries" per line), rescue.txt ("package code points" per line) and files/.
 * The https addresses that the code names reach it through a URL stream handler that it installs
 * once per JVM; nothing calls the real hosts.
 */
public class StubServer {
    private static final String PORT = "stubserver.port";
    private static HttpServer server;
    private static Path data;
    /** Rescue codes already given out, as "package code". */
    private static final Set<String> usedCodes = new HashSet<>();

    /** Starts the server on its own data folder, unless one is running. */
    public static synchronized void start() throws Exception {
        if (server == null) start(Paths.get(StubServer.class.getResource("data").toURI()));
    }

    /** Starts the server on the given data folder, in place of one that runs. */
    public static synchronized void start(Path dataFolder) throws IOException {
        stop();
        data = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        installHandler();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    /** Stops the server; the https addresses then find nothing listening. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void installHandler() {
        if (System.getProperties().containsKey(PORT)) return;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String query = url.getQuery() == null ? "" : "?" + url.getQuery();
                return new URL("http://127.0.0.1:" + System.getProperty(PORT) + url.getPath() + query).openConnection();
            }
        });
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        if (path.equals("/app/item/getitemlist.php")) {
            body = text(itemList(params.get("pname")));
        } else if (path.equals("/link/ios/point_rescue.php") || path.equals("/link/ios/point_rescue_test.php")) {
            body = text(rescue(params.get("rand_txt"), params.get("p_name")));
        } else if (path.equals("/app/activation/check.php")) {
            body = text("NG:not licensed");
        } else {
            Path file = data.resolve("files").resolve(path.substring(1)).normalize();
            if (!file.startsWith(data.resolve("files")) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String itemList(String packageName) throws IOException {
        for (String[] line : lines("items.txt")) {
            if (line[0].equals(packageName)) return line.length > 1 ? line[1] : "";
        }
        return "ERR";
    }

    private static synchronized String rescue(String code, String packageName) throws IOException {
        if (code == null || code.isEmpty() || packageName == null || packageName.isEmpty()) return "err";
        for (String[] line : lines("rescue.txt")) {
            if (line[0].equals(packageName) && line[1].equals(code) && usedCodes.add(packageName + " " + code)) {
                return line[2];
            }
        }
        return "0";
    }

    private static List<String[]> lines(String name) throws IOException {
        return Files.readAllLines(data.resolve(name)).stream()
                .filter(line -> !line.isBlank()).map(line -> line.trim().split("\\s+")).toList();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
