/*
 * Stand-in for the company's time server at FlavorSettings.getArlTimeServerUrl(), which can't be
 * had here: GET <base>/api/mobile/time/ answers this machine's current UTC time as ISO-8601 text.
 * Run: java stubs/timeserver/TimeServer.java 8080
 */
package timeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;

public class TimeServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Clock.systemUTC());
    }

    /**
     * Serves the clock's time on localhost at the port (0: a free one).
     */
    public static HttpServer start(int port, Clock clock) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/mobile/time/", exchange -> {
            byte[] body = Instant.now(clock).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
