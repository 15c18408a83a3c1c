/*
 * Request carrying a flight number and a full airport name in public fields, both filled by its
 * single constructor.
 */
package com.valmelia.booking.lib.network.http.request;

public class FlightDatesRequest extends EndpointDependentRequest {
    public String flightNumber;
    public String fullAirportName;

    public FlightDatesRequest(String flightNumber, String fullAirportName) {
        this.flightNumber = flightNumber;
        this.fullAirportName = fullAirportName;
    }
}
