/*
 * Serves booking, availability, flight and address-search requests as JSON: register binds each
 * request path to a handler that takes a Call's body and user and reads or changes the shared
 * Data, mainly its list of bookings and users' loyalty balances. The constructor runs prepare on
 * every stored booking, so each one carries its service record, pickup window and price before any
 * request. Creating, editing and confirming a booking run prepare or price again, while view
 * copies a booking for the reply and drops its internal keys that start with an underscore. Rule
 * breaks go through failIf, which turns a true condition into an error status and code. Numbers
 * such as cut-off minutes, road factor and VAT come from data.seed, with a default when the seed
 * lacks them.
 */
package com.valmelia.booking.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valmelia.booking.stub.StubBookingServer.Call;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.valmelia.booking.stub.Data.*;
import static com.valmelia.booking.stub.StubBookingServer.fail;
import static com.valmelia.booking.stub.StubBookingServer.failIf;

/** Bookings and their prices and routes, availability, vehicles, flights and the address search. */
final class Bookings {

    private final Data data;

    Bookings(Data data) {
        this.data = data;
        for (JsonObject booking : data.bookings) {
            prepare(booking, data.service(lng(obj(booking, "serviceRecord"), "id")), data.user(lng(booking, "_owner")));
        }
    }

    void register(StubBookingServer server) {
        server.add("booking/getPrice2", true, c -> {
            JsonObject booking = c.body.deepCopy();
            prepare(booking, check(booking, c.user), c.user);
            return booking;
        });
        server.add("booking/update", true, this::update);
        server.add("booking/cancel2", true, c -> cancel(own(c.user, lng(c.body, "id"))));
        server.add("booking/findRoute2", true, c -> route(objects(c.body, "route")));
        server.add("booking/getBookingRoute", true, c -> route(stops(own(c.user, lng(c.body, "id")))));
        server.add("booking/getVehicleInfo", true, c -> vehicleInfo(own(c.user, lng(c.body, "id")), flag(c.body, "needBookingRoute")));
        server.add("booking/getBookingPhotos", true, c -> photos(own(c.user, lng(c.body, "id"))));
        server.add("booking/resumeWait", true, c -> resume(own(c.user, lng(c.body, "id"))));
        server.add("booking/survey", true, c -> survey(own(c.user, lng(c.body, "bookingId", "id")), c.body));
        server.add("booking/receipt", true, c -> receipt(own(c.user, lng(c.body, "bookingId", "id")), text(c.body, "email")));
        server.add("booking/updatePushNotificationStatus", true, c -> {
            data.pushStatuses.put(text(c.body, "messageId", "id"), text(c.body, "status") == null ? "DELIVERED" : text(c.body, "status"));
            return null;
        });
        server.add("booking/findReferences", true, c -> references(c.user, lng(c.body, "referenceTypeId", "id"), text(c.body, "pattern")));
        server.add("booking/confirmCompletion", true, c -> confirm(c.user, c.body, lng(c.body, "gratuitiesPercentage", "gratuities")));
        server.add("booking/confirmCompletionWithDefaultGrats", true, c -> confirm(c.user, c.body, defaultGratuities(c.user)));
        server.add("booking/checkBookingAvailability", true, c -> availability(c.body));
        server.add("booking/checkDropAvailability", true, c -> json("address", data.nearestAddress(lat(c.body), lon(c.body),
                num(data.seed, 0.5, "addressRadiusKm")), "zoneBlock", !data.inZone(lat(c.body), lon(c.body))));
        server.add("booking/cmCheck", true, c -> {
            JsonObject service = data.service(lng(c.body, "serviceId", "id"));
            failIf(service == null, 404, "NOT_FOUND", "Service " + str(c.body, "serviceId") + " is not known");
            return data.capacity(service, when(text(c.body, "date", "pickupDateTime")));
        });
        server.add("booking/loadVehicles", true, this::vehicles);
        server.add("booking/getResponseTime", true, c -> {
            Integer minutes = data.responseTime(lat(c.body), lon(c.body), lng(c.body, "serviceId"));
            return minutes == null ? null : responseTime(minutes);
        });
        server.add("booking/getFlightNearestDatesWithDepartureAirportList", true, this::flightDates);
        server.add("booking/flightDetails", true, this::flightDetails);
        server.add("booking/validateFlightDate", true, this::validateFlight);
        server.add("address/searchWithCorrection", true, c -> search(c.body));
        server.add("address/findByPoint", true, c -> {
            JsonArray found = new JsonArray();
            for (JsonObject address : nearest(data.addresses(), lat(c.body), lon(c.body))) {
                if (found.size() < 10 && Data.km(lat(c.body), lon(c.body), num(address, 0, "latitude"), num(address, 0, "longitude"))
                        <= num(data.seed, 1, "nearbyKm")) {
                    found.add(address.deepCopy());
                }
            }
            return found;
        });
    }

