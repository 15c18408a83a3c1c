/*
 * Works out which country a phone number belongs to, using country code lists read from JSON
 * assets. parse first tries libphonenumber with the SIM's country as the default region. It keeps
 * entries with the parsed calling code and picks the first one for which the number is valid. If
 * parsing fails, find instead narrows the list by matching the number's leading characters against
 * each entry's code. Where entries stay tied, the one marked default wins.
 */
package com.valmelia.booking.lib.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.PhoneWithCountryCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class CountryCodeHelper {
    private static final String TAG = StringUtilities.tag(CountryCodeHelper.class);

    /**
     * Read once in the constructor; parse upper-cases it and passes it to libphonenumber as the
     * default region.
     */
    private final String simCountryIso;

    private Context context;
    private AssetsReader assetsReader;

    @Inject
    public CountryCodeHelper(Context context, AssetsReader assetsReader) {
        this.context = context;
        this.assetsReader = assetsReader;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso = telMgr.getSimCountryIso();
    }

    @Nullable
    public CountryCode find(@NonNull String phone) {
        List<CountryCode> countryCodes = getCountryCodes();
        return find(phone, countryCodes);
    }

    /**
     * Characters are compared from index 1 onward, so a code's first character, the plus, is never
     * compared. Example with +1 and +1242 against +12025550100: the first pass matches '1' for
     * both. The second pass sees '2', which only +1242 has at that index, but the number does not
     * start with +1242. filter therefore returns the exhausted +1, and the loop stops with it.
     */
    @Nullable
    private static CountryCode find(@NonNull String phone, @NonNull List<CountryCode> countryCodes) {
        phone = phone.replaceAll(" ", "");
        List<CountryCode> filtered = new ArrayList<>(countryCodes);
        // Together with i < 7, this limits the comparison to indices 1 through 7 of the number.
        int i = 0;
        // filter() reads the character at i + 1, so stop when the phone runs out
        while (filtered.size() > 1 && i < 7 && i + 1 < phone.length()) {
            filtered = filter(filtered, phone, i);
            i++;
        }

        if (filtered.isEmpty()) {
            return null;
        }

        if (filtered.size() == 1) {
            return filtered.get(0);
        }

        // Several entries still tie, for example entries sharing one calling code; the one flagged
        // default is returned, or null if none is flagged.
        return getDefaultCode(filtered);
    }

    private static CountryCode getDefaultCode(List<CountryCode> filter) {
        for (CountryCode code : filter) {
            if (code.isDefault()) {
                return code;
            }
        }
        return null;
    }

    /**
     * Keeps entries whose code has the number's character at index start + 1, and sets aside
     * entries whose code is too short to compare there. A single match survives only if the whole
     * number begins with its code; otherwise the short entries replace it. With zero or several
     * matches, the short entries are added back so they stay candidates.
     */
    private static List<CountryCode> filter(List<CountryCode> filtered, String phone, int start) {
        start++;
        List<CountryCode> result = new ArrayList<>();
        List<CountryCode> withUnderLength = new ArrayList<>();
        char ch = phone.charAt(start);
        for (CountryCode code : filtered) {
            String nonSpaced = code.getPhoneCodeNonSpaced();
            if (nonSpaced.length() > start) {
                if (ch == nonSpaced.charAt(start)) {
                    result.add(code);
                }
            } else {
                withUnderLength.add(code);
            }
        }

        if (result.size() == 1) {
            if (!phone.startsWith(result.get(0).getPhoneCodeNonSpaced())) {
                result = withUnderLength;
            }
        } else {
            result.addAll(withUnderLength);
        }
        return result;
    }

    @NonNull
    public CountryCode getDefault() {
        return getDefault(getCountryCodes(), context.getResources().getConfiguration().locale.getCountry());
    }

    public List<CountryCode> getCountryCodes() {
        boolean useSpanish = context.getResources().getConfiguration().locale.getLanguage().equals("es");
        String fileName = useSpanish ? "country_codes_es.json" : "country_codes.json";
        return assetsReader.read(fileName, CountryCode[].class);
    }

    @NonNull
    private CountryCode getDefault(List<CountryCode> countryCodes, String systemCountryCode) {
        for (CountryCode countryCode : countryCodes) {
            if (countryCode.getLowerCaseCode().equals(systemCountryCode.toLowerCase())) {
                return countryCode;
            }
        }
        // No entry matches the locale's country, so a United Kingdom entry is built here instead
        // of being taken from the list.
        return new CountryCode("United Kingdom", "+44", "GB");
    }

    public int getFlagImageResource(CountryCode countryCode) {
        // Looks up a drawable named country_flag_ plus the lower-case code; getIdentifier returns
        // 0 when no such drawable exists.
        return context.getResources().getIdentifier("country_flag_" + countryCode.getLowerCaseCode(), "drawable", context.getPackageName());
    }

    private PhoneWithCountryCode parseFallback(String phone) {
        CountryCode countryCode = find(phone);
        // Only the first occurrence of the code is removed, as a literal string. With no match,
        // the number is kept whole and the country is null.
        String localPhone = countryCode != null ? phone.replaceFirst(Pattern.quote(countryCode.getPhoneCodeNonSpaced()), "") : phone;
        return new PhoneWithCountryCode(localPhone, countryCode);
    }

    public PhoneWithCountryCode parse(String phone) {
        PhoneNumber parsed;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            String country = StringUtils.upperCase(simCountryIso);
            parsed = phoneNumberUtil.parse(phone, country);
        } catch (NumberParseException e) {
            ApplicationLog.e(TAG, e.getMessage(), e);
            return parseFallback(phone);
        }
        String localPhone = String.valueOf(parsed.getNationalNumber());
        List<CountryCode> countryCodes = getCountryCodes();
        CountryCode countryCode = getCountryCodeFromPhoneNumber(parsed, countryCodes);
        return new PhoneWithCountryCode(localPhone, countryCode);
    }

    public CountryCode getCountryCodeFromPhoneNumber(PhoneNumber parsed, List<CountryCode> countryCodes) {
        List<CountryCode> suggestedCountries = filterByPossibleCountryCode(parsed, countryCodes);
        for (CountryCode suggestedCountryCode : suggestedCountries) {
            // Calling codes can be shared, such as +1, so the first region in list order for which
            // the number is valid decides among them.
            if (PhoneNumberUtil.getInstance().isValidNumberForRegion(parsed, suggestedCountryCode.getCode())) {
                return suggestedCountryCode;
            }
        }
        return getDefaultCode(suggestedCountries);
    }

    @NonNull
    private List<CountryCode> filterByPossibleCountryCode(PhoneNumber parsed, List<CountryCode> countryCodes) {
        List<CountryCode> suggestedCountryCodes = new ArrayList<>();
        for (CountryCode countryCode : countryCodes) {
            if (countryCode.getPhoneCodeNonSpaced().substring(1).equals(String.valueOf(parsed.getCountryCode()))) {
                suggestedCountryCodes.add(countryCode);
            }
        }
        return suggestedCountryCodes;
    }

}
