// Stand-in for the outside web services the mod calls: serves the files of a folder over local HTTP.
package standin.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * GET /a/b.json answers with the file a/b.json of the folder (404 when there is none or the path leaves it).
 * Run it with {@code java -cp stubs/target/classes standin.web.FileServer DIR [PORT]} and point the mod's
 * setting at {@code http://localhost:PORT/}.
 */
public final class FileServer {
    private FileServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(Paths.get(args[0]), port);
        System.out.println("[web] serving " + Paths.get(args[0]).toAbsolutePath() + " on http://localhost:"
                + server.getAddress().getPort() + "/");
    }

    /** Starts serving {@code root} on {@code port} (0: any free port) of the loopback address. */
    public static HttpServer start(Path root, int port) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> serve(base, exchange));
        server.start();
        return server;
    }

    private static void serve(Path base, HttpExchange exchange) throws IOException {
        Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        byte[] body = file.startsWith(base) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        System.out.println("[web] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                + (body == null ? 404 : 200));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = file.toString().endsWith(".json") ? "application/json" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
