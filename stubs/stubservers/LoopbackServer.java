package stubservers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stand-ins for servers that can't be had here: an HTTP server on this machine's
 * loopback address, on a free port, that keeps every request body it receives and answers each
 * with what the subclass computes from it.
 */
public abstract class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> received = new ArrayList<>();

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = exchange.getRequestURI().getPath();
            String answer;
            synchronized (this) {
                received.add(body);
                answer = answer(path, body);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The address of a path on this server, such as "/beacon". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The answer to a request, or null to refuse it as unavailable. */
    protected abstract String answer(String path, String body);

    @Override
    public void close() {
        server.stop(0);
    }
}
