/*
 * Gathers many server requests into one body: paged queries for bookings, reference types and
 * three kinds of addresses, plus flags asking for services, profile, booking settings, mops, job
 * rating questions and extras. The constructor is private, so instances come only from Builder,
 * which fills one EverythingRequest in place and returns that same object from build(). A query
 * slot left unset stays null and a flag never set stays false. Attaching auth info also decides
 * forceLogin.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.AuthenticationInfo;

public class EverythingRequest extends EndpointDependentRequest implements RequestWithAuthInfo{

    /**
     * Page size for createRequest, giving each default WsRequest a count of 100 starting at index
     * 0.
     */
    private static final int ENTITIES_FROM_SERVER_BY_DEFAULT = 100;

    private EverythingRequest(){}

    @SerializedName("forceLogin")
    private boolean forceLogin;
    @SerializedName("authRequest")
    private AuthenticationInfo authInfo;

    @SerializedName("bookingRequest")
    private WsRequest bookingRequest;
    @SerializedName("referenceTypeRequest")
    private WsRequest referenceTypeRequest;
    @SerializedName("addressRequest")
    private WsRequest addressRequest;
    @SerializedName("specialAddressesRequest")
    private WsRequest specialAddressRequest;
    @SerializedName("accountAddressesRequest")
    private WsRequest accountAddressRequest;

    @SerializedName("needAccountServices")
    private boolean requestAccountServices;
    @SerializedName("needContactServices")
    private boolean requestContactServices;
    @SerializedName("needCurrentUserInfo")
    private boolean requestProfile;
    @SerializedName("needBookingSettings")
    private boolean requestBookingSettings;
    @SerializedName("needAccountMops")
    private boolean needAccountMops;
    @SerializedName("needJobRatingQuestions")
    private boolean needJobRatingQuestions;
    @SerializedName("needExtras")
    private boolean needExtras;

    public AuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * True only after requestReferenceTypes has attached a query.
     */
    public boolean isReferenceTypeRequested() {
        return referenceTypeRequest != null;
    }

    @Override
    public void setAuthInfo(AuthenticationInfo authInfo) {
        this.authInfo = authInfo;
        // forceLogin follows authInfo: non-null credentials set it true, and null clears both, so
        // a forced login is never requested without auth info.
        forceLogin = authInfo != null;
    }

    public static class Builder {

        /**
         * The single instance that all setters mutate; build() hands it out without copying, so
         * later builder calls still change the returned request.
         */
        private EverythingRequest request;

        public Builder() {
            request = new EverythingRequest();
        }

        /**
         * Default paging is start 0, count 100, sorted by id descending, whereas WsRequest's own
         * field defaults sort ascending.
         */
        public static WsRequest createRequest() {
            return new WsRequest(0,ENTITIES_FROM_SERVER_BY_DEFAULT,"id","desc");
        }

        public Builder authenticationInfo(AuthenticationInfo authInfo) {
            request.setAuthInfo(authInfo);
            return this;
        }

        public Builder requestBookings(WsRequest bookingRequest) {
            request.bookingRequest = bookingRequest;
            return this;
        }

        public Builder requestAddresses (WsRequest addressRequest) {
            request.addressRequest = addressRequest;
            return this;
        }

        public Builder requestSpecialAddresses(WsRequest specialAddressRequest) {
            request.specialAddressRequest = specialAddressRequest;
            return this;
        }

        public Builder requestAccountAddresses(WsRequest accountAddressRequest) {
            request.accountAddressRequest = accountAddressRequest;
            return this;
        }

        /**
         * Sets the account and contact service flags together; the builder offers no way to ask
         * for only one of them.
         */
        public Builder requestServices() {
            request.requestAccountServices = true;
            request.requestContactServices = true;
            return this;
        }

        public Builder requestProfile() {
            request.requestProfile = true;
            return this;
        }

        public Builder requestBookingSettings() {
            request.requestBookingSettings = true;
            return this;
        }

        public Builder requestMops() {
            request.needAccountMops = true;
            return this;
        }

        public Builder requestJobRatingQuestions() {
            request.needJobRatingQuestions = true;
            return this;
        }

        /**
         * referenceRequest must be non-null, since includeReferences=false is added to it at once;
         * the caller's own object gains that parameter.
         */
        public Builder requestReferenceTypes(WsRequest referenceRequest) {
            request.referenceTypeRequest = referenceRequest;
            request.referenceTypeRequest.addAdditionalParam("includeReferences", "false");
            return this;
        }

        public Builder requestExtras() {
            request.needExtras = true;
            return this;
        }

        public EverythingRequest build() {
            return request;
        }
    }
}
