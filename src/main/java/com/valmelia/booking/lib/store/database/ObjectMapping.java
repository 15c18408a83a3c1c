/*
 * Central list of database table and column name strings, with one nested class per table, so that
 * DAO queries and table definitions use the same literal names. The three top-level columns are
 * shared by many tables: a local row key, a server-assigned id and the owning account id, which
 * the DAOs filter and sort on. Every nested class except AddressMapping pairs a TABLE_NAME with
 * its own columns. Column names only have to be unique within one table, so several classes reuse
 * strings such as name, type and status.
 */
package com.valmelia.booking.lib.store.database;

public class ObjectMapping {
	/**
	 * Local row key, kept apart from the server id below; ReferenceTypeDao sorts its results on
	 * this column.
	 */
	public static final String COLUMN_LOCAL_ID = "_id";
	/**
	 * remote_id - identifier that assigned on server side.
	 */
	public static final String COLUMN_REMOTE_ID = "remote_id";
	/**
	 * Both DAOs here compare this column with getCurrentAccountId() so that a query only returns
	 * rows of the active account; the string has to match the stored column name exactly.
	 */
	public static final String COLUMN_ACCOUNT_ID = "account_id";

	/**
	 * The column strings mix snake_case and camelCase and often differ from their constant names,
	 * so the strings must be kept exactly as they are; queries and stored rows depend on the
	 * literal text.
	 */
	public static class BookingMapping {
		public static final String TABLE_NAME = "bookings";

		public static final String COLUMN_CALLER_MAIL = "mail";
		public static final String COLUMN_CALLER_PHONE = "phone";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_DATE_TYPE = "date_type";
		public static final String COLUMN_DEPARTURE_AIRPORT = "departureAirport";
		public static final String COLUMN_ARRIVAL_DATE = "arrivalDate";
		public static final String COLUMN_EXTRAS = "extras";
		public static final String COLUMN_GRATUITIES_PERCENT = "gratuities_percent";
		public static final String COLUMN_INSTRUCTIONS = "additionalInstructions";
		public static final String COLUMN_TRACKING_LINK = "trackingLink";
		public static final String COLUMN_JOURNEY_TIME = "journeyTime";
		public static final String COLUMN_LOYALTY_CARD_AMOUNT = "loyaltyCardAmount";
		public static final String COLUMN_ADDITIONAL_PASSENGERS = "add_passengers";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_CANCELABLE = "cancelable";
		public static final String COLUMN_EDITABLE = "editable";
		public static final String COLUMN_SERVICE = "service";
		public static final String COLUMN_DIRECTED_BOOKING = "directed";
		public static final String COLUMN_UNKNOWN_DESTINATION_BOOKING = "unknown_destination";
		public static final String COLUMN_PRICE_VISIBLE_TYPE = "priceVisibleType";
		public static final String COLUMN_PRICING_INFO = "pricing_info";
		public static final String COLUMN_PRICING_RESULT = "pricing_result";
		public static final String COLUMN_PICKUP_FROM = "pickupFrom";
		public static final String COLUMN_PICKUP_TO = "pickupTo";
		public static final String COLUMN_RECEIPT_ID = "receiptId";
		public static final String COLUMN_MOP = "mop";
		public static final String COLUMN_PREPAID = "prepaid";
		public static final String COLUMN_TRIP_TYPE = "tripType";
		public static final String COLUMN_SHOWED_RATING = "showedRating";
		public static final String COLUMN_HOURS_FOR_DIRECTED_JOB = "hoursForDirectedJob";
		public static final String COLUMN_NEED_CONFIRMATION = "needConfirmation";
		public static final String COLUMN_ECHO_STATUS = "echoStatus";
		public static final String COLUMN_RESPONSE_TIME = "response_time";
		public static final String COLUMN_RESPONSE_TIME_LOWER = "response_time_lower";
		public static final String COLUMN_SURVEY_RESULT = "survey_result";
		public static final String COLUMN_RATING = "rating";
		public static final String COLUMN_RATING_COMMENT = "rating_comment";
		public static final String COLUMN_JOB_WORKFLOW_TYPE = "jobWorkflowType";
		public static final String COLUMN_LAST_UPDATE = "lastUpdateTimestamp";
		/**
		 * These four columns hold one map point (longitude, latitude, heading, timestamp) directly
		 * in the booking row rather than in a separate table.
		 */
		public static final String COLUMN_MAPPOINT_LONG = "mp_long";
		public static final String COLUMN_MAPPOINT_LAT = "mp_lat";
		public static final String COLUMN_MAPPOINT_HEADING = "mp_heading";
		public static final String COLUMN_MAPPOINT_TIMESTAMP = "mp_timestamp";
	}

	/**
	 * Columns for the services table; COLUMN_NAME and COLUMN_DESCRIPTION reuse the same strings as
	 * other tables, which is allowed because names only need to be unique per table.
	 */
	public static class BookingServiceMapping {
		public static final String TABLE_NAME = "services";

		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_MODE = "mode";
		public static final String COLUMN_PARAMETERS = "parameters";
		public static final String COLUMN_ICON = "icon";
		public static final String COLUMN_ACTIVE = "active";
		public static final String COLUMN_MAX_SEATS = "maxSeats";
		public static final String COLUMN_CHECK_CAPACITY_MANAGEMENT = "checkCapacityManagement";
		public static final String COLUMN_HIDE_DRIVER_INFO = "hideDriverInfo";
		public static final String COLUMN_SUPPORT_DELIVERY_CONFIRMATION = "supportDeliveryConfirmation";

	}

