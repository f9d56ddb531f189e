/*
 * Stand-in for the app's backend at https://api.example/, which cannot be had here: a small HTTPS
 * server on 127.0.0.1:443, run by stubs/start as
 *   java stubs/server/ApiServer.java KEYSTORE PASSWORD
 * GET /menu/censor-beep/ answers {"ey": the apps of apps.json}; GET /ip/ answers the caller's
 * address and whether the prefix table eu-prefixes.txt puts it in the EU; anything else is 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final Path DATA = Path.of("stubs/server");

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("api.example stand-in on https://127.0.0.1:443/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (exchange.getRequestMethod().equals("GET") && path.equals("/menu/censor-beep/")) {
            body = "{\"ey\":" + Files.readString(DATA.resolve("apps.json")).trim() + "}";
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/ip/")) {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            body = "{\"ip\":\"" + ip + "\",\"in_eu\":" + inEu(ip) + "}";
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The longest prefix of the table that the address starts with decides; with none, outside. */
    private static boolean inEu(String ip) throws IOException {
        String longest = "";
        boolean inEu = false;
        for (String line : Files.readAllLines(DATA.resolve("eu-prefixes.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#") && ip.startsWith(fields[0])
                    && fields[0].length() > longest.length()) {
                longest = fields[0];
                inEu = Boolean.parseBoolean(fields[1]);
            }
        }
        return inEu;
    }
}