    private static double lat(JsonObject o) {
        return num(o, 0, "latitude", "lat");
    }

    private static double lon(JsonObject o) {
        return num(o, 0, "longitude", "lng", "lon");
    }

    // ---- bookings ----

    List<JsonObject> of(JsonObject user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject booking : data.bookings) {
            if (num(booking, -1, "_owner") == id(user)) {
                own.add(booking);
            }
        }
        return own;
    }

    private JsonObject own(JsonObject user, Long id) {
        JsonObject booking = data.booking(id == null ? -1 : id);
        failIf(booking == null || num(booking, -1, "_owner") != id(user), 404, "NOT_FOUND", "Booking " + id + " is not known");
        return booking;
    }

    /** The booking as the app reads it: internal keys dropped; driver, vehicle and position from its vehicle. */
    JsonObject view(JsonObject booking) {
        JsonObject view = booking.deepCopy();
        for (String key : booking.keySet()) {
            if (key.startsWith("_")) {
                view.remove(key);
            }
        }
        JsonObject card = Data.byId(objects(data.user(lng(booking, "_owner")), "cards"), lng(obj(booking, "creditCard"), "id"));
        if (card != null) {
            view.add("creditCard", card.deepCopy());
        }
        JsonObject vehicle = data.vehicle(lng(booking, "_vehicle"));
        if (vehicle != null) {
            view.add("driver", pick(obj(vehicle, "driver"), "id", "firstName", "lastName", "fullName", "phone"));
            view.add("vehicle", pick(vehicle, "id", "makeAndModel", "regNumber", "colour", "description"));
            if (ACTIVE.contains(str(booking, "status"))) {
                view.add("mappoint", merge(pick(vehicle, "latitude", "longitude", "heading"), json("timestamp", format(data.now()))));
            }
        }
        view.addProperty("editable", editable(booking));
        view.addProperty("cancelable", "booked".equals(str(booking, "status")) || ACTIVE.subList(0, 3).contains(str(booking, "status")));
        return view;
    }

    private boolean editable(JsonObject booking) {
        ZonedDateTime date = data.date(str(booking, "date"));
        return "booked".equals(str(booking, "status"))
                && (date == null || date.isAfter(data.now().plusMinutes((long) num(data.seed, 15, "editCutoffMinutes"))));
    }

    /** The pickup first, then the other stops in their order; every stop needs a position. */
    private static List<JsonObject> stops(JsonObject booking) {
        List<JsonObject> stops = objects(booking, "stops");
        stops.sort((a, b) -> Boolean.compare(num(b, 1, "type") == 0, num(a, 1, "type") == 0));
        for (JsonObject stop : stops) {
            failIf(Data.dbl(stop, "latitude") == null || Data.dbl(stop, "longitude") == null,
                    400, "VALIDATION_ERROR", "The address " + str(stop, "address") + " has no position");
        }
        return stops;
    }

    private ZonedDateTime when(String date) {
        ZonedDateTime when = data.date(date);
        return when == null ? data.now() : when;
    }

    /** Checks a booking before it is priced or saved; answers its service. */
    private JsonObject check(JsonObject booking, JsonObject user) {
        Long serviceId = lng(obj(booking, "serviceRecord"), "id");
        serviceId = serviceId == null ? lng(data.settings(user), "defaultService") : serviceId;
        failIf(serviceId == null || !data.mayUse(user, serviceId),
                400, "SERVICE_IS_NOT_AVAILABLE_FOR_CONTACT", "This service is not available for you");
        JsonObject service = data.service(serviceId);
        List<JsonObject> stops = stops(booking);
        failIf(stops.isEmpty() || num(stops.get(0), 1, "type") != 0,
                400, "VALIDATION_ERROR", "The booking needs a pickup address");
        failIf(stops.size() < 2 && !flag(booking, "destinationUnknown") && !flag(booking, "directed"),
                400, "VALIDATION_ERROR", "The booking needs a destination");
        for (JsonObject stop : stops) {
            failIf(!data.inZone(lat(stop), lon(stop)),
                    400, "OUT_OF_ZONE", "We don't operate at " + str(stop, "address") + ". Please call us on [phone]");
        }
        ZonedDateTime date = data.date(str(booking, "date"));
        long lead = (long) num(data.seed, 30, "minPrebookMinutes");
        failIf(date != null && date.isBefore(data.now().plusMinutes(lead)),
                400, "BOOKING_INVALID_PICKUP_TIME", "The pickup time must be at least " + lead + " minutes from now. Please call us on [phone]");
        failIf(num(service, 0, "maxSeats") > 0 && num(booking, 0, "additionalPassengers") + 1 > num(service, 0, "maxSeats"),
                400, "VALIDATION_ERROR", str(service, "name") + " takes at most " + str(service, "maxSeats") + " passengers");
        JsonObject capacity = data.capacity(service, when(str(booking, "date")));
        failIf(flag(capacity, "blockBooking"), 400, "CAPACITY_EXCEEDED", str(capacity, "warning"));
        return service;
    }

    /** Sets the service, pickup window, response time and price of a booking. */
    private void prepare(JsonObject booking, JsonObject service, JsonObject user) {
        JsonObject record = service.deepCopy();
        record.remove("tariff");
        booking.add("serviceRecord", record);
        booking.add("service", service.get("name"));
        List<JsonObject> stops = stops(booking);
        Integer minutes = data.responseTime(lat(stops.get(0)), lon(stops.get(0)), id(service));
        booking.addProperty("responseTime", minutes == null ? 0 : minutes);
        booking.addProperty("responseTimeLower", minutes == null ? 0 : Math.max(1, minutes - 3));
        ZonedDateTime date = data.date(str(booking, "date"));
        ZonedDateTime from = date != null ? date : data.now().plusMinutes(minutes == null ? 0 : Math.max(1, minutes - 3));
        booking.addProperty("pickupFrom", format(from));
        booking.addProperty("pickupTo", format(date != null || minutes == null
                ? from.plusMinutes((long) num(data.seed, 15, "lateAllowanceMinutes")) : data.now().plusMinutes(minutes)));
        booking.add("priceVisibilityMode", data.settings(user).get("priceVisibilityMode"));
        price(booking, service);
    }

    /** Prices a booking from its route distance through the stops, the service's tariff, its extras and gratuities; the result is what is left after the loyalty card amount. */
    private void price(JsonObject booking, JsonObject service) {
        JsonObject tariff = obj(service, "tariff");
        List<JsonObject> stops = stops(booking);
        double straight = 0;
        for (int i = 1; i < stops.size(); i++) {
            straight += Data.km(stops.get(i - 1), stops.get(i));
        }
        double km = straight * num(data.seed, 1.3, "roadFactor");
        double journey = flag(booking, "directed") ? num(tariff, 0, "hourly") * num(booking, 1, "hoursForDirectedJob")
                : Math.max(num(tariff, 0, "minFare"), num(tariff, 0, "baseFare") + num(tariff, 0, "perKm") * km);
        JsonArray details = new JsonArray();
        double total = detail(details, "Journey", journey, "BASE_PRICE_FOR_GRATS");
        for (JsonObject value : objects(booking, "extras")) {
            JsonObject extra = Data.byId(objects(data.seed, "extras"), lng(value, "extrasId", "id"));
            failIf(extra == null, 400, "VALIDATION_ERROR", "The extra " + str(value, "name") + " is not known");
            String text = text(value, "value");
            int count = "true".equalsIgnoreCase(text) ? 1 : text == null || "false".equalsIgnoreCase(text) ? 0 : Double.valueOf(text).intValue();
            failIf(count < 0 || count > num(extra, 0, "maxValue"),
                    400, "VALIDATION_ERROR", "At most " + str(extra, "maxValue") + " of " + str(extra, "name") + " can be booked");
            if (count > 0) {
                total += detail(details, str(extra, "name") + (count > 1 ? " x" + count : ""), count * num(extra, 0, "price"),
                        "ITEM_ELIGIBLE_FOR_GRATS");
            }
        }
        double gratuity = total * num(booking, 0, "gratuitiesPercentage") / 100;
        if (gratuity > 0) {
            total += detail(details, "Gratuity", gratuity, "GRATS");
        }
        detail(details, "Total", total, "TOTAL");
        booking.add("pricingInfo", json("details", details));
        booking.add("pricingResult", result(total - num(booking, 0, "loyaltyCardAmount"), km, (int) num(booking, 0, "responseTime")));
        booking.addProperty("journeyTime", data.minutes(straight) + " min");
    }

    private static double detail(JsonArray details, String name, double price, String type) {
        details.add(json("name", name, "price", round(price), "type", type));
        return price;
    }

    private JsonObject result(double total, double km, int responseTime) {
        double net = round(total / (1 + num(data.seed, 20, "vatPercent") / 100));
        return json("vatPrice", round(round(total) - net), "netPrice", net, "totalPrice", round(total), "meteredPriceEstimate", null,
                "distance", Math.round(km * 10) / 10.0, "responseTime", responseTime);
    }

    /** Creates a booking (no id: a new id and status booked) or edits one of the user's bookings while it may still change. */
    private JsonObject update(Call c) {
        JsonObject booking = c.body.deepCopy();
        booking.remove("source");
        Long id = lng(booking, "id");
        JsonObject old = id == null ? null : own(c.user, id);
        for (JsonObject other : of(c.user)) {
            if (old == null && text(booking, "idGeneratedByClient") != null
                    && text(booking, "idGeneratedByClient").equals(str(other, "idGeneratedByClient"))) {
                return view(other);
            }
        }
        failIf(old != null && !editable(old),
                400, "EDIT_BOOKING_TIMEOUT", "Booking #" + id + " can't be changed any more. Please call us on [phone]");
        JsonObject service = check(booking, c.user);
        Long mop = lng(booking, "mop") != null ? lng(booking, "mop") : lng(data.settings(c.user), "defaultMOP");
        failIf(mop == null || !data.mops(c.user).contains(new JsonPrimitive(mop)),
                400, "PAYMENT_METHOD_NOT_ALLOWED", "This payment method is not available for you");
        failIf(mop == 1 && Data.byId(objects(c.user, "cards"), lng(obj(booking, "creditCard"), "id")) == null,
                400, "CREDIT_CARD_REQUIRED", "Please choose one of your saved cards");
        booking.addProperty("mop", mop);
        JsonObject loyalty = obj(c.user, "loyaltyCard");
        double spend = num(booking, 0, "loyaltyCardAmount") - (old == null ? 0 : num(old, 0, "loyaltyCardAmount"));
        failIf(spend > 0 && (loyalty == null || spend > num(loyalty, 0, "balance")),
                400, "LOYALTY_CARD_BALANCE", "The loyalty card balance is too low");
        prepare(booking, service, c.user);
        if (loyalty != null) {
            loyalty.addProperty("balance", round(num(loyalty, 0, "balance") - spend));
        }
        booking.addProperty("id", old == null ? data.newId() : id);
        Map<String, Long> stopIds = new HashMap<>();
        for (JsonObject stop : objects(booking, "stops")) {
            if (num(stop, 0, "id") <= 0) {
                stopIds.put(str(stop, "id"), data.newId());
                stop.addProperty("id", stopIds.get(str(stop, "id")));
            }
        }
        for (JsonObject passenger : objects(booking, "passengers")) {
            for (String key : new String[]{"pickup", "drop"}) {
                if (stopIds.containsKey(str(passenger, key))) {
                    passenger.addProperty(key, stopIds.get(str(passenger, key)));
                }
            }
        }
        booking.addProperty("status", "booked");
        booking.addProperty("prepaid", false);
        booking.addProperty("_owner", id(c.user));
        booking.addProperty("_created", (long) num(old, System.currentTimeMillis(), "_created"));
        booking.addProperty("lastUpdateTimestamp", data.stamp());
        for (String key : new String[]{"rating", "driver", "vehicle", "mappoint"}) {
            booking.remove(key);
        }
        if (old != null) {
            data.bookings.set(data.bookings.indexOf(old), booking);
        } else {
            data.bookings.add(booking);
        }
        return view(booking);
    }

    /** Cancels a booking before the driver arrives, or charges the minimum fare once the driver has arrived. */
    private JsonObject cancel(JsonObject booking) {
        String status = str(booking, "status");
        boolean arrived = "arrived".equals(status);
        JsonObject response = new JsonObject();
        response.addProperty("cancelled", arrived || "booked".equals(status) || ACTIVE.subList(0, 2).contains(status));
        if (flag(response, "cancelled")) {
            double fee = arrived ? num(obj(data.service(lng(obj(booking, "serviceRecord"), "id")), "tariff"), 0, "minFare") : 0;
            JsonArray details = new JsonArray();
            if (arrived) {
                detail(details, "Cancellation fee", fee, "TOTAL");
            }
            booking.add("pricingInfo", json("details", details));
            booking.add("pricingResult", result(fee, 0, 0));
            booking.addProperty("status", arrived ? "cancelled on arrival" : "cancelled");
            booking.addProperty("lastUpdateTimestamp", data.stamp());
            JsonObject loyalty = obj(data.user((long) num(booking, -1, "_owner")), "loyaltyCard");
            if (loyalty != null) {
                loyalty.addProperty("balance", round(num(loyalty, 0, "balance") + num(booking, 0, "loyaltyCardAmount")));
                booking.addProperty("loyaltyCardAmount", 0);
            }
            response.addProperty("message", "Booking #" + id(booking) + " is cancelled");
        } else {
            response.addProperty("message", "Booking #" + id(booking) + " can't be cancelled any more. Please call us on [phone]");
        }
        response.add("booking", view(booking));
        return response;
    }

    /** Points along straight legs between the given points, about every half kilometre. */
    private static JsonArray route(List<JsonObject> points) {
        JsonArray route = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            double lat = lat(points.get(i)), lng = lon(points.get(i));
            double prevLat = i == 0 ? lat : lat(points.get(i - 1)), prevLng = i == 0 ? lng : lon(points.get(i - 1));
            int steps = i == 0 ? 1 : (int) Math.max(1, Math.ceil(Data.km(prevLat, prevLng, lat, lng) / 0.5));
            for (int k = 1; k <= steps; k++) {
                route.add(json("lat", prevLat + (lat - prevLat) * k / steps, "lng", prevLng + (lng - prevLng) * k / steps));
            }
        }
        return route;
    }

    private JsonObject vehicleInfo(JsonObject booking, boolean needRoute) {
        JsonObject vehicle = data.vehicle(lng(booking, "_vehicle"));
        String status = str(booking, "status");
        boolean tracked = vehicle != null && ACTIVE.contains(status);
        return json("vehiclePosition", tracked ? json("lat", vehicle.get("latitude"), "lng", vehicle.get("longitude")) : null,
                "heading", tracked ? vehicle.get("heading") : null,
                "eta", tracked && ACTIVE.subList(0, 2).contains(status) ? data.minutes(Data.km(vehicle, stops(booking).get(0))) * 60 : null,
                "status", status, "echoStatus", vehicle != null ? "ACCEPTED" : null, "bookingRoute", needRoute ? route(stops(booking)) : null);
    }

    /** The driver's photo: a plain square in the driver's colour, as base64 PNG. */
    private JsonObject photos(JsonObject booking) {
        JsonObject vehicle = data.vehicle(lng(booking, "_vehicle"));
        JsonObject response = json("driverPhoto", null);
        if (vehicle != null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.decode(str(obj(vehicle, "driver"), "photoColour")));
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            response.addProperty("driverPhoto", Base64.getEncoder().encodeToString(png.toByteArray()));
        }
        return response;
    }

    /** Puts a booking that was cancelled while waiting for a driver back to booked. */
    private Object resume(JsonObject booking) {
        if ("cancelled".equals(str(booking, "status"))) {
            booking.addProperty("status", "booked");
            booking.addProperty("lastUpdateTimestamp", data.stamp());
        } else if (!"booked".equals(str(booking, "status"))) {
            throw fail(400, "VALIDATION_ERROR", "Booking #" + id(booking) + " is not waiting for a driver");
        }
        return null;
    }

    private static boolean finished(JsonObject booking) {
        return "completed".equals(str(booking, "status")) || "cancelled on arrival".equals(str(booking, "status"));
    }

    private Object survey(JsonObject booking, JsonObject request) {
        failIf(!finished(booking) || booking.has("rating"),
                400, "VALIDATION_ERROR", "Booking #" + id(booking) + " can't be rated");
        JsonArray questions = new JsonArray();
        for (JsonObject answer : objects(request, "answers")) {
            failIf(num(answer, 0, "rating") < 1 || num(answer, 0, "rating") > 5,
                    400, "VALIDATION_ERROR", "A rating is from 1 to 5");
            questions.add(pick(answer, "name", "rating"));
        }
        booking.add("rating", json("questions", questions, "comment", request.get("comment"), "isEstimated", true));
        booking.addProperty("lastUpdateTimestamp", data.stamp());
        return null;
    }

    /** Records the receipt e-mail of a finished booking and sends it. */
    private Object receipt(JsonObject booking, String email) {
        failIf(!finished(booking), 400, "VALIDATION_ERROR", "A receipt is sent once booking #" + id(booking) + " is completed");
        failIf(email == null || !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"),
                400, "INVALID_EMAIL", "The e-mail address is not valid");
        booking.addProperty("_receiptEmail", email);
        StringBuilder text = new StringBuilder("Receipt for booking #" + id(booking) + " (" + str(booking, "date") + ")");
        for (JsonObject detail : objects(obj(booking, "pricingInfo"), "details")) {
            text.append('\n').append(str(detail, "name")).append(": ").append(String.format("%.2f", num(detail, 0, "price")));
        }
        data.send(email, text.toString());
        return null;
    }

    private JsonArray references(JsonObject user, Long typeId, String pattern) {
        JsonObject type = Data.byId(objects(data.accountOf(user), "referenceTypes"), typeId);
        failIf(type == null, 404, "NOT_FOUND", "Reference type " + typeId + " is not known");
        JsonArray found = new JsonArray();
        for (JsonObject reference : objects(type, "references")) {
            if (pattern == null || str(reference, "refname").toLowerCase().contains(pattern.toLowerCase())) {
                found.add(reference.deepCopy());
            }
        }
        return found;
    }

    private Long defaultGratuities(JsonObject user) {
        JsonObject settings = obj(user, "gratuitiesSettings");
        JsonObject chosen = obj(settings, flag(settings, "useAccountSettings") ? "account" : "contact");
        return (long) num(chosen, 0, "percentage");
    }

    /** Confirms that a completed delivery was done, with the gratuity given. */
    private JsonObject confirm(JsonObject user, JsonObject request, Long gratuities) {
        JsonObject booking = own(user, lng(request, "bookingId", "id"));
        failIf(!"completed".equals(str(booking, "status")) || !flag(booking, "needConfirmation"),
                400, "VALIDATION_ERROR", "Booking #" + id(booking) + " has nothing to confirm");
        if (gratuities != null) {
            booking.addProperty("gratuitiesPercentage", gratuities);
            price(booking, data.service(lng(obj(booking, "serviceRecord"), "id")));
        }
        booking.addProperty("needConfirmation", false);
        booking.addProperty("lastUpdateTimestamp", data.stamp());
        return view(booking);
    }

    // ---- availability and vehicles ----

    private static JsonObject responseTime(int minutes) {
        return json("responseTime", minutes, "responseTimeLower", Math.max(1, minutes - 3));
    }

    /** Zone, response time and capacity at a pickup point, with the address there when asked. */
    private JsonObject availability(JsonObject request) {
        double lat = lat(request), lng = lon(request);
        Long serviceId = lng(request, "serviceId");
        Integer minutes = data.responseTime(lat, lng, serviceId);
        boolean asap = !"false".equals(str(request, "asap"));
        JsonObject capacity = data.service(serviceId) == null ? new JsonObject()
                : data.capacity(data.service(serviceId), asap ? data.now() : when(text(request, "date", "jobDate")));
        return merge(minutes == null ? new JsonObject() : responseTime(minutes), json(
                "address", flag(request, "needAddress") ? data.nearestAddress(lat, lng, num(data.seed, 0.5, "addressRadiusKm")) : null,
                "zoneBlock", !data.inZone(lat, lng), "responseBlock", asap && minutes == null,
                "cmHardLimitExceeded", flag(capacity, "hardLimitExceeded"), "cmBlock", flag(capacity, "blockBooking"),
                "warning", capacity.get("warning")));
    }

    private JsonArray vehicles(Call c) {
        JsonArray vehicles = new JsonArray();
        for (JsonObject vehicle : data.vehiclesNear(lat(c.body), lon(c.body), lng(c.body, "serviceId"))) {
            vehicles.add(pick(vehicle, "id", "latitude", "longitude", "heading"));
        }
        return vehicles;
    }

    // ---- flights ----

    private List<JsonObject> flights(String number, boolean arrivalsOnly) {
        List<JsonObject> flights = new ArrayList<>();
        for (JsonObject flight : objects(data.seed, "flights")) {
            if (number != null && number.replaceAll("\\s", "").equalsIgnoreCase(str(flight, "flightNumber"))
                    && (!arrivalsOnly || "ARRIVAL".equals(str(flight, "type")))) {
                flights.add(flight);
            }
        }
        failIf(flights.isEmpty(), 400, "WRONG_FLIGHT_DETAILS", "Flight " + number + " is not known");
        return flights;
    }

    /** The next three scheduled times of a daily flight that are not yet over. */
    private List<ZonedDateTime> times(JsonObject flight) {
        List<ZonedDateTime> times = new ArrayList<>();
        LocalTime time = LocalTime.parse(str(flight, "time"));
        for (LocalDate day = data.now().toLocalDate(); times.size() < 3; day = day.plusDays(1)) {
            ZonedDateTime at = day.atTime(time).atZone(data.zone);
            if (at.plusMinutes((long) num(flight, 0, "delayMinutes")).isAfter(data.now())) {
                times.add(at);
            }
        }
        return times;
    }

    private JsonObject airport(JsonObject flight) {
        return Data.byId(objects(data.seed, "specialAddresses"), lng(flight, "airportId")).deepCopy();
    }

    /** The app names an airport by its alias (or its address). */
    private static boolean names(JsonObject airport, String name) {
        return name != null && (name.equalsIgnoreCase(str(airport, "alias")) || name.equalsIgnoreCase(str(airport, "details")));
    }

    private JsonObject flightDates(Call c) {
        String airportName = text(c.body, "fullAirportName", "airportName");
        Map<String, JsonArray> byDeparture = new LinkedHashMap<>();
        List<JsonObject> flights = flights(text(c.body, "flightNumber"), true);
        flights.sort((a, b) -> Boolean.compare(!names(airport(a), airportName), !names(airport(b), airportName)));
        for (JsonObject flight : flights) {
            JsonArray dates = byDeparture.computeIfAbsent(str(flight, "counterpartAirport"), k -> new JsonArray());
            for (ZonedDateTime time : times(flight)) {
                dates.add(format(time));
            }
        }
        JsonArray airports = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDeparture.entrySet()) {
            airports.add(json("dates", e.getValue(), "departureAirportName", e.getKey()));
        }
        return json("airports", airports);
    }

    private JsonObject flightDetails(Call c) {
        JsonArray trips = new JsonArray();
        for (JsonObject flight : flights(text(c.body, "flightNumber"), false)) {
            JsonArray dates = new JsonArray();
            for (ZonedDateTime time : times(flight)) {
                dates.add(json("date", format(time), "delay", (int) num(flight, 0, "delayMinutes")));
            }
            trips.add(json("dates", dates, "type", flight.get("type"), "meetingPlace", airport(flight),
                    "counterpartAirport", flight.get("counterpartAirport")));
        }
        return json("trips", trips);
    }

    /** Checks that the flight lands at the chosen time; warns when it lands at another airport than the pickup's. */
    private JsonObject validateFlight(Call c) {
        String number = text(c.body, "flightNumber");
        ZonedDateTime date = data.date(text(c.body, "date", "flightDate"));
        JsonObject flight = null;
        for (JsonObject candidate : flights(number, true)) {
            flight = date != null && LocalTime.parse(str(candidate, "time")).equals(date.toLocalTime()) ? candidate : flight;
        }
        failIf(flight == null, 400, "WRONG_FLIGHT_DETAILS", "Flight " + number + " doesn't land at that time");
        int delay = (int) num(flight, 0, "delayMinutes");
        JsonObject airport = airport(flight);
        String pickup = text(c.body, "airportName", "airport");
        if (pickup != null && !names(airport, pickup)) {
            c.warning = json("warningMessage", "Flight " + number + " lands at " + str(airport, "details") + ", not at " + pickup
                    + ". Change the pickup to " + str(airport, "details") + "?", "positiveButton", "Change pickup",
                    "negativeButton", "Keep pickup", "warningType", null);
        }
        return json("flightStatus2", delay > 0 ? "DELAYED" : delay < 0 ? "EARLY" : "ON_TIME",
                "departureAirportName", flight.get("counterpartAirport"), "arrivalAirport", airport, "flightDelay", delay);
    }

    // ---- address search ----

    private static List<JsonObject> nearest(List<JsonObject> addresses, double lat, double lng) {
        addresses.sort((a, b) -> Double.compare(Data.km(lat, lng, num(a, 0, "latitude"), num(a, 0, "longitude")),
                Data.km(lat, lng, num(b, 0, "latitude"), num(b, 0, "longitude"))));
        return addresses;
    }

    private JsonArray find(String pattern, JsonObject request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject address : data.addresses()) {
            boolean all = true;
            for (String word : words(pattern)) {
                all &= str(address, "details").toLowerCase().contains(word);
            }
            if (all) {
                found.add(address);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject address : nearest(found, lat(request), lon(request))) {
            if (result.size() < 20) {
                result.add(address.deepCopy());
            }
        }
        return result;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : String.valueOf(text).toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * Addresses matching every word of the pattern, nearest first; when none match, also the results for the pattern
     * with its misspelt words corrected.
     */
    private JsonObject search(JsonObject request) {
        String pattern = text(request, "pattern", "query");
        JsonArray original = pattern == null ? new JsonArray() : find(pattern, request);
        JsonArray corrected = new JsonArray();
        String correction = null;
        if (original.size() == 0 && pattern != null) {
            Set<String> vocabulary = new LinkedHashSet<>();
            for (JsonObject address : data.addresses()) {
                vocabulary.addAll(words(str(address, "details")));
            }
            List<String> fixed = new ArrayList<>();
            for (String word : words(pattern)) {
                String best = word;
                int bestDistance = word.length() <= 4 ? 2 : 3;
                for (String known : vocabulary) {
                    int distance = known.contains(word) ? 0 : distance(word, known);
                    if (distance < bestDistance) {
                        best = distance == 0 ? word : known;
                        bestDistance = distance;
                    }
                }
                fixed.add(best);
            }
            correction = String.join(" ", fixed);
            corrected = correction.equals(String.join(" ", words(pattern))) ? corrected : find(correction, request);
        }
        return json("queryCorrectionAvailable", corrected.size() > 0,
                "queryCorrectionMessage", corrected.size() > 0 ? "Showing results for \"" + correction + "\"" : null,
                "originalQueryResult", original, "correctedQueryResult", corrected);
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
