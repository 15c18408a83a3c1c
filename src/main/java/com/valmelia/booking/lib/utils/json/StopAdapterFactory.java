/*
 * Customizes JSON for the BookingStop class it is constructed with, through the TypeAdapterFactory
 * hooks. beforeWrite patches the tree the delegate adapter produced, and afterRead fills fields
 * from the raw tree after the delegate has built the stop. Both sides use the same member names.
 * The stop type sits under the name from the CustomJsonRule annotation on the type field, and
 * dates go through the default format utilities in both directions.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.AirportMeetingType;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

public class StopAdapterFactory extends TypeAdapterFactory<BookingStop> {

    public StopAdapterFactory(Class<? extends BookingStop> clazz) {
        super(clazz);
    }

    @Override
    protected void beforeWrite(BookingStop value, JsonElement jsonElement) {
        JsonObject object = (JsonObject) jsonElement;

        // The stop type goes out as its numeric code, which matches the getAsInt lookup in
        // afterRead.
        object.addProperty(getJsonFieldName("type"), value.getType().code);
        // Dates are written as strings from formatDateForJson, the form that parseDateFromJson
        // reads back in afterRead.
        object.addProperty("scheduledLandingDate", FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateForJson(value.getScheduledLandingDate()));
        object.addProperty("scheduledArrivalDate", FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateForJson(value.getScheduledArrivalDate()));
        object.addProperty("airportPickupTime", FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateForJson(value.getAirportPickupTime()));
        object.addProperty("address", value.getAddress());
        object.addProperty("specialPlaceType", value.getSpecialPlaceType());
        // meetingPlaceTypeName is removed after the delegate has written the tree, so it is never
        // sent.
        object.remove("meetingPlaceTypeName");

        AirportMeetingType meetingType = value.getAirportMeetingType();
        // A null or EMPTY meeting type writes no member, and afterRead then leaves the stop's
        // meeting type as the delegate set it.
        if (meetingType != null && !AirportMeetingType.EMPTY.equals(meetingType)) {
            object.addProperty("airportMeetingType", meetingType.name());
        }
    }

    @Override
    protected void afterRead(BookingStop stop, JsonElement jsonElement) {
        JsonObject object = (JsonObject) jsonElement;
        // The type member is read without an isNull check, so incoming JSON is expected to carry
        // it as a number.
        stop.setType(BookingStop.StopType.lookup(object.get(getJsonFieldName("type")).getAsInt()));

        // Each member below is applied only when present and not JSON null, so absent members keep
        // whatever the delegate adapter set.
        JsonElement landingDate = object.get("scheduledLandingDate");
        if (!isNull(landingDate)) {
            stop.setScheduledLandingDate(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(landingDate.getAsString()));
        }
        JsonElement pickupTimeElement = object.get("airportPickupTime");
        if (!isNull(pickupTimeElement)) {
            stop.setAirportPickupTime(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(pickupTimeElement.getAsString()));
        }
        JsonElement arrivalDate = object.get("scheduledArrivalDate");
        if (!isNull(arrivalDate)) {
            stop.setScheduledArrivalDate(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(arrivalDate.getAsString()));
        }
        JsonElement address = object.get("address");
        if (!isNull(address)) {
            stop.setAddress(address.getAsString());
        }
        JsonElement specialPlaceType = object.get("specialPlaceType");
        if (!isNull(specialPlaceType)) {
            stop.setSpecialPlaceType(specialPlaceType.getAsInt());
        }
        JsonElement amtElement = object.get("airportMeetingType");
        if (!isNull(amtElement)) {
            // The meeting type is matched by enum constant name, the same form beforeWrite emits
            // with name().
            stop.setAirportMeetingType(Utilities.lookupEnumByName(AirportMeetingType.class, amtElement.getAsString()));
        }
        // Read FlightStatus
        JsonElement flightStatusElement = object.get("flightStatus");
        if (!isNull(flightStatusElement)) {
            // Flight status arrives as an integer and is matched to the FlightStatus constant
            // whose id property equals it.
            stop.setFlightStatus(Utilities.lookupEnumBy(FlightStatus.class, "id", flightStatusElement.getAsInt()));
        }
    }
}
