/*
 * Stand-in for the app's own server (api.farmlog.example and sync.example), which can't be had here.
 * A small HTTP server on 127.0.0.1 that does the work of every endpoint the app calls: accounts with a
 * one-time code (written to the log in place of the SMS), user settings (the video links from
 * video_links.csv beside the weather file), device tokens, weather by location from a data file, and
 * the farm and expense sync, kept per user in memory.
 * Start: java -cp <test classpath> appserver.AppServer PORT [weather.csv]
 */
package appserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public final class AppServer {

    static final String[] FARM_FIELDS = {"farm_id", "name", "crop", "area", "areaUnit", "startDate", "initialExpense", "createTime", "editTime"};
    static final String[] EXPENSE_FIELDS = {"expense_id", "farm_id", "date", "exp_type", "description", "amount", "effectiveAmount", "createTime", "editTime", "deleted"};

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private final HttpServer server;
    private final List<String[]> weather = new ArrayList<>();
    /** The video links by slot, as the settings reply carries them. */
    private final List<String> videoLinks = new ArrayList<>();
    /** Users by phone: id, name, phone, and the code waiting to be verified. */
    private final Map<String, ObjectNode> users = new HashMap<>();
    private final Map<Long, String> tokens = new HashMap<>();
    /** Rows pushed per user and table, by row id; each row keeps the time the server stored it. */
    private final Map<String, Map<String, ObjectNode>> rows = new HashMap<>();
    private long nextUserId = 1;
    public final List<String> log = new ArrayList<>();

    public AppServer(int port, String weatherFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(weatherFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                weather.add(line.split(","));
            }
        }
        for (String line : Files.readAllLines(Paths.get(weatherFile).resolveSibling("video_links.csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] slotAndLink = line.split(",", 2);
                int slot = Integer.parseInt(slotAndLink[0]);
                while (videoLinks.size() <= slot) {
                    videoLinks.add("");
                }
                videoLinks.set(slot, slotAndLink[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to the phone, as the SMS would have carried it. */
    public synchronized String codeFor(String phone) {
        ObjectNode user = users.get(phone);
        return user == null ? null : user.path("otp").asText(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        JsonNode body = exchange.getRequestMethod().equals("POST")
                ? json.readTree(exchange.getRequestBody().readAllBytes()) : null;
        ObjectNode reply;
        synchronized (this) {
            log("%s %s %s", exchange.getRequestMethod(), path, body == null ? "" : body.toString());
            reply = route(parts, body);
        }
        byte[] bytes = json.writeValueAsBytes(reply == null ? message(false, "Not found") : reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private ObjectNode route(String[] p, JsonNode body) {
        String route = p.length >= 2 ? p[0] + "/" + p[1] : "";
        switch (route) {
            case "users/register": {
                String phone = body.path("phone").asText();
                if (users.containsKey(phone)) {
                    return message(false, "Phone number already registered. Please login");
                }
                ObjectNode user = json.createObjectNode();
                user.put("user_id", nextUserId++).put("name", body.path("name").asText()).put("phone", phone);
                users.put(phone, user);
                return sendCode(user);
            }
            case "users/login": {
                ObjectNode user = users.get(body.path("phone").asText());
                return user == null ? message(false, "Phone number not registered") : sendCode(user);
            }
            case "users/verify_otp": {
                ObjectNode user = users.get(body.path("phone").asText());
                if (user == null || !user.has("otp") || !user.get("otp").asText().equals(body.path("otp").asText())) {
                    return message(false, "Invalid OTP");
                }
                user.remove("otp");
                ObjectNode reply = message(true, "Verified");
                reply.set("data", user.deepCopy());
                return reply;
            }
            case "users/fcm_device": {
                long userId = body.path("user_id").asLong();
                if (p.length > 2 && p[2].equals("delete")) {
                    tokens.remove(userId);
                } else {
                    tokens.put(userId, body.path("token").asText());
                }
                return message(true, "OK");
            }
            case "users/settings": {
                if (p.length < 3 || findUser(Long.parseLong(p[2])) == null) {
                    return message(false, "Unknown user");
                }
                ObjectNode reply = message(true, "OK");
                ArrayNode links = reply.putObject("data").putArray("video_links");
                videoLinks.forEach(links::add);
                return reply;
            }
            case "weather/current":
            case "weather/forecast":
                return weather(p[1], Double.parseDouble(p[2]), Double.parseDouble(p[3]));
            case "appdata/store_farm":
                return store(p[2], "farm", FARM_FIELDS, body);
            case "appdata/store_farm_expense":
                return store(p[2], "expense", EXPENSE_FIELDS, body);
            case "appdata/get_farm":
                return changed(p, "farm", FARM_FIELDS);
            case "appdata/get_farm_expense":
                return changed(p, "expense", EXPENSE_FIELDS);
            default:
                return null;
        }
    }

    private ObjectNode sendCode(ObjectNode user) {
        String code = String.format("%04d", random.nextInt(10000));
        user.put("otp", code);
        log("OTP for %s: %s", user.get("phone").asText(), code);
        return message(true, "OTP sent");
    }

    private ObjectNode findUser(long userId) {
        for (ObjectNode user : users.values()) {
            if (user.get("user_id").asLong() == userId) {
                return user;
            }
        }
        return null;
    }

    /** The weather of the listed place nearest to the location: lat,lng,kelvin,weather,then each day's forecast from tomorrow on. */
    private ObjectNode weather(String kind, double lat, double lng) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : weather) {
            double d = Math.pow(Double.parseDouble(place[0]) - lat, 2) + Math.pow(Double.parseDouble(place[1]) - lng, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        if (best == null) {
            return message(false, "No weather");
        }
        ObjectNode reply = message(true, "OK");
        if (kind.equals("current")) {
            reply.put("temp", Double.parseDouble(best[2])).put("weather", best[3]);
        } else {
            ArrayNode days = reply.putArray("data");
            LocalDate today = LocalDate.now();
            for (int i = 4; i < best.length; i++) {
                String dow = today.plusDays(i - 3).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
                days.addObject().put("dow", dow).put("weather", best[i]);
            }
        }
        return reply;
    }

    /** Keeps each pushed row (parallel arrays, one index a row) under its id, stamped with the time. */
    private ObjectNode store(String userId, String table, String[] fields, JsonNode body) {
        if (findUser(Long.parseLong(userId)) == null) {
            return message(false, "Unknown user");
        }
        Map<String, ObjectNode> stored = rows.computeIfAbsent(userId + "/" + table, k -> new LinkedHashMap<>());
        JsonNode ids = body.path(fields[0]);
        for (int i = 0; i < ids.size(); i++) {
            ObjectNode row = json.createObjectNode();
            for (String field : fields) {
                row.set(field, body.path(field).path(i));
            }
            row.put("storedAt", System.currentTimeMillis());
            stored.put(ids.get(i).asText(), row);
        }
        log("stored %d %s rows for user %s", ids.size(), table, userId);
        return message(true, "Stored");
    }

    /** Rows stored since the time in the path (UTC, as yyyy/MM/dd/HH/mm/ss), in the push shape. */
    private ObjectNode changed(String[] p, String table, String[] fields) {
        if (p.length < 9 || findUser(Long.parseLong(p[2])) == null) {
            return message(false, "Unknown user");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long since;
        try {
            since = format.parse(String.join("/", java.util.Arrays.copyOfRange(p, 3, 9))).getTime();
        } catch (ParseException e) {
            return message(false, "Bad date");
        }
        ObjectNode reply = message(true, "OK");
        ObjectNode data = reply.putObject("data");
        for (String field : fields) {
            data.putArray(field);
        }
        for (ObjectNode row : rows.getOrDefault(p[2] + "/" + table, new HashMap<>()).values()) {
            if (row.get("storedAt").asLong() >= since - since % 1000) {
                for (String field : fields) {
                    ((ArrayNode) data.get(field)).add(row.get(field));
                }
            }
        }
        return reply;
    }

    private ObjectNode message(boolean status, String message) {
        ObjectNode reply = json.createObjectNode();
        reply.put("status", status).put("message", message);
        return reply;
    }

    private void log(String format, Object... args) {
        String line = String.format(format, args);
        log.add(line);
        System.out.println("[appserver] " + line);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/weather.csv");
        System.out.println("[appserver] listening on 127.0.0.1:" + server.start());
    }
}
