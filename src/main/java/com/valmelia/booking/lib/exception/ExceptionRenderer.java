/*
 * Turns a BookingException into text for the user. A non-empty custom message wins and has its
 * phone placeholders filled. Otherwise an AuthenticationException gets the unauthorised message,
 * and any other exception is mapped by its first error code through a switch to a string resource.
 * Codes without a case, and exceptions without codes, fall back to error_unknown.
 */
package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

public class ExceptionRenderer {

    /**
     * The formatter is obtained once per renderer from the default factory. It is used wherever a
     * phone number must be inserted.
     */
    private FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

    public String getUiMessage(BookingException ex) {
        final String msg = ex.getCustomErrorMessage();
        // An empty custom message counts as absent, so the code-based mapping is used in that
        // case.
        if (!StringUtilities.isNullOrEmpty(msg)) {
            return formatUtilities.getMessageWithPhone(msg);
        }

        return getUiMessageByCode(ex);
    }

    protected String getUiMessageByCode(BookingException ex) {
        // This check comes before the code lookup, so an AuthenticationException gets the
        // unauthorised message whatever codes it carries.
        if (ex instanceof AuthenticationException) {
            return getString(R.string.error_unauthorized);
        } else if (!Utilities.isNullOrEmpty(ex.getCodes())) {
            int code = ex.getCodes().get(0);
            switch (code) {
                // The no-internet validation code 1031 and the HTTP-style 503 share one connection
                // message.
                case ValidationException.ERROR_B_NO_INTERNET_CONNECTION:
                case CommunicationException.CONNECTION_ERROR:
                    return getString(R.string.error_connection);
                case ValidationException.ERROR_B_PICKUP:
                    return getString(R.string.error_pickup);
                case ValidationException.ERROR_B_DROP:
                    return getString(R.string.error_drop);
                case ValidationException.ERROR_B_PICKUP_DUPLICATIONS:
                    return getString(R.string.error_pickup_duplications);
                case ValidationException.ERROR_B_PICKUP_TIME:
                    return getString(R.string.error_pickup_time);
                case ValidationException.ERROR_PASSENGER_EMAIL:
                    return getString(R.string.error_passenger_email);
                case ValidationException.ERROR_PASSENGER_PHONE:
                    return getString(R.string.error_passenger_phone);
                case ValidationException.ERROR_PASSENGER_NAME:
                    return getString(R.string.error_passenger_name);
                case ValidationException.ERROR_P_AC_NUMBER:
                    return getString(R.string.error_p_ac_number);
                case ValidationException.ERROR_P_EMAIL:
                    return getString(R.string.error_p_email);
                case ValidationException.ERROR_P_PHONE:
                    return getString(R.string.error_p_phone);
                case ValidationException.ERROR_P_NAME:
                    return getString(R.string.error_p_name);
                case ValidationException.ERROR_P_EMPTY_PASSWORD:
                    return getString(R.string.error_p_password);
                // Both the remind-phone and profile-phone codes use the error_p_phone text, so
                // changing that string affects both.
                case ValidationException.ERROR_REMIND_PHONE:
                    return getString(R.string.error_p_phone);
                case ValidationException.ERROR_REMIND_CODE:
                    return getString(R.string.error_remind_code);
                case ValidationException.ERROR_B_REFERENCE:
                    return getString(R.string.error_reference);
                case ValidationException.ERROR_FAV_INC_ALIAS:
                    return getString(R.string.error_fav_inc_alias);
                case ValidationException.ERROR_FAV_DUP_ALIAS:
                    return getString(R.string.error_fav_dup_alias);
                // An empty flight number uses a details prompt string rather than an error_
                // string.
                case ValidationException.ERROR_B_EMPTY_FLIGHT_NUMBER:
                    return getString(R.string.details_enter_flight_number);
                case ValidationException.ERROR_CC_NUMBER:
                    return getString(R.string.error_cc_number);
                case ValidationException.ERROR_CC_HOLDER:
                    return getString(R.string.error_cc_holder);
                case ValidationException.ERROR_CC_CVV:
                    return getString(R.string.error_cc_cvv);
                case ValidationException.ERROR_CC_EXP_DATE:
                    return getString(R.string.error_cc_date);
                case ValidationException.ERROR_B_EMPTY_SERVICE:
                    return getString(R.string.error_b_empty_service);
                // This is the code raised by CreditCardPaymentProcessor when the booking has no
                // known card.
                case ValidationException.ERROR_B_CREDIT_CARD_REQUIRED:
                    return getString(R.string.message_no_credit_card);
                // ERROR_CC_POSTCODE is 1040. Case labels must stay distinct constants, so a new
                // code that reuses a value here would stop this switch compiling.
                case ValidationException.ERROR_CC_POSTCODE:
                    return getString(R.string.error_cc_postcode);
                case ValidationException.ERROR_CHANGE_PASS_EMPTY_PASSWORD:
                    return getString(R.string.error_change_pass_empty_password);
                case ValidationException.ERROR_CHANGE_PASS_DIFFERENT_PASSWORD:
                    return getString(R.string.error_change_pass_diff_password);
                case ValidationException.ERROR_CHANGE_PASS_PASSWORD_CONTAINS_SPACES:
                    return getString(R.string.error_change_pass_password_contains_spaces);
                case ValidationException.ERROR_PASSWORD_WRONG_LENGTH:
                    return getString(R.string.password_wrong_format_error);
                // The remind-email code reuses the profile email message, in the same way as the
                // phone pair above.
                case ValidationException.ERROR_REMIND_EMAIL:
                    return getString(R.string.error_p_email);
                case ValidationException.ERROR_PASSENGER_PASSPORT:
                    return getString(R.string.error_passenger_passport);
                case ValidationException.ERROR_CC_CVV_DOES_NOT_MATCH_TYPE:
                    return getString(R.string.error_cc_cvv_doesnt_match_type);
                case ValidationException.ERROR_PASSENGER_EMAIL_AND_PHONE:
                    return getString(R.string.error_passenger_phone_and_email);
                case ValidationException.ERROR_PASSENGER_NAME_AND_PHONE:
                    return getString(R.string.error_passenger_name_and_phone);
                case ValidationException.ERROR_CC_SYSTEM:
                    return getString(R.string.error_cc_system);
                case ValidationException.ERROR_CC_DATE_FORMAT:
                    return getString(R.string.incorrect_date_format);
                case ValidationException.ERROR_P_PHONE_INAPPROPRIATE:
                    return getString(R.string.error_p_phone_inappropriate);
                case ValidationException.ERROR_PASSENGER_INFO:
                    return getString(R.string.error_passenger_contact_info);
                case ValidationException.ERROR_NO_REFERENCES_FOUND:
                    return getString(R.string.error_no_references_found);
                case ValidationException.ERROR_INCORRECT_CONFIRMATION_CODE:
                    return getString(R.string.enter_valid_confirmation_code);
                case ValidationException.ERROR_CC_BILLING_ADDRESS:
                    return getString(R.string.empty_billing_address);
                case ValidationException.ERROR_INCORRECT_PASSWORD:
                    return getString(R.string.error_incorrect_password);
                case ValidationException.ERROR_B_AIRPORT_MEETING_TYPE_IS_EMPTY:
                    return getString(R.string.error_airport_meeting_type_is_empty);
                case ValidationException.ERROR_B_DROP_DUPLICATIONS:
                    return getString(R.string.error_drop_duplications);
                case ValidationException.ERROR_B_NEED_PICKUP_SELECT_TIME:
                    return getString(R.string.error_please_select_time);
                // An unsupported payment type, as thrown by PaymentProcessorFactory, shows the
                // same phone-bearing message as a 500 server error.
                case ValidationException.ERROR_UNSUPPORTED_PAYMENT_TYPE:
                    return formatUtilities.getMessageWithPhone(R.string.error_internal_server);
                case ValidationException.ERROR_B_CC_EXP_DATE:
                    return getString(R.string.error_b_cc_exp_date);
                case CommunicationException.INTERNAL_SERVER_ERROR:
                    return formatUtilities.getMessageWithPhone(R.string.error_internal_server);
                case ValidationException.ERROR_P_EMPTY_PHONE:
                    return getString(R.string.error_p_empty_phone);
                // Directed and unknown-destination bookings also have a phone number inserted into
                // their message.
                case ValidationException.ERROR_B_DIRECTED_BOOKING:
                    return formatUtilities.getMessageWithPhone(R.string.error_b_directed);
                case ValidationException.ERROR_B_UNKNOWN_DESTINATION_BOOKING:
                    return formatUtilities.getMessageWithPhone(R.string.error_b_unknown_destination);
                // Codes with no case fall here, for example 1041 (ERROR_B_WRONG_HOLD_OFF_TIME),
                // 400, 403, 4 and 5.
                default:
                    return getString(R.string.error_unknown);
            }
        }

        // This line is reached when the codes list is null or empty.
        return getString(R.string.error_unknown);
    }

    /**
     * Subclasses can override this hook to change where resource strings come from. By default it
     * delegates to the static FormatUtilities.getString.
     */
    protected String getString(int resId, String... args) {
        return FormatUtilities.getString(resId, args);
    }
}
