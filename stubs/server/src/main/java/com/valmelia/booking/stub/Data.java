package com.valmelia.booking.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/** The stub server's state: seed data, users, bookings and the messages it sent, with the lookups over them. */
final class Data {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final List<String> ACTIVE = Arrays.asList("allocated", "on route", "arrived", "in progress");

    final JsonObject seed;
    final ZoneId zone;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> bookings = new ArrayList<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();
    final List<String[]> outbox = new ArrayList<>();
    final Map<String, String> pushStatuses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;
    private long lastStamp;

    Data(JsonObject seed) {
        this.seed = seed;
        zone = ZoneId.of(str(seed, "timeZone"));
        for (JsonObject user : objects(seed, "users")) {
            users.add(user.deepCopy());
        }
        for (JsonObject booking : objects(seed, "bookings")) {
            booking = booking.deepCopy();
            booking.addProperty("lastUpdateTimestamp", stamp());
            bookings.add(booking);
        }
    }

    // ---- JSON access, lenient about names and types ----

    static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o == null ? null : o.get(key);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    static String text(JsonObject o, String... keys) {
        String s = str(o, keys);
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static Double dbl(JsonObject o, String... keys) {
        String s = text(o, keys);
        return s == null ? null : Double.valueOf(s);
    }

    static double num(JsonObject o, double def, String... keys) {
        Double d = dbl(o, keys);
        return d == null ? def : d;
    }

    static Long lng(JsonObject o, String... keys) {
        Double d = dbl(o, keys);
        return d == null ? null : d.longValue();
    }

    static long id(JsonObject o) {
        return lng(o, "id");
    }

    static boolean flag(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && Boolean.parseBoolean(s);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            if (o != null) {
                o.add(key, e);
            }
        }
        return e.getAsJsonArray();
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** An object from alternating keys and values (JsonElement, String, Number, Boolean or null). */
    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Sets every key of from on into; answers into. */
    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    /** A copy of the given keys of an object. */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key) == null ? JsonNull.INSTANCE : from.get(key).deepCopy());
        }
        return o;
    }

    static JsonObject byId(List<JsonObject> items, Long id) {
        for (JsonObject item : items) {
            if (id != null && id.equals(lng(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    static String phone(String phone) {
        return phone == null ? null : phone.replaceAll("[^+0-9]", "");
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- lookups ----

    JsonObject user(long id) {
        return byId(users, id);
    }

    /** A registered or anonymous user by login; business users also need their account number. */
    JsonObject userByLogin(String login, String accountNumber) {
        for (JsonObject user : users) {
            String account = text(user, "accountNumber");
            if (login != null && login.equalsIgnoreCase(str(user, "login"))
                    && (account == null ? accountNumber == null : account.equalsIgnoreCase(accountNumber))) {
                return user;
            }
        }
        return null;
    }

    /** A private (not business, not anonymous) user by e-mail or phone. */
    JsonObject privateUser(String login) {
        for (JsonObject user : users) {
            if (login != null && !flag(user, "anonymous") && text(user, "accountNumber") == null
                    && (login.equalsIgnoreCase(str(user, "email"))
                    || !phone(login).isEmpty() && phone(login).equals(phone(str(user, "mobilePhone"))))) {
                return user;
            }
        }
        return null;
    }

    JsonObject account(String number) {
        for (JsonObject account : objects(seed, "accounts")) {
            if (number != null && number.equalsIgnoreCase(str(account, "number"))) {
                return account;
            }
        }
        return null;
    }

    JsonObject accountOf(JsonObject user) {
        return account(text(user, "accountNumber"));
    }

    JsonObject service(Long id) {
        return byId(objects(seed, "services"), id);
    }

    /** The services the user may book, as the app reads them (without the tariff). */
    JsonArray services(JsonObject user) {
        JsonObject account = accountOf(user);
        JsonArray result = new JsonArray();
        for (JsonElement id : account != null ? arr(account, "services") : arr(seed, "privateServices")) {
            JsonObject service = service(id.getAsLong()).deepCopy();
            service.remove("tariff");
            result.add(service);
        }
        return result;
    }

    boolean mayUse(JsonObject user, long serviceId) {
        for (JsonElement service : services(user)) {
            if (id(service.getAsJsonObject()) == serviceId) {
                return true;
            }
        }
        return false;
    }

    /** Booking settings: the global ones, then the account's overrides, with params3DS kept last. */
    JsonObject settings(JsonObject user) {
        JsonObject settings = obj(seed, "bookingSettings").deepCopy();
        JsonObject account = accountOf(user);
        if (account != null && obj(account, "settings") != null) {
            merge(settings, obj(account, "settings"));
        }
        JsonElement params3DS = settings.remove("params3DS");
        settings.add("params3DS", params3DS);
        return settings;
    }

    /** Payment method codes allowed to the user (0 account, 1 card, 2 cash, 3 PayPal). */
    JsonArray mops(JsonObject user) {
        JsonObject account = accountOf(user);
        return account != null ? arr(account, "mops") : arr(seed, "privateMops");
    }

    JsonObject booking(long id) {
        return byId(bookings, id);
    }

    List<JsonObject> addresses() {
        List<JsonObject> all = objects(seed, "addresses");
        all.addAll(objects(seed, "specialAddresses"));
        return all;
    }

    // ---- ids, codes, time and messages ----

    long newId() {
        return nextId++;
    }

    /** A strictly increasing update timestamp in milliseconds. */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    void send(String to, String text) {
        outbox.add(new String[]{to, text});
    }

    String template(String name) {
        return str(obj(seed, "templates"), name);
    }

    ZonedDateTime now() {
        return ZonedDateTime.now(zone).withSecond(0).withNano(0);
    }

    /** Null for "ASAP" or no date; a date in the server's time zone otherwise. */
    ZonedDateTime date(String text) {
        return text == null || "ASAP".equalsIgnoreCase(text) ? null : LocalDateTime.parse(text, DATE).atZone(zone);
    }

    /** The booking's pickup time; an ASAP booking is picked up when it was made. */
    ZonedDateTime pickup(JsonObject booking) {
        ZonedDateTime date = date(str(booking, "date"));
        return date != null ? date : Instant.ofEpochMilli((long) num(booking, System.currentTimeMillis(), "_created")).atZone(zone);
    }

    static String format(ZonedDateTime date) {
        return date.format(DATE);
    }

    // ---- geography and fleet ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double km(JsonObject a, JsonObject b) {
        return km(num(a, 0, "latitude", "lat"), num(a, 0, "longitude", "lng", "lon"),
                num(b, 0, "latitude", "lat"), num(b, 0, "longitude", "lng", "lon"));
    }

    boolean inZone(double lat, double lng) {
        for (JsonObject zone : objects(seed, "zones")) {
            if (km(lat, lng, num(zone, 0, "latitude"), num(zone, 0, "longitude")) <= num(zone, 0, "radiusKm")) {
                return true;
            }
        }
        return false;
    }

    JsonObject nearestAddress(double lat, double lng, double maxKm) {
        JsonObject best = null;
        for (JsonObject address : addresses()) {
            double d = km(lat, lng, num(address, 0, "latitude"), num(address, 0, "longitude"));
            if (d <= maxKm) {
                best = address;
                maxKm = d;
            }
        }
        return best == null ? null : best.deepCopy();
    }

    JsonObject vehicle(Long id) {
        return byId(objects(seed, "vehicles"), id);
    }

    boolean busy(JsonObject vehicle) {
        for (JsonObject booking : bookings) {
            if (id(vehicle) == num(booking, -1, "_vehicle") && ACTIVE.contains(str(booking, "status"))) {
                return true;
            }
        }
        return false;
    }

    /** Free vehicles of the service within reach of the point, nearest first. */
    List<JsonObject> vehiclesNear(double lat, double lng, Long serviceId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject vehicle : objects(seed, "vehicles")) {
            if ((serviceId == null || serviceId.equals(lng(vehicle, "serviceId"))) && !busy(vehicle)
                    && km(lat, lng, num(vehicle, 0, "latitude"), num(vehicle, 0, "longitude")) <= num(seed, 15, "maxVehicleDistanceKm")) {
                found.add(vehicle);
            }
        }
        found.sort((a, b) -> Double.compare(km(lat, lng, num(a, 0, "latitude"), num(a, 0, "longitude")),
                km(lat, lng, num(b, 0, "latitude"), num(b, 0, "longitude"))));
        return found;
    }

    /** Minutes for the nearest free vehicle to reach the point by road, or null when none is in reach. */
    Integer responseTime(double lat, double lng, Long serviceId) {
        List<JsonObject> near = vehiclesNear(lat, lng, serviceId);
        return near.isEmpty() ? null : minutes(km(lat, lng, num(near.get(0), 0, "latitude"), num(near.get(0), 0, "longitude"))) + 2;
    }

    /** Driving minutes for a straight-line distance, with the road factor. */
    int minutes(double straightKm) {
        return (int) Math.ceil(straightKm * num(seed, 1.3, "roadFactor") / num(seed, 30, "averageSpeedKmh") * 60);
    }

    /** Bookings of the service that are not cancelled and start in the same hour. */
    int bookedInHour(long serviceId, ZonedDateTime when) {
        int count = 0;
        for (JsonObject booking : bookings) {
            ZonedDateTime date = pickup(booking);
            if (serviceId == num(obj(booking, "serviceRecord"), -1, "id") && !str(booking, "status").startsWith("cancelled")
                    && date.getYear() == when.getYear() && date.getDayOfYear() == when.getDayOfYear() && date.getHour() == when.getHour()) {
                count++;
            }
        }
        return count;
    }

    /** Capacity check of a service for a pickup time: {hardLimitExceeded, blockBooking, warning}. */
    JsonObject capacity(JsonObject service, ZonedDateTime when) {
        double limit = flag(service, "checkCapacityManagement") ? num(obj(service, "tariff"), 0, "capacityPerHour") : 0;
        int booked = limit > 0 ? bookedInHour(id(service), when) : 0;
        boolean full = limit > 0 && booked >= limit;
        return json("hardLimitExceeded", full, "blockBooking", full, "warning", full
                ? "No " + str(service, "name") + " is free at " + format(when) + ". Please call us on [phone]"
                : limit > 0 && booked + 1 >= limit ? "Only one " + str(service, "name") + " is left at this time" : null);
    }
}
