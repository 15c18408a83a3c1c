/*
 * Names the job workflow: standard, or airport with a flight number.
 */
package com.valmelia.booking.lib.model

enum class JobWorkflowType {
	STANDARD,
	AIRPORT_FLIGHT_NUMBER
}
