/*
 * Turns booking model values (dates, prices, payment and card details, statuses, durations and
 * phone numbers) into display text and JSON date strings, using Android string resources and
 * shared number and date patterns. A static Resources handle, currency pattern and default clock
 * style are stored by initialize and read by both static and instance methods, so initialize must
 * run before any resource-backed call or these calls hit a null handle. Date display mostly goes
 * through formatDateWithTimeZone. It shifts an instant from the device time zone into the
 * configured time zone. formatDate then chooses a today/tomorrow/yesterday label or a pattern. A
 * zone-name suffix is added only when the two zones differ at that instant.
 */
package com.valmelia.booking.lib.utils.format;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.DateFormatter;
import com.valmelia.booking.lib.utils.DateUtilities;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class FormatUtilities {

	private static final String CC_EXPIRATION_DATE_PATTERN = "MM/yy";

	/**
	 * Shared by every instance and static helper; stays null until initialize runs.
	 */
	protected static Resources resources;

    /**
     * One pattern is used both to parse incoming JSON dates and to write outgoing ones, so both
     * directions stay in step.
     */
    public static final String JSON_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Default clock style for overloads without an is24hrFormat argument; overloads that take the
     * flag ignore this field.
     */
    private static boolean is24hrFormat = false;

	/**
	 * Holds a format string with a slot for the already-formatted number, loaded in initialize;
	 * formatCurrency cannot work before that.
	 */
	private static String currencyPattern;

	private static final String TIME_ONLY_24_PATTERN = "HH:mm";
	private static final String TIME_ONLY_12_PATTERN = "hh:mm a";
	private static final String DATE_TIME_FORMAT_PATTERN_24 = "dd-MMM, HH:mm";
	private static final String DATE_TIME_FORMAT_PATTERN_12 = "dd-MMM, hh:mm a";
    private static final String FLIGHT_DATE_FORMAT_PATTERN_24 = "EEE, MMMM dd, HH:mm";
    private static final String FLIGHT_DATE_FORMAT_PATTERN_12 = "EEE, MMMM dd, hh:mm a";
    /**
     * Replacing ordinary spaces with this keeps a phone number from wrapping across lines.
     */
    private static final String NON_BREAKING_SPACE = "\u00A0";

	private static final String DATE_ONLY_FORMAT_PATTERN = "EEE, MMM dd";

    /**
     * All three use the default locale's number format; none adds a currency symbol itself, since
     * only formatCurrency wraps the result in currencyPattern.
     */
    private static final NumberFormat currencyFormat = NumberFormat.getNumberInstance();
    private static final NumberFormat currencyFormatNoSymbol = NumberFormat.getNumberInstance();
    private static final NumberFormat currencyFormatNoFractions = NumberFormat.getNumberInstance();

    protected BookingPropertiesProvider propertiesProvider;

    private static final String TAG = StringUtilities.tag(FormatUtilities.class);

    static {
        // Fixed two decimals with NumberFormat's default half-even rounding: 3.5 gives "3.50",
        // 3.456 gives "3.46".
        currencyFormat.setMinimumFractionDigits(2);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormatNoSymbol.setMinimumFractionDigits(2);
        currencyFormatNoSymbol.setMaximumFractionDigits(2);

        // Whole numbers only, used for price ranges: 12.6 gives "13".
        currencyFormatNoFractions.setMaximumFractionDigits(0);
    }

	/**
	 * Stores the resources and default clock style, loads the currency pattern, and passes the
	 * configuration locale to DateFormatter, so date patterns render in that locale.
	 */
	public static void initialize(Resources resources, boolean is24hrFormat) {
		FormatUtilities.resources = resources;
		currencyPattern = resources.getString(R.string.currency_pattern);
		FormatUtilities.is24hrFormat = is24hrFormat;
		DateFormatter.init(resources.getConfiguration().locale);
	}

	public static void setIs24hrFormat(boolean is24hrFormat) {
		FormatUtilities.is24hrFormat = is24hrFormat;
	}

	public static String getString(int id, Object... args) {
		return resources.getString(id, args);
	}

	public static String getQuantityString(int id, int quantity, Object... args) {
		return resources.getQuantityString(id, quantity, args);
	}

	/**
	 * Produces "<label>, <time>"; when the label resource is empty only the time is returned, so
	 * no stray comma appears.
	 */
	private static String makeTodayDate(int textId, String timeString) {
		StringBuilder sb = new StringBuilder();
		String dateString = resources.getString(textId);
		if (!StringUtilities.isNullOrEmpty(dateString)) {
			sb.append(dateString);
			sb.append(", ");
		}
		sb.append(timeString);
		return sb.toString();
	}

	public static String getString(int id) {
		return resources.getString(id);
	}

	public static int getColor(int id) {
		return resources.getColor(id);
	}

    /**
     * Returns null for null input, and also for unparseable input after logging a warning, so
     * callers must handle null.
     */
    public Date parseDateFromJson(String string) {
        if (string == null) {
            return null;
        }
        try {
            return DateFormatter.parseFromString(string, JSON_DATE_FORMAT);
        } catch (Exception e) {
            ApplicationLog.w(TAG, "Can't parse date from " + string, e);
            return null;
        }
    }

    /**
     * Gives epoch milliseconds via DateFormatter.parseFromUTC; null or unparseable input yields 0,
     * which callers cannot tell apart from the epoch itself.
     */
    public long parseTimestampFromJson(String string) {
        if (string == null) {
            return 0;
        }
        try {
            Date date = DateFormatter.parseFromUTC(string);
            return date.getTime();
        } catch (Exception e) {
            ApplicationLog.e(TAG, "Can't parse date from " + string, e);
            return 0;
        }
    }

    /**
     * A missing or ASAP date yields the landed text; otherwise the date is zone-shifted and
     * carries the zone suffix when the zones differ.
     */
    public String formatLandingDate(BookingDate bookingDate, boolean is24hrFormat) {
		if (bookingDate == null || bookingDate.isAsap()) {
			return resources.getString(R.string.booking_landed);
		}
	    return formatDateWithTimeZone(bookingDate.getDate(), is24hrFormat, true, false);
	}

	/**
	 * Uses the static clock style and no ETA, with the zone suffix on.
	 */
	public String formatBookingDate(BookingDate bookingDate) {
		return formatBookingDate(bookingDate, is24hrFormat, 0);
	}

	public String formatBookingDate(BookingDate bookingDate, boolean is24hrFormat) {
		return formatBookingDate(bookingDate, is24hrFormat, 0);
	}

	public String formatBookingDate(BookingDate bookingDate, boolean is24hrFormat, int etaMins) {
		return formatBookingDate(bookingDate, is24hrFormat, true, etaMins);
	}

    public String formatBookingDate(BookingDate bookingDate, boolean is24hrFormat, boolean withTimeZoneSuffix) {
		return formatBookingDate(bookingDate, is24hrFormat, withTimeZoneSuffix, 0);
    }

    /**
     * Order of cases: null gives ""; ASAP with a positive ETA gives the ETA text in minutes and
     * ignores any date; ASAP with no date gives the plain ASAP text; ASAP with a date wraps the
     * formatted date in the ASAP text; otherwise the formatted date alone. An etaMins of 0 or
     * below counts as no ETA.
     */
    public String formatBookingDate(BookingDate bookingDate, boolean is24hrFormat, boolean withTimeZoneSuffix, int etaMins) {
		if (bookingDate == null) {
			return "";
		}

		Date date = bookingDate.getDate();
		if (bookingDate.isAsap()) {
			if (etaMins > 0) {
                return resources.getString(R.string.asap_with_eta, etaMins);
			} else {
                if (date == null) {
                    return resources.getString(R.string.asap_ext);
                } else {
                    return resources.getString(R.string.asap_with_date, formatDateWithTimeZone(date, is24hrFormat, withTimeZoneSuffix, false));
                }
			}
		} else {
			return formatDateWithTimeZone(date, is24hrFormat, withTimeZoneSuffix, false);
		}
	}

    /**
     * Unlike formatBookingDate, an ASAP booking always gets the short ASAP text, whatever its date
     * or ETA.
     */
    public String formatBookingDateForToolbar(BookingDate bookingDate, boolean is24hrFormat, boolean withTimeZoneSuffix) {
        if (bookingDate == null) {
            return "";
        }

        Date date = bookingDate.getDate();
        if (bookingDate.isAsap()) {
            return resources.getString(R.string.asap);
        } else {
            return formatDateWithTimeZone(date, is24hrFormat, withTimeZoneSuffix, false);
        }
    }

    /**
     * The date is shifted from the device zone to the configured zone only when the two TimeZone
     * objects differ; a null date skips the shift and goes straight to DateFormatter.
     */
    public String formatDateForJson(Date date) {
        if (date != null && !Configuration.getInstance().getTimeZone().equals(TimeZone.getDefault())) {
            date = getTimezoneCorrectedDate(date);
        }
        return DateFormatter.formatDateWithPattern(date, JSON_DATE_FORMAT);
    }

    /**
     * ASAP bookings serialize as the literal "ASAP" instead of a date; other bookings get the same
     * zone shift as formatDateForJson.
     */
    public String formatBookingDateForJson(BookingDate bookingDate) {
        if (bookingDate == null) {
            return "";
        }

        if (bookingDate.isAsap()) {
            return "ASAP";
        } else {
            Date date = bookingDate.getDate();
            if (!Configuration.getInstance().getTimeZone().equals(TimeZone.getDefault())) {
                date = getTimezoneCorrectedDate(date);
            }

            return DateFormatter.formatDateWithPattern(date, JSON_DATE_FORMAT);
        }
    }

	/**
	 * A null type and any type outside the four listed both give the unknown label.
	 */
	public String formatPayment(PaymentType paymentType) {
		if (paymentType == null) {
			return resources.getString(R.string.unknown);
		}

		switch (paymentType) {
			case ACCOUNT_TYPE:
				return resources.getString(R.string.account);
			case CREDIT:
				return resources.getString(R.string.credit);
			case CASH:
				return resources.getString(R.string.cash);
            case PAYPAL:
                return resources.getString(R.string.paypal);
			default:
				return resources.getString(R.string.unknown);
		}
	}

	/**
	 * Output is the type label, a space and the last 8 characters of the stored number, so the
	 * number must be at least 8 long or substring throws; types other than AMEX, VISA_DELTA and
	 * MASTERCARD get an empty label and a leading space.
	 */
	public String formatCreditCardWithType(CreditCard card) {
		String cardType = "";
		switch (card.getType() != null ? card.getType() : CreditCardType.UNKNOWN) {
			case AMEX:
				cardType = "AMEX";
				break;
			case VISA_DELTA:
				cardType = "VISA";
				break;
			case MASTERCARD:
				cardType = "MASTERCARD";
				break;
			default:
				break;
		}
		return cardType + " " + card.getNumber().substring(card.getNumber().length() - 8);
	}

	/**
	 * Only the last 4 characters stay visible. The mask prefix depends on card type and, for
	 * VISA_DELTA, on the number's length (13, 16 or 19). A VISA_DELTA number of any other length
	 * gets no prefix, so only the four digits show.
	 */
	public String formatCCNumber(CreditCard card) {
		if (card == null) {
			return getString(R.string.add_credit_card);
		}

		String prefix = "";
		switch (card.getType() != null ? card.getType() : CreditCardType.UNKNOWN) {
			case VISA_DELTA:
				if (card.getNumber().length() == 13) {
					prefix = "•••• ••••• ";
				} else if (card.getNumber().length() == 16) {
					prefix = "•••• •••• •••• ";
				} else if (card.getNumber().length() == 19) {
					prefix = "•••• •••• •••• ••• ";
				}
				break;
			case AMEX:
				prefix = "•••• •••••• • ";
				break;
			default:
				prefix = "•••• •••• •••• ";
		}

		return prefix + StringUtils.right(card.getNumber(), 4);
	}

	public String formatCurrency(double price) {
        return formatCurrency(price, currencyFormat);
	}

    public String formatCurrencyWithoutSymbol (double price) {
        return currencyFormatNoSymbol.format(price);
	}

    /**
     * Parses with UK separators whatever the device locale, so "1,234.5" gives 1234.5; scale
     * counts the decimals left after parsing, so "1.234" throws while "1.20" passes as 1.2.
     */
    public static Double getCurrencyFromString(String input) throws ParseException {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.UK);
        Double returnValue = format.parse(input).doubleValue();
        if (BigDecimal.valueOf(returnValue).scale() > 2) {
            throw new ParseException("More than 2 decimals", 0);
        }
        return returnValue;
    }

    /**
     * The number is formatted first and then put into currencyPattern, so the pattern alone
     * decides where the symbol goes.
     */
    public String formatCurrency(double price, NumberFormat numberFormat) {
        String result = numberFormat.format(price);
        return String.format(currencyPattern, result);
	}

    /**
     * Inactive bookings, or bookings with no estimate, show one two-decimal price: visible price
     * minus discount. Active bookings with an estimate show a whole-number range from the visible
     * price to the estimated price, both less the discount. Example: visible 20, estimate 25.4,
     * discount 2 gives the pattern around 18, a dash, then the pattern around 23.
     */
    public String formatPriceWithDiscount(Booking booking, BookingStatus bookingStatus, double discount) {
        if (!BookingStatus.isActive(bookingStatus) || !booking.hasEstimatedPrice()) {
            return formatCurrency(booking.getVisiblePrice() - discount);
        }
        return String.format("%s–%s",
                this.formatCurrency(booking.getVisiblePrice() - discount, currencyFormatNoFractions),
                this.formatCurrency(booking.getEstimatedPrice().doubleValue() - discount, currencyFormatNoFractions)
        );

    }

    public String formatPrice(Booking booking, BookingStatus bookingStatus) {
        return formatPriceWithDiscount(booking, bookingStatus, 0);
    }

	/**
	 * Null gives ""; any type outside the seven listed, UNKNOWN included, throws
	 * IllegalArgumentException, so callers must filter such types first.
	 */
	public static String formatCreditCardType(CreditCardType creditCardType) {
		if (creditCardType == null) {
			return "";
		}

		switch (creditCardType) {
			case VISA_DELTA:
				return resources.getString(R.string.not_localize_cc_visa);
			case MASTERCARD:
				return resources.getString(R.string.not_localize_cc_mastercard);
			case AMEX:
				return resources.getString(R.string.cc_amex);
			case DISCOVER:
				return resources.getString(R.string.not_localize_cc_discover);
			case SWITCH_SOLO:
				return resources.getString(R.string.not_localize_cc_solo);
			case JCB:
				return resources.getString(R.string.not_localize_cc_jcb);
			case DINERS_CLUB:
				return resources.getString(R.string.not_localize_cc_diners_club);
			default:
				throw new IllegalArgumentException("Unknown credit card type");
		}
	}

	public String formatCCExpirationDate(Date date) {
		if (date == null) {
			return "";
		}
		return DateFormatter.formatDateWithPattern(date, CC_EXPIRATION_DATE_PATTERN);
	}

	/**
	 * BOOKED and ALLOCATED share one label; any status not listed throws IllegalArgumentException.
	 */
	public String formatBookingStatus(BookingStatus status) {
		if (status == null) {
			return "";
		}
		switch (status) {
			case BOOKED:
				return resources.getString(R.string.status_booked);
			case ALLOCATED:
				return resources.getString(R.string.status_booked);
			case ON_ROUTE:
				return resources.getString(R.string.status_on_route_to_pickup);
			case ARRIVED:
				return resources.getString(R.string.status_arrived);
			case IN_PROGRESS:
				return resources.getString(R.string.status_in_progress);
			case COMPLETED:
				return resources.getString(R.string.status_completed);
			case CANCELLED:
				return resources.getString(R.string.status_cancelled);
			case COA:
				return resources.getString(R.string.status_coa);
			default:
				throw new IllegalArgumentException("unknown status");
		}
	}

    /**
     * Relative days are checked first, so recent dates read as a label plus time; other dates use
     * the flight or the plain date-time pattern, according to the flag.
     */
    public String formatDate(Date bookingDate, boolean is24hrFormat, boolean isFlightBooking) {
        if (DateUtilities.isToday(bookingDate)) {
            return makeTodayDate(R.string.today, formatTimeOnly(bookingDate, is24hrFormat));
        }

        if (DateUtilities.isTomorrow(bookingDate)) {
            return makeTodayDate(R.string.tomorrow, formatTimeOnly(bookingDate, is24hrFormat));
        }

        if (DateUtilities.isYesterday(bookingDate)) {
            return makeTodayDate(R.string.yesterday, formatTimeOnly(bookingDate, is24hrFormat));
        }

        return isFlightBooking ? formatFlightDates(bookingDate, is24hrFormat) : formatDateTime(bookingDate, is24hrFormat);
    }

	public String formatDate(Date bookingDate, boolean isFlightBooking) {

		return formatDate(bookingDate, is24hrFormat, isFlightBooking);
	}

    /**
     * Flight dates spell out weekday and full month name, unlike the short day-month form of
     * formatDateTime.
     */
    public String formatFlightDates(Date bookingDate, boolean is24hrFormat) {
        if (is24hrFormat) {
            return DateFormatter.formatDateWithPattern(bookingDate, FLIGHT_DATE_FORMAT_PATTERN_24);
        } else {
            return DateFormatter.formatDateWithPattern(bookingDate, FLIGHT_DATE_FORMAT_PATTERN_12);
        }
    }

    /**
     * getOffset is the device offset minus the configured offset at this instant. When it is
     * non-zero the date is moved back by that amount, so its device-zone wall clock shows
     * configured-zone time. Example: device at UTC+2 and configured at UTC+0 gives 2 hours, so
     * 12:00 device time shows as 10:00. The suffix is added only in that case, so it never appears
     * when the zones agree, even if requested.
     */
    public String formatDateWithTimeZone(Date bookingDate, boolean is24hrFormat, boolean showTimeZoneSuffix, boolean isFlightBooking) {
        if (bookingDate == null) {
            return "";
        }
        boolean showCorrectedTime = getOffset(bookingDate) != 0;
        if (showCorrectedTime) {
            bookingDate = getTimezoneCorrectedDate(bookingDate);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(formatDate(bookingDate, is24hrFormat, isFlightBooking));
            if (showTimeZoneSuffix) {
                stringBuilder.append(" ");
                stringBuilder.append(getTimeZoneSuffix());
            }
            return stringBuilder.toString();
        } else return formatDate(bookingDate, is24hrFormat, isFlightBooking);
    }

    @NonNull
    private Date getTimezoneCorrectedDate(Date bookingDate) {
        // Builds a new Date, so the caller's Date is not changed.
        bookingDate = new Date(bookingDate.getTime() - getOffset(bookingDate));
        return bookingDate;
    }

    private int getOffset(Date bookingDate) {
        // In milliseconds, using each zone's daylight-saving rules at that instant, so the same
        // two zones can give different offsets across the year.
        return TimeZone.getDefault().getOffset(bookingDate.getTime()) - Configuration.getInstance().getTimeZone().getOffset(bookingDate.getTime());
    }

    private String getTimeZoneSuffix() {
        // Takes the last segment of the configured zone ID, e.g. "Europe/London" gives "London".
        // Two city names are swapped for localized strings; any other segment is shown raw,
        // underscores included.
        String city = Configuration.getInstance().getTimeZone().getID().split("/")[Configuration.getInstance().getTimeZone().getID().split("/").length - 1];
        switch (city) {
            case "London":
                city = resources.getString(R.string.london);
                break;
            case "Madrid":
                city = resources.getString(R.string.madrid);
                break;
        }
        return resources.getString(R.string.time_format, city);
    }

    private String formatDateTime(Date bookingDate, boolean is24hrFormat) {
		if (is24hrFormat) {
			return DateFormatter.formatDateWithPattern(bookingDate, DATE_TIME_FORMAT_PATTERN_24);
		} else {
			return DateFormatter.formatDateWithPattern(bookingDate, DATE_TIME_FORMAT_PATTERN_12);
		}
	}

    /**
     * Same relative-day checks as formatDate but without a time; null gives "".
     */
    public String formatDateOnly(Date bookingDate) {
		if (bookingDate == null) {
			return "";
		}
		if (DateUtilities.isToday(bookingDate)) {
			return resources.getString(R.string.today);
		}

		if (DateUtilities.isTomorrow(bookingDate)) {
			return resources.getString(R.string.tomorrow);
		}

		if (DateUtilities.isYesterday(bookingDate)) {
			return resources.getString(R.string.yesterday);
		}
		return DateFormatter.formatDateWithPattern(bookingDate, DATE_ONLY_FORMAT_PATTERN);
	}

	public String formatTimeOnly(Date bookingDate) {
		return formatTimeOnly(bookingDate, is24hrFormat);
	}

	/**
	 * A null date gives the ASAP text instead of a time.
	 */
	private String formatTimeOnly(Date bookingDate, boolean is24hrFormat) {
		if (bookingDate == null) {
			return resources.getString(R.string.asap_ext);
		}

		if (is24hrFormat) {
			return DateFormatter.formatDateWithPattern(bookingDate, TIME_ONLY_24_PATTERN);
		}
		else {
			return DateFormatter.formatDateWithPattern(bookingDate, TIME_ONLY_12_PATTERN);
		}
	}

    public String getMessageWithPhone(int id) {
        String raw = getString(id);
        return getMessageWithPhone(raw);
    }

    /**
     * Fills four placeholders: only [phone_sales] gets the sales number, while the other three all
     * get the operations number, each with its whitespace made non-breaking.
     */
    public String getMessageWithPhone(String raw) {
        return raw.replace("[phone_sales]", makePhoneNonBreaking(getString(R.string.not_localize_phone_number_sales)))
                .replace("[phone_operations]", makePhoneNonBreaking(getString(R.string.not_localize_phone_number_operations)))
                .replace("%tel%", makePhoneNonBreaking(getString(R.string.not_localize_phone_number_operations)))
                .replace("[phone]", makePhoneNonBreaking(getString(R.string.not_localize_phone_number_operations)));
    }

    public String makePhoneNonBreaking(String input) {
        // The regex \s matches any whitespace, tabs and line breaks included, not only spaces.
        return input.replaceAll("\\s", NON_BREAKING_SPACE);
    }

    /**
     * Takes minutes and splits them into hours and remaining minutes: 135 gives the hours text for
     * 2 plus the minutes text for 15, 120 gives hours only, and 45 or 0 give minutes only. Null is
     * logged and shown as 0 minutes.
     */
    public String formatExtraTimeAfterLanding(Integer responseTime) {
        if (responseTime == null) {
            ApplicationLog.e(TAG, "Response time is unexpectedly null " + ApplicationLog.getStackTrace());
            return resources.getString(R.string.booking_collect_time_val, 0);
        }
        String result = "";
        int hours = responseTime / 60;
        if ((hours > 0)) {
            result = result + resources.getQuantityString(R.plurals.hours, hours, hours);
        }
        if (hours == 0 || responseTime % 60 > 0) {
            if (hours > 0) {
                result = result + " ";
            }
            result = result + resources.getString(R.string.booking_collect_time_val, (responseTime % 60));
        }
        return result;
    }

    /**
     * Airport transfers with a pickup window show that window, and those without show only the
     * day. Other bookings with no date fall back to formatBookingDate's ASAP texts. A date equal
     * to the stop's scheduled arrival is pushed forward by hold-off time plus flight delay, in
     * minutes. Results are always shown with the zone suffix when the zones differ.
     */
    public String formatBookingDateForUi(Booking booking) {
        if (booking.isAirportTransfer()) {
            if (booking.getPickupFrom() != null) {
                // Returns "" when the pickup window has no end.
                return formatDatePeriodWithTimeZone(booking.getPickupFrom(), booking.getPickupTo(), true);
            } else {
                return formatDateOnlyWithToday(booking.getBookingDate().getDate());
            }
        } else {
            Date correctedBookingDate;
            Date bookingDate = booking.getBookingDate().getDate();
            if (bookingDate == null) {
                return formatBookingDate(booking.getBookingDate());
            }
            Date scheduledArrival = booking.getAttachedStop() != null ? booking.getAttachedStop().getScheduledArrivalDate() : null;
            // equals on the non-null booking date is false when there is no scheduled arrival, so
            // the attached stop is dereferenced only when it exists.
            if (bookingDate.equals(scheduledArrival)) {
                correctedBookingDate = DateUtilities.getDateWithDelayInMinutes(bookingDate, booking.getHoldOffTime() + booking.getAttachedStop().getFlightDelay());
            } else {
                correctedBookingDate = bookingDate;
            }
            return formatDateWithTimeZone(correctedBookingDate, true);
        }
    }

    /**
     * Gives a relative-day label when one applies, otherwise the date-only pattern.
     */
    private String formatDateOnlyWithToday(Date date) {
        String today = getTodayString(date);
        if (today != null) {
            return today;
        } else return formatDateOnly(date);
    }

    public String formatDateWithTimeZone(Date date) {
        return formatDateWithTimeZone(date, false);
    }

    /**
     * The offset is measured at from and applied to both ends. The suffix needs both the flag and
     * differing zones.
     */
    public String formatDatePeriodWithTimeZone(Date from, Date to, boolean isFlightBooking) {
        if (from == null || to == null) {
            return "";
        }
        boolean showCorrectedTime = getOffset(from) != 0;
        if (showCorrectedTime) {
            from = getTimezoneCorrectedDate(from);
            to = getTimezoneCorrectedDate(to);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(formatDatePeriod(from, to));
            if (isFlightBooking) {
                stringBuilder.append(" ");
                stringBuilder.append(getTimeZoneSuffix());
            }
            return stringBuilder.toString();
        } else return formatDatePeriod(from, to);
    }

    /**
     * Produces "<label>, <from>-<to>" for relative days and "<date> <from>-<to>" otherwise; both
     * ends use the static clock style.
     */
    private String formatDatePeriod(Date from, Date to) {
        String today = getTodayString(from);
        if (today != null) {
            return today + ", " + formatTimePeriod(from, to);
        } else {
            return formatDateOnly(from) + " " + formatTimePeriod(from, to);

        }
    }

    @NonNull
    private String formatTimePeriod(Date from, Date to) {
        return formatTimeOnly(from) + "-" + formatTimeOnly(to);
    }

    /**
     * Returns null, not "", when no relative label applies, so callers can tell the two cases
     * apart.
     */
    private String getTodayString(Date date) {
        if (DateUtilities.isToday(date)) {
            return resources.getString(R.string.today);
        }

        if (DateUtilities.isTomorrow(date)) {
            return resources.getString(R.string.tomorrow);
        }

        if (DateUtilities.isYesterday(date)) {
            return resources.getString(R.string.yesterday);
        }
        return null;
    }

    public String formatDateWithTimeZone(Date date, boolean showTimeZoneSuffix) {
        return formatDateWithTimeZone(date, is24hrFormat, showTimeZoneSuffix, false);
    }

    public String formatDateWithTimeZone(Date date, boolean showTimeZoneSuffix, boolean isFlightBooking) {
        return formatDateWithTimeZone(date, is24hrFormat, showTimeZoneSuffix, isFlightBooking);
    }

    /**
     * Puts the terms resource and the given string into web_link_pattern; an empty terms resource
     * gives "" instead of a link.
     */
    @NonNull
    public static String getTermsAndConditionsLink(int stringId) {
        if (StringUtils.isNotEmpty(FormatUtilities.getString(R.string.terms_and_conditions))) {
            return FormatUtilities.getString(R.string.web_link_pattern, getString(R.string.terms_and_conditions), getString(stringId));
        } else {
            return "";
        }
    }

    @DrawableRes
    public int getCreditCardIcon(@Nullable CreditCardType creditCardType) {
        if (creditCardType == null) {
            return R.drawable.ic_credit_card;
        }
        switch (creditCardType) {
            case VISA_DELTA:
                return R.drawable.ic_visa;
            case MASTERCARD:
                return R.drawable.ic_mastercard;
            case AMEX:
                return R.drawable.ic_amex;
            default:
                return R.drawable.ic_credit_card;
        }
    }

    @DrawableRes
    public int getPaymentTypeIcon(@Nullable PaymentType type) {
        // Only CASH gets the cash icon; null and every other type get the card icon.
        return type == PaymentType.CASH ? R.drawable.ic_cash : R.drawable.ic_credit_card;
    }

    /**
     * Splits fractional hours with flooring: 1.5 gives the hours text for 1 then the minutes text
     * for 30, 0.25 gives minutes only (15), 2.0 gives hours only. Zero or negative values give the
     * plain as-directed text.
     */
    public String formatAsDirectedHours(double asDirectedHours) {
        if (asDirectedHours > 0) {
            StringBuilder hoursAndMinutes = new StringBuilder();
            int hours = (int) Math.floor(asDirectedHours);
            double minutesD = asDirectedHours - hours;
            if (minutesD != 0) {
                int minutes = (int) Math.floor(minutesD * 60);
                String minutesString = resources.getQuantityString(R.plurals.minutes, minutes, minutes);
                hoursAndMinutes.append(minutesString);
            }
            if (hours != 0) {
                String hoursString = resources.getQuantityString(R.plurals.hours, hours, hours);
                // Inserted at the front so hours come before minutes, which were appended first.
                hoursAndMinutes.insert(0, hoursString + " ");
            }
            return resources.getString(R.string.as_directed_for, hoursAndMinutes.toString());
        } else {
            return resources.getString(R.string.as_directed);
        }
    }

    /**
     * Numbers without an international prefix are read as belonging to the build locale's country;
     * the result is in international format. Null input or a parse failure gives null, and
     * failures are logged.
     */
    public String formatPhone(String phone) {
        if (phone == null) {
            return null;
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(phone, Configuration.getInstance().getBuildLocale().getCountry());
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            ApplicationLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public String getPriceSuffix(PriceVisibleType priceVisibleType) {
        // A null argument makes this enum switch throw NullPointerException; values other than the
        // two listed give "".
        switch (priceVisibleType) {
            case SHOW_NET_ONLY:
                return getString(R.string.excl_vat);
            case SHOW_TOTAL_ONLY:
                return getString(R.string.incl_vat);
            default:
        }
        return "";
    }
}
