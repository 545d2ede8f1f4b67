/*
 * Stand-in for the mobile backend server, which can't be had here: a small HTTP server on a loopback
 * port that serves device registration, POST /mobile/platform/devices/register. It refuses a request
 * without an Authorization header, or whose JSON body has no notificationToken, with a JSON error;
 * else it keeps the registration and its request headers by token and answers 201 with it.
 */
package backendserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    static final String REGISTER_DEVICE_PATH = "/mobile/platform/devices/register";

    private final HttpServer server;
    private final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    private final Map<String, Headers> registrationHeaders = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(REGISTER_DEVICE_PATH, this::registerDevice);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, JSONObject> getRegistrations() {
        return registrations;
    }

    public Headers getHeaders(String token) {
        return registrationHeaders.get(token);
    }

    private void registerDevice(HttpExchange exchange) throws IOException {
        int status = 201;
        JSONObject answer;
        try {
            Headers headers = exchange.getRequestHeaders();
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = error("Only POST is served");
            } else if (headers.getFirst("Authorization") == null) {
                status = 401;
                answer = error("Not authorized");
            } else {
                JSONObject body = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                if (!body.has("notificationToken")) {
                    status = 400;
                    answer = error("notificationToken is missing");
                } else {
                    String token = body.getString("notificationToken");
                    registrations.put(token, body);
                    registrationHeaders.put(token, headers);
                    answer = body;
                }
            }
        } catch (JSONException | NoSuchElementException e) {
            status = 400;
            answer = error("The body is no JSON object");
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
