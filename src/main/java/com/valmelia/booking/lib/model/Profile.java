/*
 * Defines the three account profiles, each pairing a numeric code with a fixed set of key strings
 * and a property prefix that callers read through getters. A null key means that profile has no
 * such entry: ANONYMOUS has no logged-in, user id, account or default-mop keys, and PRIVATE has no
 * account number or account name keys. Only the code crosses a Parcel, and CREATOR turns it back
 * into a constant by looking the value up by the code field, so each code must stay distinct.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelia.booking.lib.utils.Utilities;

public enum Profile implements Parcelable {
    ANONYMOUS(1, ".an_name", ".an_phone", ".an_email", ".an_pswd", null, null, ".an", null, null, null),
    PRIVATE(2, ".pr_name", ".pr_phone", ".pr_email", ".pr_pswd", ".pr_logged_in", null, ".pr", null, ".pr_user_id", ".pr_default_mop"),
    BUSINESS(3, ".bs_name", ".bs_phone", ".bs_email", ".bs_pswd", ".bs_logged_in", ".bs_number", ".bs", ".bs_account_name", ".bs_user_id", ".bs_default_mop");

    private String phoneKey;
    private String nameKey;
    private String emailKey;
    private String passwordKey;
    private String loggedInKey;
    private String accountNumberKey;
    private String accountNameKey;
    private String propertyPrefix;
    private String userIdKey;
    private String defaultMopKey;
    private int code;

    /**
     * The argument order differs from the field order, because propertyPrefix sits between
     * accountNumberKey and accountNameKey, so a new constant must follow this signature and not
     * the field list.
     */
    Profile(int code, String nameKey, String phoneKey, String emailKey, String passwordKey,
            String loggedInKey, String accountNumberKey, String propertyPrefix, String accountNameKey,
            String userIdKey, String defaultMopKey) {
        this.code = code;
        this.phoneKey = phoneKey;
        this.nameKey = nameKey;
        this.emailKey = emailKey;
        this.passwordKey = passwordKey;
        this.loggedInKey = loggedInKey;
        this.accountNumberKey = accountNumberKey;
        this.propertyPrefix = propertyPrefix;
        this.accountNameKey = accountNameKey;
        this.userIdKey = userIdKey;
        this.defaultMopKey = defaultMopKey;
    }

    public String getPhoneKey() {
        return phoneKey;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getEmailKey() {
        return emailKey;
    }

    public String getPasswordKey() {
        return passwordKey;
    }

    public int code() {
        return code;
    }

    public boolean isPrivate() {
        return this.equals(PRIVATE);
    }

    public String getLoggedInKey() {
        return loggedInKey;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * PRIVATE and BUSINESS both log in by their own email key; for example, BUSINESS gives
     * ".bs_email". ANONYMOUS gets a literal key that no field holds.
     */
    public String getLoginKey() {
        if (this == BUSINESS)
            return getEmailKey();
        else if (this == PRIVATE)
            return getEmailKey();
        else
            return ".an_login";
    }

    public String getAccountNumberKey() {
        return accountNumberKey;
    }

    public String getAccountNameKey() {
        return accountNameKey;
    }

    public String getUserIdKey() {
        return userIdKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes just the code, for example 3 for BUSINESS, which createFromParcel reads back with
        // readInt.
        dest.writeInt(code());
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }

        @Override
        public Profile createFromParcel(Parcel in) {
            return Utilities.lookupEnumBy(Profile.class, "code", in.readInt());
        }
    };

    public String getDefaultMopKey() {
        return defaultMopKey;
    }
}
