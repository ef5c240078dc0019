package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the IxmeRex SDK server (sign-in, coins, orders, tracking, remote config), which is
 * not here: a small HTTP server on 127.0.0.1:18080 (the SDK setting sdk_base_url), its accounts,
 * product prices in coins and config values read from stubs/sdk-server.json. Every request is a JSON
 * POST answered with {code, message, data}; all but login and config need a token that login gave
 * ("Authorization: Bearer token"), else code 401.
 */
public class SdkServer {
    public static final int PORT = 18080;

    public final JsonObject config;
    /** Tracking events received, each with "event" and the sender's "user" id. */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    private final JsonArray accounts;
    private final JsonObject products;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Set<String> verifiedPurchases = new HashSet<>();
    private final HttpServer http;

    public static SdkServer start() throws IOException {
        return new SdkServer();
    }

    private SdkServer() throws IOException {
        JsonObject state;
        try (FileReader in = new FileReader("stubs/sdk-server.json")) {
            state = new Gson().fromJson(in, JsonObject.class);
        }
        accounts = state.getAsJsonArray("accounts");
        products = state.getAsJsonObject("products");
        config = state.getAsJsonObject("config");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonObject answer;
        if (path.equals("login")) {
            answer = login(request);
        } else if (path.equals("config")) {
            answer = answer(0, "OK", config);
        } else if (user == null) {
            answer = answer(401, "Invalid session, please sign in again", null);
        } else {
            answer = serve(path, request, user);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(JsonObject request) {
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("account").equals(request.get("account"))) {
                if (!account.get("password").equals(request.get("password"))) {
                    break;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                JsonObject user = new JsonObject();
                user.add("id", account.get("id"));
                user.add("username", account.get("name"));
                JsonObject data = new JsonObject();
                data.addProperty("access_token", token);
                data.addProperty("refresh_token", UUID.randomUUID().toString());
                data.add("user", user);
                return answer(0, "OK", data);
            }
        }
        return answer(1, "Wrong account or password", null);
    }

    private JsonObject serve(String path, JsonObject request, JsonObject user) {
        switch (path) {
            case "coin": {
                JsonObject data = new JsonObject();
                data.add("rfcoin", user.get("coins"));
                return answer(0, "OK", data);
            }
            case "pay": {
                JsonElement price = products.get(string(request, "product_id"));
                if (price == null) {
                    return answer(404, "Unknown product", null);
                }
                long coins = user.get("coins").getAsLong();
                if (coins < price.getAsLong()) {
                    return answer(201, "Not enough coins", null);
                }
                user.addProperty("coins", coins - price.getAsLong());
                return answer(0, "Successful", null);
            }
            case "delete-account":
                accounts.remove(user);
                sessions.values().removeIf(user::equals);
                return answer(0, "Account deleted", null);
            case "track": {
                JsonObject event = new JsonObject();
                event.add("event", request.get("event"));
                event.add("user", user.get("id"));
                events.add(event);
                System.out.println("server <- event " + event);
                return answer(0, "OK", null);
            }
            case "inapp/create": {
                JsonObject order = request.deepCopy();
                order.add("account", user.get("id"));
                orders.add(order);
                JsonObject data = new JsonObject();
                data.addProperty("order_id", orders.size());
                return answer(0, "Order created", data);
            }
            case "inapp/verify": {
                int id = request.get("order_id").getAsInt();
                if (id < 1 || id > orders.size() || !orders.get(id - 1).get("account").equals(user.get("id"))) {
                    return answer(404, "Unknown order", null);
                }
                JsonObject order = orders.get(id - 1);
                String token = string(request, "purchase_token");
                if (order.has("purchase_token") || !verifiedPurchases.add(token)) {
                    return answer(409, "Purchase already verified", null);
                }
                order.addProperty("purchase_token", token);
                return answer(0, "Successful", null);
            }
            default:
                return answer(404, "Unknown request " + path, null);
        }
    }

    private static String string(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject answer(int code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }
}
