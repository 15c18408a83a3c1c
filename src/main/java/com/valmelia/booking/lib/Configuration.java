/*
 * Holds app-wide settings. The version string and flurryApiKey are read from the package manager
 * once, at construction. Every other setting is read on demand from the private "config"
 * SharedPreferences file, and each getter supplies its own default when the key is absent. One
 * shared object is held statically through setInstance and getInstance, and getInstance returns
 * null until setInstance has been called. The class also defines broadcast action and extra names,
 * plus the preference key names passed to getString and getBoolean.
 */
package com.valmelia.booking.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class Configuration {
    private static final String TAG = StringUtilities.tag(Configuration.class);

    /**
     * These action and extra names are plain constants; nothing in this class sends or reads them.
     */
    public static final String ACTION_DATA_UPDATED = "com.magenta.booking.android.action.data_updated";
    public static final String EXTRA_CONTACT_UPDATED = "com.magenta.booking.android.extra.contact_updated";
    public static final String EXTRA_ADDRESS_UPDATED = "com.magenta.booking.android.extra.address_updated";
    public static final String EXTRA_SERVICES_UPDATED = "com.magenta.booking.android.extra.services_updated";
    public static final String EXTRA_REFERENCE_UPDATED = "com.magenta.booking.android.extra.reference_updated";
    public static final String EXTRA_BOOKING_UPDATED = "com.magenta.booking.android.extra.bookings_updated";
    public static final String EXTRA_EXTRAS_UPDATED = "com.magenta.booking.android.extra.extras_updated";
    public static final String EXTRA_LOGOUT = "com.magenta.booking.android.extra.logout";
    public static final String EXTRA_SWITCH_ACCOUNT = "com.magenta.booking.android.extra.switch_account";

    /**
     * Each typed getter below reads one of these keys; keys without a getter, such as
     * PROPERTY_BUSINESS_ACCOUNT_CAN_CHOOSE_MOP, are read by passing the constant to getString or
     * getBoolean.
     */
    public static final String PROPERTY_BUILD_LOCALE = "build_locale";
    public static final String PROPERTY_ALLOW_CHANGE_LOCALE = "property_allow_change_locale";
    public static final String PROPERTY_ANALYTICS_ENABLED = "property_analytics_enabled";
    public static final String PROPERTY_CRASH_REPORTING_ENABLED = "property_crash_reporting_enabled";
    public static final String PROPERTY_MAP_PROVIDER = "property_map_provider";
    public static final String PROPERTY_COUNTRY = "country";
    public static final String PROPERTY_GOOGLE_API_ANDROID_KEY = "google_api_android_key";
    public static final String PROPERTY_GOOGLE_API_KEY = "google_api_key";
    public static final String PROPERTY_SERVER_LINK = "property_server_link";
    public static final String PROPERTY_PTV_LINK = "property_ptv_link";
    public static final String PROPERTY_VERSION = "property_version";
    public static final String PROPERTY_FIREBASE_REFERENCE = "firebase_reference";
    public static final String PROPERTY_TRUST_MANAGER = "property_trust_manager";
    public static final String PROPERTY_TIMEZONE = "property_timezone";
    public static final String PROPERTY_MAP_ENABLED = "property_map_enabled";
    public static final String PROPERTY_JUDO_SANDBOX = "property_judo_sandbox";
    public static final String PROPERTY_CREDIT_CARD_REQUIREMENT = "property_credit_card_required";
    public static final String PROPERTY_ALLOW_ANONYMOUS = "property_allow_anonymous";
    public static final String PROPERTY_REVERSE_GEOCODING_SOURCE = "property_reverse_geocoding_source";

    public static final String PROPERTY_BUSINESS_ACCOUNT_CAN_CHOOSE_MOP = "property_business_account_can_choose_mop";

    public static final String PROPERTY_CALL_US_FOR_PREBOOKED_SERVICE_NOT_AVAILABLE = "property_call_us_for_prebooked_service_not_available";

    public static final String PROPERTY_SUPPORT_MULTIPLE_CREDIT_CARD = "property_support_multiple_credit_card";

    public static final String PROPERTY_DEFAULT_TAB_ON_AUTH_SCREEN_BUSINESS = "property_default_tab_on_auth_screen_business";

    /**
     * Stays null until setInstance stores an object, so getInstance callers depend on that call
     * having run first.
     */
    private static Configuration instance;

    private String appVersion;
    private String flurryApiKey;
    SharedPreferences preferences;

    public Configuration(Context context)
    {
        initialize(context);
        // MODE_PRIVATE restricts the "config" file to this app; initialize does not use
        // preferences, so opening the file after it is fine.
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static Configuration getInstance()
    {
        return instance;
    }

    public String getString(String property, String defaultValue)
    {
        return preferences.getString(property, defaultValue);
    }

    public boolean getBoolean(String property, boolean defaultValue)
    {
        return preferences.getBoolean(property, defaultValue);
    }

    private void initialize(Context appContext)
    {
        // Get application's version name and Flurry key from the context
        try
        {
            // A versionName of "3.4" gives appVersion "android 3.4". If a lookup throws
            // NameNotFoundException, the error is logged and both fields stay null; a failure in
            // getPackageInfo also skips reading flurryApiKey.
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (pInfo != null)
            {
                appVersion = "android " + pInfo.versionName;
            }

            final ApplicationInfo metaApplicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // The GET_META_DATA flag in the lookup above is what fills metaData, from which the
            // "com.flurry.api_key" entry is read.
            flurryApiKey = metaApplicationInfo.metaData.getString("com.flurry.api_key");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApplicationLog.e(TAG, "configuration init failed", e);
        }
    }

    public static void setInstance(Configuration instance)
    {
        Configuration.instance = instance;
    }

    public TimeZone getTimeZone()
    {
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a mistyped
        // stored name gives GMT rather than an error.
        return TimeZone.getTimeZone(getTimezoneName());
    }

    public String getTimezoneName()
    {
        // "Europe/London" is used when no timezone is stored.
        return getString(PROPERTY_TIMEZONE, "Europe/London");
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public String getFlurryApiKey()
    {
        return flurryApiKey;
    }

    public String getPtvUrl()
    {
        // Both URL getters return the empty string, not null, when the key is unset.
        return getString(PROPERTY_PTV_LINK, "");
    }

    public String getWebServiceUrl()
    {
        return getString(PROPERTY_SERVER_LINK, "");
    }

    public boolean canGenerateAnonymous(){
        // Defaults differ per flag: anonymous generation, crash reporting and the sandbox flag
        // default to true, while the credit card requirement defaults to false.
        return getBoolean(PROPERTY_ALLOW_ANONYMOUS, true);
    }

    public boolean isCreditCardRequired(){
        return getBoolean(PROPERTY_CREDIT_CARD_REQUIREMENT, false);
    }

    public boolean isCrashReportingEnabled()
    {
        return getBoolean(PROPERTY_CRASH_REPORTING_ENABLED, true);
    }

    public boolean isJudoSandbox()
    {
        return getBoolean(PROPERTY_JUDO_SANDBOX, true);
    }


    public boolean useGoogleReverseGeoCoding()
    {
        // Only an exact, case-sensitive "google" returns true; the "not_google" default makes an
        // absent key return false.
        return "google".equals(getString(PROPERTY_REVERSE_GEOCODING_SOURCE, "not_google"));
    }

    public String getGoogleApiKey()
    {
        return getString(PROPERTY_GOOGLE_API_KEY, "");
    }

    public Locale getBuildLocale()
    {
        String buildLocale = getString(PROPERTY_BUILD_LOCALE, null);
        // isNotBlank rejects null, empty and whitespace-only values, and all of these fall back to
        // Locale.UK.
        if(StringUtils.isNotBlank(buildLocale))
        {
            // "en_GB" splits into language "en" and country "GB".
            String[] localeParts = buildLocale.split("_");
            return new Locale(localeParts[0], localeParts[1]);
        }
        else return Locale.UK;
    }

    public int getBookingPageStep()
    {
        // Fixed values that are not read from preferences: 5 for the step and 10 for the initial
        // size.
        return 5;
    }

    public int getInitialBookingPageSize()
    {
        return 10;
    }
}