	public static class BookingExtraMapping {
		public static final String TABLE_NAME = "booking_extras";

		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_MAX_VALUE = "max_value";
		public static final String COLUMN_IS_DEFAULT = "is_default";
		public static final String COLUMN_TYPE = "type";
	}

	/**
	 * Stops have their own table, and booking_id is the column that ties a stop row to a booking.
	 */
	public static class StopMapping {
		public static final String TABLE_NAME = "stops";

		public static final String COLUMN_BOOKING_ID = "booking_id";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_MEETING_PLACE_NOTES = "meeting_place_notes";
		/**
		 * The constant names and the strings differ here ("arrival", "landing"), so search by the
		 * string when you match a constant to the schema.
		 */
		public static final String COLUMN_SCHEDULED_ARRIVAL_DATE = "arrival";
		public static final String COLUMN_SCHEDULED_LANDING_DATE = "landing";
		public static final String COLUMN_AIRPORT_MEETING_TYPE = "airport_meeting_type";
		public static final String COLUMN_FLIGHT_NUMBER = "flight_number";
		public static final String COLUMN_FLIGHT_DELAY = "flight_delay";
		public static final String COLUMN_FLIGHT_STATUS = "flight_status";
		public static final String COLUMN_AIRPORT_PICKUP_DATE = "airport_pickup_date";
		public static final String COLUMN_STOP_STATUS = "stop_status";
		public static final String COLUMN_ETA = "eta";
		public static final String COLUMN_HOLD_OFF_TIME = "hold_off";
		public static final String COLUMN_POSTCODE = "postcode";
	}

	/**
	 * Column names only, with no TABLE_NAME. It holds three separate id columns: COLUMN_ID,
	 * COLUMN_ADDR_ID and COLUMN_CLIENT_ADDRESS_ID.
	 */
	public static class AddressMapping {
		/**
		 * Alias of the shared local key, so it resolves to "_id" as well.
		 */
		public static final String COLUMN_ID = COLUMN_LOCAL_ID;
		public static final String COLUMN_ADDR_ID = "address_id";
		public static final String COLUMN_CLIENT_ADDRESS_ID = "client_addr_id";
		public static final String COLUMN_SOURCE_TYPE = "source_type";
		public static final String COLUMN_ADDRESS = "address";
		public static final String COLUMN_ALIAS = "alias";
		public static final String COLUMN_MEETING_PLACE = "meeting_place";
		public static final String COLUMN_PLACE = "place";
		public static final String COLUMN_DETAILS = "details";
		public static final String COLUMN_NOTES = "notes";
		public static final String COLUMN_LATITUDE = "latitude";
		public static final String COLUMN_LONGITUDE = "longitude";
		public static final String COLUMN_SPECIAL_TYPE = "special_type";
		public static final String COLUMN_SPECIAL_TYPE_NAME = "special_type_name";
	}

	/**
	 * ReferenceTypeDao compares COLUMN_STATUS with ReferenceType.Status.CURRENT to pick active
	 * rows.
	 */
	public static class ReferenceTypeMapping {
		public static final String TABLE_NAME = "reference_type";
		public static final String COLUMN_MANDATORY = "mandatory";
		public static final String COLUMN_MUST_BE_IN_LIST = "mustBeInList";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_NAME = "name";
	}

	/**
	 * Generic key/value table; each row stores one property as a key string and a value string.
	 */
	public static class BookingPropertyMapping {
		public static final String TABLE_NAME = "booking_properties";
		public static final String COLUMN_KEY = "property_key";
		public static final String COLUMN_VALUE = "property_value";
	}

	/**
	 * RatingQuestionTypeDao reads this table filtered by account_id and ordered by the shared
	 * remote_id column.
	 */
	public static class RatingQuestionTypeMapping {
		public static final String TABLE_NAME = "rating_question_types";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_QUESTION = "question";
	}

	public static class SpecialAddressMapping {
		public static final String TABLE_NAME = "special_addresses";
		/**
		 * Same string as the top-level COLUMN_REMOTE_ID, so either constant names the same column.
		 */
		public static final String COLUMN_REMOTE_ID = "remote_id";
		public static final String COLUMN_ADDRESS_STR = "address_str";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_SPEC_DATA = "spec_data";
		/**
		 * Same string as AddressMapping.COLUMN_ADDR_ID.
		 */
		public static final String COLUMN_ADDRESS_ID = "address_id";
	}

	public static class CreditCardMapping {
		public static final String TABLE_NAME = "credit_cards";
		public static final String COLUMN_TOKEN = "card_token";
		public static final String COLUMN_NUMBER = "card_number";
		public static final String COLUMN_CONSUMER_REFERENCE = "card_consumer_reference";
		public static final String COLUMN_TYPE = "card_type";
		public static final String COLUMN_EXP_DATE = "card_exp_date";
		public static final String COLUMN_HOLDER = "card_holder";
		public static final String COLUMN_USAGE_CODE = "card_usage_code";
		/**
		 * Uses a CARD_ prefix rather than COLUMN_, but it is still a column name in the same card_
		 * pattern as the other columns.
		 */
		public static final String CARD_DEFAULT_ACCOUNT_CARD = "card_default_account_card";
	}
	
	public static class LoyaltyCardMapping {
		public static final String TABLE_NAME = "loyalty_card";
		/**
		 * Same string "card_number" as CreditCardMapping.COLUMN_NUMBER, but it is a column in a
		 * different table.
		 */
		public static final String COLUMN_NUMBER = "card_number";
		public static final String COLUMN_NAME = "card_name";
		public static final String COLUMN_DESCRIPTION = "card_description";
		public static final String COLUMN_BALANCE = "card_balance";
		public static final String COLUMN_MINIMUM_PAYMENT = "minimum_payment";

	}
}
