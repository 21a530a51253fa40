/*
 * Stand-in for the ad server that ActivityMain.fetchAd reads, which cannot be reached here. It
 * answers .../adService.php with the JSON array of ads in ads.json of its folder, and any other
 * path with the file of that name in the folder (the ads' images). The app's URL stays: the JVM's
 * http.proxyHost and http.proxyPort (127.0.0.1 and this server's port) send requests here.
 * Start: java -cp target/classes adserver.AdServer PORT [FOLDER, default stubs/adserver]
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
    private final HttpServer server;

    public AdServer(int port, Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.endsWith("/adService.php") ? "ads.json" : Paths.get(path).getFileName().toString();
            Path file = folder.resolve(name);
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/adserver");
        System.out.println("ad server on 127.0.0.1:" + new AdServer(Integer.parseInt(args[0]), folder).port());
    }
}
