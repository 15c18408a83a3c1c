package com.valmelia.booking.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the booking backend that the app reaches through Retrofit (WsBooking, WsUser, WsAddresses and
 * WsCard): a small working server on a localhost port, written from the app's callers. Every endpoint is a POST
 * answered with HTTP 200 and the envelope {"successful","message","totalRecords","startIndex","data","warning"};
 * an error answers 4xx with {"successful":false,"message","type","data":[]}, and 401 means there is no valid
 * session cookie. Its seed data (services, rates, addresses, airports, vehicles, flights, users) is
 * booking-stub-seed.json beside it. Dispatching drivers is not rebuilt: vehicles are plain seed rows.
 */
public final class StubBookingServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String COOKIE = "JSESSIONID";

    interface Endpoint {
        /** Returns the envelope's data: null for none, a JsonArray as the list, any other element as one item. */
        Object handle(Call call);
    }

    /** One request: its body and session user in; the user to bind to a fresh session and a warning out. */
    static final class Call {
        final JsonObject body;
        final JsonObject user;
        final String host;
        JsonObject login;
        JsonObject warning;

        Call(JsonObject body, JsonObject user, String host) {
            this.body = body;
            this.user = user;
            this.host = host;
        }
    }

    static final class ApiError extends RuntimeException {
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    static ApiError fail(int status, String type, String message) {
        return new ApiError(status, type, message);
    }

    static void failIf(boolean failed, int status, String type, String message) {
        if (failed) {
            throw fail(status, type, message);
        }
    }

    private final Data data;
    private final Accounts accounts;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, long[]> sessions = new HashMap<>();
    private final HttpServer http;
    private boolean verbose;

    private StubBookingServer(int port) throws IOException {
        try (InputStream in = StubBookingServer.class.getResourceAsStream("/booking-stub-seed.json")) {
            data = new Data(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        Bookings bookings = new Bookings(data);
        bookings.register(this);
        accounts = new Accounts(data, bookings);
        accounts.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubBookingServer start(int port) {
        try {
            return new StubBookingServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubBookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Stub booking server at http://127.0.0.1:" + server.port() + "/");
    }

    void add(String path, boolean secured, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        if (!secured) {
            open.add(path);
        }
    }

    // ---- state read by tests ----

    /** The confirmation code last sent for this e-mail or phone, while it waits to be confirmed. */
    public synchronized String registrationCode(String login) {
        String pending = data.phoneCodes.get(Data.phone(login));
        JsonObject user = data.privateUser(login);
        return user != null && user.has("code") ? Data.str(user, "code") : pending;
    }

    /** The password reset token last sent to this e-mail. */
    public synchronized String resetToken(String email) {
        for (JsonObject user : data.users) {
            if (email.equalsIgnoreCase(Data.str(user, "email")) && user.has("resetToken")) {
                return Data.str(user, "resetToken");
            }
        }
        return null;
    }

    public synchronized String pushToken(String login) {
        for (JsonObject user : data.users) {
            if (login.equalsIgnoreCase(Data.str(user, "login"))) {
                return Data.str(user, "pushToken");
            }
        }
        return null;
    }

    /** The delivery status the app last reported for this push message. */
    public synchronized String pushStatus(String messageId) {
        return data.pushStatuses.get(messageId);
    }

    /** The text of the last e-mail or SMS the server sent to this address or phone. */
    public synchronized String lastMessageTo(String address) {
        for (int i = data.outbox.size() - 1; i >= 0; i--) {
            if (data.outbox.get(i)[0].equalsIgnoreCase(address)) {
                return data.outbox.get(i)[1];
            }
        }
        return null;
    }

    public synchronized String receiptEmail(long bookingId) {
        JsonObject booking = data.booking(bookingId);
        return booking == null ? null : Data.str(booking, "_receiptEmail");
    }

    public synchronized JsonObject survey(long bookingId) {
        JsonObject booking = data.booking(bookingId);
        return booking == null ? null : Data.obj(booking, "rating");
    }

    /** Moves a booking to a status that the dispatch side gives it: a driver on route, or "cancelled" when no driver was found. */
    public synchronized void setStatus(long bookingId, String status) {
        JsonObject booking = data.booking(bookingId);
        booking.addProperty("status", status);
        booking.addProperty("lastUpdateTimestamp", data.stamp());
    }

    /** A driver accepts a booked booking in the driver search: the booking stays booked and has the driver's vehicle. */
    public synchronized void acceptBooking(long bookingId, long vehicleId) {
        JsonObject booking = data.booking(bookingId);
        booking.addProperty("_vehicle", vehicleId);
        booking.addProperty("lastUpdateTimestamp", data.stamp());
    }

    /** Ends every session, so the next call without credentials answers 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        JsonObject out;
        try {
            synchronized (this) {
                if ("GET".equals(exchange.getRequestMethod()) && "user/activate".equals(path)) {
                    String query = exchange.getRequestURI().getQuery();
                    String location = accounts.activate(query == null ? "" : query.replaceFirst("^token=", ""));
                    exchange.getResponseHeaders().set("Location", location);
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                failIf(!"POST".equals(exchange.getRequestMethod()), 405, "METHOD_NOT_ALLOWED", "Only POST is served");
                Endpoint endpoint = endpoints.get(path);
                failIf(endpoint == null, 404, "NOT_FOUND", "Unknown endpoint " + path);
                JsonObject body = readBody(exchange);
                String sid = sessionId(exchange);
                long[] session = sid == null ? null : sessions.get(sid);
                long now = System.currentTimeMillis();
                if (session != null && now - session[1] > Data.num(data.seed, 60, "sessionMinutes") * 60000) {
                    sessions.remove(sid);
                    session = null;
                }
                JsonObject user = session == null ? null : data.user(session[0]);
                failIf(user == null && !open.contains(path), 401, "SESSION_EXPIRED", "Your session has expired");
                if (session != null) {
                    session[1] = now;
                }
                Call call = new Call(body, user, exchange.getRequestHeaders().getFirst("Host"));
                out = envelope(endpoint.handle(call), call.warning);
                if (call.login != null) {
                    if (sid != null) {
                        sessions.remove(sid);
                    }
                    String newSid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(newSid, new long[]{Data.id(call.login), now});
                    exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSid + "; Path=/; HttpOnly");
                }
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.getMessage(), e.type);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException
                 | java.time.DateTimeException e) {
            status = 400;
            out = error("The request is not valid: " + e.getMessage(), "BAD_REQUEST");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error("The server failed: " + e, "INTERNAL_ERROR");
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + status);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        JsonElement body = text.isEmpty() ? null : new JsonParser().parse(text);
        failIf(body != null && !body.isJsonNull() && !body.isJsonObject(), 400, "BAD_REQUEST", "The body must be a JSON object");
        return body == null || body.isJsonNull() ? new JsonObject() : body.getAsJsonObject();
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static JsonObject envelope(Object result, JsonObject warning) {
        JsonArray items = new JsonArray();
        if (result instanceof JsonArray) {
            items = (JsonArray) result;
        } else if (result != null) {
            items.add((JsonElement) result);
        }
        JsonObject out = new JsonObject();
        out.addProperty("successful", true);
        out.add("message", null);
        out.addProperty("totalRecords", items.size());
        out.addProperty("startIndex", 0);
        out.add("data", items);
        out.add("warning", warning);
        return out;
    }

    private static JsonObject error(String message, String type) {
        JsonObject out = envelope(null, null);
        out.addProperty("successful", false);
        out.addProperty("message", message);
        out.addProperty("type", type);
        out.addProperty("totalRecords", 0);
        return out;
    }
}
