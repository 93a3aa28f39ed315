// Stand-in for the app's own backend, which can't be had here: the remote config, the ideas list, and the files
// (idea images, app icons, sticker, piercing and frame packs, the privacy page) that the app fetches. JDK only.
// It serves HTTPS on port 443 of this machine under the host names the app uses (api.example, files.example,
// downloads.example, policy.example); start.sh gives the JVMs a hosts file and a trust store for them.
// Usage: java StubServer.java <data folder> <PKCS12 key store> <password>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]).toAbsolutePath();
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/config", StubServer::config);
        server.createContext("/ideas", StubServer::ideas);
        server.createContext("/", StubServer::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server answering on port 443, data in " + data);
    }

    /** The app's daily config: the stored reply, or status 3 for versions whose service has stopped. */
    static void config(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        Properties service = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("service.properties"))) {
            service.load(in);
        }
        int minVersion = Integer.parseInt(service.getProperty("minVersionCode", "0"));
        int version = parseInt(form.get("version_code"), -1);
        String reply = version < minVersion ? "{\"statusCode\":3}" : Files.readString(data.resolve("config.json"));
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** One page of the ideas gallery: the images of files/ideas/, named category-id.ext, from offset start. */
    static void ideas(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/ideas")) {
            file(exchange); // the images under /ideas/ are files
            return;
        }
        Map<String, String> form = readForm(exchange);
        List<Path> images;
        try (Stream<Path> files = Files.list(data.resolve("files/ideas"))) {
            images = files.sorted().collect(Collectors.toList());
        }
        int start = Math.max(0, parseInt(form.get("start"), 0));
        int count = Math.max(0, parseInt(form.get("count"), 20));
        StringBuilder json = new StringBuilder();
        for (int i = start; i < Math.min(images.size(), start + count); i++) {
            String file = images.get(i).getFileName().toString();
            String[] parts = file.substring(0, file.lastIndexOf('.')).split("-");
            json.append(json.length() == 0 ? "" : ",")
                    .append("{\"id\":\"").append(parts[1])
                    .append("\",\"name\":\"").append(Character.toUpperCase(parts[0].charAt(0))).append(parts[0].substring(1))
                    .append(" idea ").append(i + 1)
                    .append("\",\"category\":\"").append(parts[0])
                    .append("\",\"url\":\"https://files.example/ideas/").append(file).append("\"}");
        }
        String reply = json.length() == 0 ? "{\"statusCode\":0,\"totalCount\":\"" + images.size() + "\",\"data\":[]}"
                : "{\"statusCode\":1,\"totalCount\":\"" + images.size() + "\",\"data\":[" + json + "]}";
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Any other path: the file of that path under files/, on GET or POST, with its Content-Length. */
    static void file(HttpExchange exchange) throws IOException {
        readForm(exchange);
        Path root = data.resolve("files");
        Path path = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(root) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(path));
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
