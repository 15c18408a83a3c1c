/*
 * Declares the user, session and contact endpoints of the web service as a Retrofit interface.
 * Each method POSTs its argument as the body and wraps the reply in WsResponse. All methods except
 * one return a Call, which sends nothing until it is executed or enqueued; updatePushToken returns
 * an RxJava Single instead. Paths resolve relative to the Retrofit base URL and span the
 * everything, user, auth and contact prefixes.
 */
package com.valmelia.booking.lib.network.services;

import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.network.http.request.AccountValidationRequest;
import com.valmelia.booking.lib.network.http.request.ChangePasswordRequest;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.network.http.request.EmailValidationRequest;
import com.valmelia.booking.lib.network.http.request.EverythingRequest;
import com.valmelia.booking.lib.network.http.request.PhoneValidationRequest;
import com.valmelia.booking.lib.network.http.request.PrivateRegistrationRequest;
import com.valmelia.booking.lib.network.http.request.RegistrationRequest;
import com.valmelia.booking.lib.network.http.request.RemindPasswordRequest;
import com.valmelia.booking.lib.network.http.request.ResetPasswordRequest;
import com.valmelia.booking.lib.network.http.request.UpdatePushTokenRequest;
import com.valmelia.booking.lib.network.http.request.UserDetailsValidationRequest;
import com.valmelia.booking.lib.network.http.response.ShortAccountRecord;
import com.valmelia.booking.lib.network.http.response.UserRegistrationResponse;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface WsUser {

    @POST("everything/get")
    Call<WsResponse<Everything>> getEverything(@Body EverythingRequest r);

    /**
     * Takes no body parameter. The AuthenticationInfo it returns is the same type that
     * restoreSession sends to auth/login.
     */
    @POST("user/generate")
    Call<WsResponse<AuthenticationInfo>> generate();

    /**
     * The raw WsResponse leaves any payload untyped, as in most methods below.
     */
    @POST("auth/login")
    Call<WsResponse> restoreSession(@Body AuthenticationInfo r);

    @POST("contact/update")
    retrofit2.Call<WsResponse> updateContact(@Body Contact contact);

    @POST("user/prepareForRegistration")
    retrofit2.Call<WsResponse<UserRegistrationResponse>> register(@Body RegistrationRequest r);

    /**
     * remind and remindPasswordViaSms send the same RemindPasswordRequest body type to different
     * paths.
     */
    @POST("user/prepareForRemindPassword")
    retrofit2.Call<WsResponse> remind(@Body RemindPasswordRequest r);

    @POST("user/remindPasswordViaSms")
    retrofit2.Call<WsResponse> remindPasswordViaSms(@Body RemindPasswordRequest r);

    @POST("user/changePassword")
    retrofit2.Call<WsResponse> changePassword(@Body ChangePasswordRequest r);

    @POST("user/resetPassword")
    retrofit2.Call<WsResponse> resetPassword(@Body ResetPasswordRequest passwordRequest);

    @POST("user/prepareForPrivateUserRegistration")
    retrofit2.Call<WsResponse<UserRegistrationResponse>> prepareForPrivateUserRegistration(@Body PrivateRegistrationRequest r);

    @POST("user/confirmPrivateUserRegistration")
    retrofit2.Call<WsResponse> confirmRegistration(@Body ConfirmPersonalRegistrationRequest r);

    /**
     * Among the validation calls, only this one returns a typed payload, a ShortAccountRecord.
     */
    @POST("user/validateAccountForRegistration")
    retrofit2.Call<WsResponse<ShortAccountRecord>> validateAccount(@Body AccountValidationRequest request);

    @POST("user/validateEmailForRegistration")
    retrofit2.Call<WsResponse> validateEmail(@Body EmailValidationRequest request);

    @POST("user/validatePhoneForRegistration")
    retrofit2.Call<WsResponse> validatePhone(@Body PhoneValidationRequest request);

    @POST("user/validateUserData")
    retrofit2.Call<WsResponse> validateUserData(@Body UserDetailsValidationRequest request);

    /**
     * Returning Single requires an RxJava call adapter factory registered on the Retrofit
     * instance. The request is sent when the Single is subscribed, and each new subscription sends
     * it again.
     */
    @POST("user/updatePushToken")
    Single<WsResponse> updatePushToken(@Body UpdatePushTokenRequest request);
}
