/*  Stand-in for the Vroom web service, which is not in this repository:
 *  login.php, register.php, driverride.php and requestride.php answer form
 *  posts with a JSON object of strings, computed from what was posted and
 *  from the users and offered rides that it keeps in memory.
 *  Runs on its own as: java stubs/VroomServer.java PORT (on 127.0.0.1);
 *  the app reaches it with the system property vroom.host=127.0.0.1:PORT.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VroomServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final List<String[]> offeredRides = new ArrayList<>();
    public final HttpServer server;

    public VroomServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new VroomServer(Integer.parseInt(args[0]));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        String id = form.get("VroomID");
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/login.php":
                boolean verified = passwords.containsKey(id) && passwords.get(id).equals(form.get("Password"));
                answer = json("id", "0", "isVerified", String.valueOf(verified));
                break;
            case "/register.php":
                boolean isNew = passwords.putIfAbsent(id, form.get("Password")) == null;
                answer = json("id", "1", "message", isNew ? "Success" : "Vroom ID is taken");
                break;
            case "/driverride.php":
                offeredRides.add(new String[] {form.get("timestamp"), id});
                answer = json("RideUT", form.get("timestamp"), "DriverID", id);
                break;
            case "/requestride.php":
                long time = Long.parseLong(form.get("timestamp"));
                String driver = "none";
                long nearest = Long.MAX_VALUE;
                for (String[] ride : offeredRides) {
                    long distance = Math.abs(Long.parseLong(ride[0]) - time);
                    if (distance < nearest) {
                        nearest = distance;
                        driver = ride[1];
                    }
                }
                answer = json("RideUT", form.get("timestamp"), "DriverID", driver);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i++) {
            String text = keysAndValues[i].replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(i == 0 ? "" : i % 2 == 1 ? ":" : ",").append('"').append(text).append('"');
        }
        return json.append('}').toString();
    }
}
