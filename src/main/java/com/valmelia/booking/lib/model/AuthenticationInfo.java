/*
 * Login credentials serialized to JSON under appVersion, login, password and accountNumber,
 * alongside two fields marked CustomJsonRule: whether the server has accepted the login, and the
 * selected Profile. isCorrect checks that login and password are present, and
 * authenticatedOnServer records acceptance. writeToParcel and CREATOR write and read all six
 * fields in one fixed order.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

public class AuthenticationInfo implements Parcelable, EndpointDependentEntity {

    @SerializedName("appVersion")
    private String appVersion = Configuration.getInstance().getAppVersion();

    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    @SerializedName("accountNumber")
    private String accountNumber;

    @CustomJsonRule
    private boolean authenticatedOnServer;

    @CustomJsonRule
    private Profile profile;

    public AuthenticationInfo() {
    }

    public AuthenticationInfo(String login, String password, String accountNumber, Profile profile) {
        // Chains to the no-arg constructor; appVersion comes from its field initializer either
        // way.
        this();
        this.login = login;
        this.password = password;
        this.accountNumber = accountNumber;
        this.profile = profile;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public boolean isAuthenticatedOnServer() {
        return authenticatedOnServer;
    }

    /**
     * Only ever sets the flag to true; apart from CREATOR reading a parcel, nothing here clears
     * it.
     */
    public void authenticatedOnServer() {
        this.authenticatedOnServer = true;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public boolean isCorrect() {
        // False when StringUtilities.anyIsNullOrEmpty reports login or password; accountNumber
        // plays no part.
        return !StringUtilities.anyIsNullOrEmpty(login, password);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeString(accountNumber);
        dest.writeString(appVersion);
        // The flag travels as 1 or 0, and CREATOR treats only 1 as true.
        dest.writeInt(authenticatedOnServer ? 1 : 0);
        // Profile travels by its enum name, or null, and CREATOR looks it up again by name, so
        // renaming a constant leaves older parcels with no matching name.
        dest.writeString(profile == null ? null : profile.name());
    }

    public static final Parcelable.Creator<AuthenticationInfo> CREATOR = new Parcelable.Creator<AuthenticationInfo>() {
        @Override public AuthenticationInfo createFromParcel(final Parcel in) {
            // Fields are read in the order writeToParcel wrote them; the appVersion set by the
            // constructor is overwritten here.
            final AuthenticationInfo result = new AuthenticationInfo();
            result.login = in.readString();
            result.password = in.readString();
            result.accountNumber = in.readString();
            result.appVersion = in.readString();
            result.authenticatedOnServer = in.readInt() == 1;
            result.profile = Utilities.lookupEnumByName(Profile.class, in.readString());

            return result;
        }

        @Override public AuthenticationInfo[] newArray(final int size) {
            return new AuthenticationInfo[size];
        }
    };
}
