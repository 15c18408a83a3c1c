/*
 * Pulls a code out of an SMS body, either with a given regex, returning its last capture group, or
 * with a template whose placeholders become capture groups. No match gives an empty string.
 */
package com.valmelia.booking.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsHelper {
    public static String getCodeFromRegex(String body, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(body);
        return matcher.find() ? matcher.group(matcher.groupCount()) : "";
    }

    public static String getCodeFromTemplate(String smsBody, String smsTemplate){
        return getCodeFromRegex(smsBody, getRegexFromTemplate(smsTemplate));
    }

    private static String getRegexFromTemplate(String template){
        return template.replace("<CompanyName>", "(.+)").replace("<Password>", "(\\S+)").replace("<VerificationCode>", "(\\S+)");
    }
}
