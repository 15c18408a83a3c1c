/*
 * Answers configuration questions for the booking app from four sources: BookingProperty key/value
 * rows read through a lazily fetched DAO, the injected RemoteConfig, Android boolean resources,
 * and SharedPreferences for the per-profile default payment type. Most getters pass a key and a
 * fallback to getProperty, which returns the first stored row's value, or the fallback when no row
 * exists or the query fails. Typed wrappers then parse that string and fall back again on parse
 * errors. Writes go through setProperty, which updates the first row with the key or creates one
 * tied to the DAO's current account.
 */
package com.valmelia.booking.lib.services;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.BookerConnectSettingType;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.GratuitiesSettings;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.json.JsonSerializer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookingPropertiesProvider {
    private static final String TAG = StringUtilities.tag(BookingPropertiesProvider.class);

    public static final String ACCOUNT_CC_PREPAYMENT_ENABLED = "accountCCPrePaymentEnabled";
    public static final String INDIVIDUAL_CC_PREPAYMENT_ENABLED = "individualCCPrePaymentEnabled";

    private static final String TOKEN_3DS = "3DStoken";
    private static final String SECRET_3DS = "3DSsecret";
    private static final String JUDO_ID_3DS = "3DSjudoId";

    private static final String ENABLED_3DS = "enabled3DS";
    private static final String EXTRA_PERCENT_3DS = "applyInExtraPercent";

    public static final String DEFAULT_SERVICE = "defaultService";

    public static final String FLIGHT_CHECK_ENABLED = "flightCheckEnabled";

    public static final String DRIVER_RATING_ENABLED = "jobRatingEnabled";
    public static final String DRIVER_RATING_MANDATORY = "jobRatingQuestionsMandatory";

    private static final String SHOW_HOLD_OFF_TIME_PROPERTY = "showHoldOffTime";
    private static final String SHOW_MEET_WILL_CALL_PROPERTY = "showMeetWillCall";
    private static final String DISPLAY_ROUTE = "displayRoute";
    private static final String MAX_HOLD_OFF_TIME = "maxHoldOffTime";
    private static final String DEFAULT_HOLD_OFF_TIME = "defaultHoldOffTimeMinutes";
    private static final String DRIVER_CONNECT_PHONE = "driverConnectPhone";
    private static final String COMPANY_PHONE = "companyPhone";
    private static final String DRIVER_CONNECT_STATUS = "driverConnectStatus";
    private static final String PHONE_REGEXP_PROPERTY = "phoneRegexp";
    private static final String PHONE_ERROR_MESSAGE_PROPERTY = "phoneErrorMessage";
    private static final String GRATUITIES_SETTINGS = "gratuitiesSettings";
    public static final String SHOW_ADDITIONAL_CHARGE_WARNING = "showAdditionalChargeWarning";
    public static final String CHECK_POSTCODE_FOR_CREDIT_CARD = "checkPostcodeForCreditCard";
    public static final String CHECK_BILLING_ADDRESS_FOR_CREDIT_CARD = "checkBillingAddressForCreditCard";
    public static final String SET_ASAP_AS_DEFAULT = "setAsapAsDefault";
    public static final String ALLOW_DRIVER_PHOTO = "allowDriverPhotoOnBookingApp";
    public static final String IS_CREDIT_CARD_REQUIRED = "isCreditCardRequired";
    private static final String VEHICLE_INFO_INTERVAL = "vehicleInfoIntervalForPUInSec";
    private static final String AVAILABLE_PAYMENT_TYPES = "availableMops";
    private static final String DEFAULT_PAYMENT_TYPE_PROPERTY = "defaultMOP";
    private static final String PAYPAL_CLIENT_ID_PROPERTY = "payPalClientId";
    private static final String PASSPORT_ID_ENABLED = "passportIdEnabled";
    public static final String GOOGLE_PLACES_SEARCH_ON_FRONTEND_ENABLED = "googlePlacesSearchOnFrontEnd";

    /**
     * Fetched from dataBaseHelper on the first getDao call and reused afterwards; it is null until
     * then.
     */
    private MagentaBaseDao<BookingProperty, Long> propertiesDao;

    private BookingDataBaseHelper dataBaseHelper;
    private SharedPreferences sharedPreferences;
    private RemoteConfig remoteConfig;
    private Resources resources;

    private JsonSerializer jsonSerializer;

    @Inject
    public BookingPropertiesProvider(BookingDataBaseHelper dataBaseHelper, SharedPreferences sharedPreferences, RemoteConfig remoteConfig, Resources resources) {
        this.dataBaseHelper = dataBaseHelper;
        this.sharedPreferences = sharedPreferences;
        this.remoteConfig = remoteConfig;
        this.resources = resources;
        // Used only by setSerializableProperty, to store objects as JSON strings.
        this.jsonSerializer = new JsonSerializer();
    }

    public boolean isHoldOffEnabled() {
        return getBooleanProperty(SHOW_HOLD_OFF_TIME_PROPERTY, false);
    }

    public boolean isMeetWillCallEnabled() {
        return getBooleanProperty(SHOW_MEET_WILL_CALL_PROPERTY, false);
    }

    public boolean isDisplayRoute() {
        return getBooleanProperty(DISPLAY_ROUTE, false);
    }

    public boolean isDriverPhotoAllowed() {
        return getBooleanProperty(ALLOW_DRIVER_PHOTO, false);
    }

    /**
     * specifies if individual CC pre-payments are enabled for the user
     *
     * @return true if CC pre-payments are enabled, false - otherwise
     */
    public boolean isIndividualCCPrePaymentEnabled() {
        return getBooleanProperty(INDIVIDUAL_CC_PREPAYMENT_ENABLED, false);
    }

    /**
     * specifies if corporate CC pre-payments are enabled for the user
     *
     * @return true if corporate CC pre-payments are enabled, false - otherwise
     */
    public boolean isAccountCCPrePaymentEnabled() {
        return getBooleanProperty(ACCOUNT_CC_PREPAYMENT_ENABLED, false);
    }

    public boolean isDriverRatingEnabled() {
        return getBooleanProperty(DRIVER_RATING_ENABLED, false);
    }

    public boolean isCreditCardRequired() {
        return getBooleanProperty(IS_CREDIT_CARD_REQUIRED, false);
    }

    public boolean isDriverRatingMandatory() {
        return getBooleanProperty(DRIVER_RATING_MANDATORY, false);
    }

    public int getMaxHoldOffTime() {
        // Falls back to 180 when the key is missing or its value is not an integer.
        return getIntProperty(MAX_HOLD_OFF_TIME, 180);
    }

    public int getDefaultHoldOffTime() {
        return getIntProperty(DEFAULT_HOLD_OFF_TIME, 0);
    }

    public boolean isVerificationCodeEnabled() {
        // Registration and verification switches are delegated straight to RemoteConfig rather
        // than stored as properties.
        return remoteConfig.isVerificationCodeEnabled();
    }

    public boolean isConfirmationLinkInPrivateResetEnabled() {
        return remoteConfig.isConfirmationLinkInPrivateResetEnabled();
    }

    public boolean requestPhoneDuringRegistration() {
        return remoteConfig.requestPhoneDuringRegistration();
    }

    public boolean requestEmailDuringRegistration() {
        return remoteConfig.requestEmailDuringRegistration();
    }

    public boolean readCodeFromSmsDuringRegistration() {
        return remoteConfig.readCodeFromSmsDuringRegistration();
    }

    public String getDriverConnectPhone() {
        // Both phone getters use the same string resource as their fallback, so with neither key
        // stored they return the same value.
        return getProperty(DRIVER_CONNECT_PHONE, FormatUtilities.getString(R.string.not_localize_phone_number_operations));
    }

    public String getCompanyPhone() {
        return getProperty(COMPANY_PHONE, FormatUtilities.getString(R.string.not_localize_phone_number_operations));
    }

    public BookerConnectSettingType getDriverConnectStatus() {
        // The stored text goes to the enum's valueOf, so it must equal a constant name exactly, or
        // valueOf throws IllegalArgumentException. The fallback is the text from OPERATOR's
        // getName().
        return BookerConnectSettingType.valueOf(getProperty(DRIVER_CONNECT_STATUS, BookerConnectSettingType.OPERATOR.getName()));
    }

    public Double getCustomCarIconMinAngle() {
        return remoteConfig.getCustomCarIconMinAngle();
    }

    public long getFollowUserDuration() {
        // RemoteConfig supplies seconds and the result is milliseconds, so 30 becomes 30000.
        return TimeUnit.SECONDS.toMillis(remoteConfig.getFollowUserDuration().longValue());
    }

    public long getRequestCoordinatesMinDelay() {
        // Uses the same seconds-to-milliseconds conversion as getFollowUserDuration.
        return TimeUnit.SECONDS.toMillis(remoteConfig.getRequestCoordinatesMinDelay().longValue());
    }

    public int getResendCodeDelay() {
        return remoteConfig.getResendCodeDelay().intValue();
    }

    public Double getRequestCoordinatesMinDistance() {
        return remoteConfig.getRequestCoordinatesMinDistance();
    }

    public boolean isFlightCheckEnabled() {
        // Needs both the stored flag and the link_to_flight_enabled resource, so a build with that
        // resource off never reports flight checks as enabled.
        return getBooleanProperty(FLIGHT_CHECK_ENABLED, false) && isLinkToFlight();
    }

    public boolean isAdditionalChargeWarningShown() {
        return getBooleanProperty(SHOW_ADDITIONAL_CHARGE_WARNING, false);
    }

    public boolean isPostcodeForCCEnabled() {
        return getBooleanProperty(CHECK_POSTCODE_FOR_CREDIT_CARD, false);
    }

    public boolean isBillingAddressForCCEnabled() {
        return getBooleanProperty(CHECK_BILLING_ADDRESS_FOR_CREDIT_CARD, false);
    }

    public String getPhoneRegExp(String def) {
        // The caller supplies the fallback, which is used when no phoneRegexp row exists.
        return getProperty(PHONE_REGEXP_PROPERTY, def);
    }

    public String getInvalidPhoneMsg(String def) {
        return getProperty(PHONE_ERROR_MESSAGE_PROPERTY, def);
    }

    /**
     * setSerializableProperty ignores a null argument, so any settings already stored stay
     * unchanged. This class only writes this key.
     */
    public void setGratuitiesSettings(@Nullable GratuitiesSettings gratuitiesSettings) {
        setSerializableProperty(GRATUITIES_SETTINGS, gratuitiesSettings);
    }

    public long getVehicleInfoInterval() {
        // The default of 15 applies when the key is missing or not a whole number.
        return getLongProperty(VEHICLE_INFO_INTERVAL, 15);
    }

    public List<PaymentType> getAvailablePayments() {
        List<PaymentType> paymentTypes = new ArrayList<>();
        try {
            // An absent key gives an empty string. Splitting it yields one empty item whose parse
            // fails, so the result is an empty list.
            String paymentTypeStrings = getProperty(AVAILABLE_PAYMENT_TYPES, "");
            String[] items = paymentTypeStrings.replaceAll("[\\[\\]]", "").split(",");
            // Items are trimmed, so "[1, 3]" gives 1 and 3. The first item that fails to parse
            // ends the loop, and only the types before it are kept.
            for (String item : items) {
                PaymentType paymentType = lookupPaymentType(item.trim());
                // PAYPAL is kept only when a PayPal client id is stored. Codes for which lookup
                // returns null are skipped.
                if (paymentType != null && (paymentType != PaymentType.PAYPAL || !StringUtilities.isNullOrEmpty(getPaypalClientId()))) {
                    paymentTypes.add(paymentType);
                }
            }
        } catch (NumberFormatException e) {
            ApplicationLog.w(TAG, "Can't parse available payment types", e);
        }
        // Intersects the configured types with those PaymentProcessorFactory reports as available,
        // keeping the configured order. For example, configured codes 1 and 3 with only the type
        // for 3 supported leave just that one type.
        paymentTypes.retainAll(new PaymentProcessorFactory().getAvailablePaymentTypes());
        return paymentTypes;
    }

    public PaymentType getDefaultPaymentType(Profile profile) {
        // The preference key comes from the profile, so each profile keeps its own choice. The
        // value -1 is read when nothing is stored, and a null lookup result falls back to the
        // account-level default.
        PaymentType paymentType = PaymentType.lookup(sharedPreferences.getInt(profile.getDefaultMopKey(), -1));
        return paymentType != null ? paymentType : getCustomerAccountDefaultPaymentType();
    }

    public PriceVisibleType getPriceVisibleType() {
        // priceVisibilityMode is read as an int, with 0 as the fallback, before it is mapped to
        // PriceVisibleType.
        return PriceVisibleType.lookup(getIntProperty("priceVisibilityMode", 0));
    }

    public void setDefaultPaymentType(PaymentType paymentType, Profile profile) {
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences see the new value at once.
        sharedPreferences.edit()
                .putInt(profile.getDefaultMopKey(), paymentType.code()).apply();
    }

    @Nullable
    public PaymentType getCustomerAccountDefaultPaymentType() {
        PaymentType paymentType = null;
        try {
            // An absent key yields an empty string, whose parse throws. That exception is caught
            // and null is returned.
            paymentType = lookupPaymentType(getProperty(DEFAULT_PAYMENT_TYPE_PROPERTY, ""));
        } catch (NumberFormatException e) {
            ApplicationLog.d(TAG, "failed to lookup", e);
        }
        return paymentType;
    }

    public String getPaypalClientId() {
        return getProperty(PAYPAL_CLIENT_ID_PROPERTY, "");
    }

    public boolean isPassportRequired() {
        return getBooleanProperty(PASSPORT_ID_ENABLED, false);
    }

    private PaymentType lookupPaymentType(String paymentTypeString) {
        // Integer.parseInt throws NumberFormatException for blank or non-numeric text, and every
        // caller catches it.
        return PaymentType.lookup(Integer.parseInt(paymentTypeString));
    }

    private MagentaBaseDao<BookingProperty, Long> getDao() throws SQLException {
        if (propertiesDao == null) {
            propertiesDao = dataBaseHelper.getDao(BookingProperty.class);
        }
        return propertiesDao;
    }

    private int getIntProperty(String key, int defVal) {
        try {
            // null is passed as the fallback on purpose. A missing key makes
            // Integer.parseInt(null) throw NumberFormatException, which ends at defVal just like
            // unparsable text such as "abc".
            String property = getProperty(key, null);
            return Integer.parseInt(property);
        } catch (NumberFormatException e) {
        }
        return defVal;
    }

    private long getLongProperty(String key, int defVal) {
        try {
            // Follows the same pattern as getIntProperty; the int fallback is widened to long.
            String property = getProperty(key, null);
            return Long.parseLong(property);
        } catch (NumberFormatException e) {
        }
        return defVal;
    }

    public long getDefaultService() {
        // Returns -1 when no default service is stored.
        return getLongProperty(DEFAULT_SERVICE, -1);
    }

    private String getProperty(String propertyName, String def) {
        try {
            // If several rows share the key, only the first one returned is used.
            List<BookingProperty> properties = getDao().createSelectHelper().param("property_key", propertyName).query();

            if (!Utilities.isNullOrEmpty(properties)) {
                return properties.get(0).getValue();
            }
            return def;
        } catch (SQLException e) {
            // A database error is logged and then treated like a missing key.
            ApplicationLog.e(TAG, "sql error", e);
        }
        return def;
    }

    public boolean getBooleanProperty(String key, boolean defVal) {
        String prop = getProperty(key, Boolean.valueOf(defVal).toString());
        // Boolean.parseBoolean is true only for "true" in any letter case, so a stored "1" or
        // "yes" reads as false.
        return Boolean.parseBoolean(prop);
    }

    private void setProperty(String key, String value) {
        try {
            // Looks up an existing row by key, so repeated writes update that row instead of
            // adding duplicates.
            BookingProperty firstElement = Utilities.getFirst(getDao().createSelectHelper().param("property_key", key).query());

            if (firstElement == null) {
                firstElement = new BookingProperty();
                firstElement.setKey(key);
                // New rows are tied to the DAO's current account id.
                firstElement.setAccountId(getDao().getCurrentAccountId());
            }

            firstElement.setValue(value);
            getDao().createOrUpdate(firstElement);
        } catch (SQLException e) {
            // Write failures are only logged; callers get no signal that the value was not stored.
            ApplicationLog.w(TAG, e);
        }
    }

    private void setSerializableProperty(String key, Object o) {
        if (o != null) {
            setProperty(key, jsonSerializer.toJson(o));
        }
    }

    public boolean isGoogleSearchEnabled() {
        return getBooleanProperty(GOOGLE_PLACES_SEARCH_ON_FRONTEND_ENABLED, false);
    }

    public boolean isCallUsEnabled() {
        // Read from a compiled boolean resource, not the properties table, so the value is fixed
        // per build rather than per account.
        return resources.getBoolean(R.bool.callUsVisible);
    }

    public boolean is3dSecureEnabled() {
        return getBooleanProperty(ENABLED_3DS, false);
    }

    public String getJudoId() {
        // The three 3DS values each fall back to an empty string when absent.
        return getProperty(JUDO_ID_3DS, "");
    }

    public String getJudoSecret() {
        return getProperty(SECRET_3DS, "");
    }

    public String getJudoToken() {
        return getProperty(TOKEN_3DS, "");
    }

    public boolean isDriverSearchWorkflowEnabled() {
        // Like isCallUsEnabled, this getter and the three after it read build resources.
        return resources.getBoolean(R.bool.driver_search_enabled);
    }

    public boolean isPickupLaterEnabled() {
        return resources.getBoolean(R.bool.pickup_later_enabled);
    }

    public boolean isLinkToFlight() {
        return resources.getBoolean(R.bool.link_to_flight_enabled);
    }

    public boolean isShowCancelledBookings() {
        return resources.getBoolean(R.bool.show_cancelled_bookings);
    }
}
