/*
 * Stand-in, not part of the app: starts the two stand-in servers on 127.0.0.1, the life-pay
 * server on port 8484 and the page-statistics server on port 18801. Run alone (see README), or
 * from the tests, which call start() in the same JVM.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class StubServers {
    public static final LifePayServer LIFE_PAY = new LifePayServer();
    public static final PageStatServer PAGE_STAT = new PageStatServer();
    private static boolean started;

    /** Starts both servers once, and resets their state from the data file on every call. */
    public static synchronized void start() throws Exception {
        LIFE_PAY.load("stubs/lifepay-data.json");
        PAGE_STAT.visits.clear();
        if (!started) {
            serve(8484, "/cqCityAppFM/lifePay/in.action", LIFE_PAY);
            serve(18801, "/bids/service/proxy", PAGE_STAT);
            started = true;
        }
    }

    /** A server that answers each JSON request with the JSON its handler makes of it. */
    interface JsonHandler {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private static void serve(int port, String path, final JsonHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] reply;
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply = handler.answer(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 500;
                    reply = e.toString().getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("life-pay on http://127.0.0.1:8484, page statistics on http://127.0.0.1:18801");
    }
}
