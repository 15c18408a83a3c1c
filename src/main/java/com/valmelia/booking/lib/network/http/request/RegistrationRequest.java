/*
 * Holds the sign-up fields sent for a new user: name, email, phone, account number, password with
 * its confirmation, an anonymous login and a credit card. It can be filled field by field through
 * the empty constructor or copied from UserDetails plus a password.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.UserDetails;

public class RegistrationRequest extends EndpointDependentRequest {

    @SerializedName ("fullname")
    public String fullname;
    @SerializedName ("email")
    public String email;
    @SerializedName ("phone")
    public String phone;
    @SerializedName("accountNumber")
    public String accountNumber;
    @SerializedName("password")
    public String password;
    @SerializedName("confirmPassword")
    public String confirmPassword;
    @SerializedName("anonymousUserLogin")
    public String anonymousUserLogin;
    @SerializedName("creditCard")
    public CreditCard creditCard;

    /**
     * Starts true in every instance, whichever constructor is used, and nothing in this class
     * changes it.
     */
    private boolean supportAndroidSmsRetrieverApi = true;

    public RegistrationRequest() {
    }

    /**
     * Reads the account number through getAuthenticationInfo(), which must not return null. The
     * one password fills both password fields, so they match on construction, while
     * anonymousUserLogin and creditCard stay null.
     */
    public RegistrationRequest(UserDetails userDetails, String password) {
        this.fullname = userDetails.getName();
        this.email = userDetails.getEmail();
        this.phone = userDetails.getPhone();
        this.accountNumber = userDetails.getAuthenticationInfo().getAccountNumber();
        this.password = password;
        this.confirmPassword = password;
    }

}
