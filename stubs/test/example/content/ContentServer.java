/*
 * Stand-in for the content server content.example, which can't be reached from here: an HTTPS
 * server on this machine (port 443) that answers /json/Love%20SMS/love_wallpaper.json with a JSON
 * array of the image files of a folder, each element {"url":{"small":…,"large":…}} pointing back
 * at it, and serves those files. The tests map content.example to 127.0.0.1 with stubs/test/hosts.
 * It makes a certificate for content.example with keytool, and has this JVM trust it
 * (HttpsURLConnection's default socket factory, which Volley and Glide use).
 */
package example.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ContentServer {
    public static final String HOST = "content.example";
    public static final String JSON_PATH = "/json/Love SMS/love_wallpaper.json";
    private static final char[] PASSWORD = "content".toCharArray();
    private static HttpsServer server;

    private ContentServer() {
    }

    /** Starts serving the images of folder, once for this JVM; later calls keep the first server. */
    public static synchronized void start(File folder) throws Exception {
        if (server != null) {
            return;
        }
        SSLContext ssl = makeSslContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
    }

    /** Stops serving, so that content.example can't be reached; the next start serves again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static SSLContext makeSslContext() throws Exception {
        File keyStoreFile = File.createTempFile("content-example", ".p12");
        keyStoreFile.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed with exit code " + keytool.exitValue());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return ssl;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals(JSON_PATH)) {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
            Arrays.sort(files);
            StringBuilder json = new StringBuilder("[");
            for (File file : files) {
                String url = "https://" + HOST + "/" + file.getName();
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"url\":{\"small\":\"").append(url).append("\",\"large\":\"").append(url).append("\"}}");
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File file = new File(folder, path.substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
