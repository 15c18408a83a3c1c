package com.valmelia.booking.lib.model;

/**
 * Meeting place of an airport trip; read from JSON like any Address.
 */
public class AirportAddress extends Address {
}
