/*
 * Gson body with a flight number, an airport name and a landing time as text. The date is sent
 * exactly as the caller built it, so it must already be in the expected pattern.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Validates a flight's landing time (dd/MM/yyyy HH:mm) against the pickup airport.
 */
public class FlightDetailsValidationRequest {
    @SerializedName("flightNumber")
    private String flightNumber;
    @SerializedName("airportName")
    private String airportName;
    @SerializedName("date")
    private String date;

    public FlightDetailsValidationRequest(String flightNumber, String airportName, String date) {
        this.flightNumber = flightNumber;
        this.airportName = airportName;
        this.date = date;
    }
}
