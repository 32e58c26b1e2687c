// Stand-in for the outside web hosts and game servers the mod reaches (news page, news images, server status).
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves a folder as the outside hosts: {@code DIR/<host>/<path>} is the file of {@code https://<host>/<path>}
 * ({@code index.html} for a folder), and {@code DIR/<host>/status.json} is what a game server on {@code <host>}
 * answers to a status ping. A host without a folder cannot be reached.
 *
 * <p>It listens on a free local port as the machine's proxy: it sets the JDK's own proxy settings
 * ({@code https.proxyHost}/{@code https.proxyPort} for HTTPS, {@code socksProxyHost}/{@code socksProxyPort} for
 * plain sockets) and makes its certificate (made with the JDK's keytool for the host names of the folder) the
 * default TLS trust, so the JDK's clients reach it for the addresses the code names.
 */
public final class WebStandIn {
    private static final String PASSWORD = "standin";
    private static int port;

    private WebStandIn() {
    }

    /** Starts it for the folder named by {@code standin.web} (default {@code stubs/web}) when that folder exists. */
    public static void startFromProperty() {
        Path dir = Path.of(System.getProperty("standin.web", "stubs/web"));
        if (Files.isDirectory(dir)) {
            start(dir);
        }
    }

    /** Starts it (once) for the folder; returns its port. */
    public static synchronized int start(Path dir) {
        if (port != 0) {
            return port;
        }
        try {
            Path root = dir.toAbsolutePath().normalize();
            SSLContext tls = tlsContext(hosts(root));
            SSLContext.setDefault(tls);
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            port = server.getLocalPort();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        Thread worker = new Thread(() -> handle(root, tls, socket), "web-standin-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException exception) {
                        return;
                    }
                }
            }, "web-standin");
            accept.setDaemon(true);
            accept.start();
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", Integer.toString(port));
            System.setProperty("socksProxyHost", host);
            System.setProperty("socksProxyPort", Integer.toString(port));
            System.setProperty("socksNonProxyHosts", "localhost|127.*|[::1]");
            System.out.println("[host] web stand-in serves " + root + " on port " + port);
            return port;
        } catch (Exception exception) {
            throw new IllegalStateException("could not start the web stand-in for " + dir, exception);
        }
    }

    private static List<String> hosts(Path root) throws IOException {
        List<String> hosts = new ArrayList<>();
        try (Stream<Path> entries = Files.list(root)) {
            entries.filter(Files::isDirectory).forEach(entry -> hosts.add(entry.getFileName().toString()));
        }
        if (hosts.isEmpty()) {
            hosts.add("localhost");
        }
        return hosts;
    }

    /** A key and certificate for the hosts (keytool), used both to serve TLS and as the trusted certificate. */
    private static SSLContext tlsContext(List<String> hosts) throws Exception {
        Path store = Files.createTempDirectory("web-standin").resolve("web.p12");
        String names = String.join(",", hosts.stream().map(host -> "dns:" + host).toList());
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "web", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=web-standin",
                "-ext", "SAN=" + names, "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-noprompt")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("web", keys.getCertificate("web"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** One client connection: a SOCKS5 request (plain sockets) or an HTTP CONNECT (HTTPS), then the host's answer. */
    private static void handle(Path root, SSLContext tls, Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            int first = in.read();
            String host;
            int targetPort;
            if (first == 5) {
                DataInputStream data = new DataInputStream(in);
                data.readFully(new byte[data.readUnsignedByte()]);
                // Method 0 (no authentication) is chosen without reading the methods the client
                // offered, whereas a SOCKS5 server answers 0xFF when it supports none of the
                // offered methods.
                out.write(new byte[] {5, 0});
                byte[] head = new byte[4];
                data.readFully(head);
                // The command byte head[1] is not checked, so every request is handled as CONNECT,
                // while SOCKS5 also defines BIND and UDP ASSOCIATE.
                host = switch (head[3]) {
                    case 1 -> {
                        byte[] address = new byte[4];
                        data.readFully(address);
                        yield InetAddress.getByAddress(address).getHostAddress();
                    }
                    case 3 -> {
                        byte[] name = new byte[data.readUnsignedByte()];
                        data.readFully(name);
                        yield new String(name, StandardCharsets.US_ASCII);
                    }
                    // Address type 4 (IPv6) ends the connection here, though SOCKS5 defines it
                    // alongside IPv4 and domain names.
                    default -> throw new IOException("unsupported SOCKS address type " + head[3]);
                };
                targetPort = data.readUnsignedShort();
                boolean known = Files.isDirectory(hostDir(root, host));
                out.write(new byte[] {5, (byte) (known ? 0 : 4), 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                if (!known) {
                    return;
                }
            } else {
                String request = (char) first + readLine(in);
                while (!readLine(in).isEmpty()) {
                    // the proxy request's headers
                }
                String[] parts = request.split(" ");
                if (parts.length < 2 || !parts[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                int colon = parts[1].lastIndexOf(':');
                host = parts[1].substring(0, colon);
                targetPort = Integer.parseInt(parts[1].substring(colon + 1));
                boolean known = Files.isDirectory(hostDir(root, host));
                out.write((known ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 502 Bad Gateway\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                if (!known) {
                    return;
                }
            }
            // Only port 443 gets TLS and HTTP. Any other port, such as 80, is answered as a game
            // server status ping instead of being passed through as a proxy would.
            if (targetPort == 443) {
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, targetPort, false);
                secure.setUseClientMode(false);
                serveHttp(root, host, secure.getInputStream(), secure.getOutputStream());
                secure.close();
            } else {
                serveStatus(root, host, new DataInputStream(in), out);
            }
        } catch (IOException | RuntimeException exception) {
            System.out.println("[host] web stand-in: " + exception);
        }
    }

    /** One HTTP GET: the file under the host's folder, or 404. */
    private static void serveHttp(Path root, String host, InputStream in, OutputStream out) throws IOException {
        String request = readLine(in);
        while (!readLine(in).isEmpty()) {
            // the request headers
        }
        String[] parts = request.split(" ");
        String path = parts.length > 1 ? parts[1].replaceFirst("[?#].*", "") : "/";
        Path dir = hostDir(root, host);
        Path file = dir.resolve(path.substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (!parts[0].equals("GET") || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            System.out.println("[host] web stand-in: 404 https://" + host + path);
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        if (type == null) {
            type = file.getFileName().toString().contains(".") ? "application/octet-stream" : "text/html; charset=utf-8";
        }
        System.out.println("[host] web stand-in: GET https://" + host + path + " (" + body.length + " bytes)");
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * A game server's status ping: the handshake packet, then the status request, answered with the host's
     * status.json (no file: the connection closes, as an unreachable server's would).
     */
    private static void serveStatus(Path root, String host, DataInputStream in, OutputStream out) throws IOException {
        Path status = hostDir(root, host).resolve("status.json");
        if (!Files.isRegularFile(status)) {
            System.out.println("[host] web stand-in: no game server on " + host);
            return;
        }
        // The handshake and the status request are read by their length prefixes and their
        // contents are ignored. The handshake's next-state field is never checked, so a client
        // asking to log in still gets the status reply, unlike with a Minecraft server.
        in.readFully(new byte[readVarInt(in)]);
        in.readFully(new byte[readVarInt(in)]);
        byte[] json = Files.readAllBytes(status);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(packet, 0);
        writeVarInt(packet, json.length);
        packet.write(json);
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        writeVarInt(framed, packet.size());
        packet.writeTo(framed);
        new DataOutputStream(out).write(framed.toByteArray());
        // The connection closes after the status reply. A Minecraft server would then answer the
        // client's ping packet with a pong, so a client waiting for the pong sees the connection
        // end instead.
        out.flush();
        System.out.println("[host] web stand-in: status of " + host);
    }

    private static Path hostDir(Path root, String host) {
        Path dir = root.resolve(host).normalize();
        return dir.startsWith(root) && !dir.equals(root) ? dir : root.resolve(".none");
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("VarInt too long");
    }

    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
