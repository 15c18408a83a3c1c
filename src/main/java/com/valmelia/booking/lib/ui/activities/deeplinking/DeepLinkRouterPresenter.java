/*
 * Decides where an incoming link leads. onHandleUri branches on the Uri host. Each handler reads
 * the success flag and the query parameters, then issues exactly one view command through the view
 * state. The LoginManager is set by init and is read only on the register path.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

@InjectViewState public class DeepLinkRouterPresenter extends MvpPresenter<DeepLinkRouterView>{

    public final static String PARAMETER_ACCOUNT_NUMBER = "accountNumber";
    public static final String PARAMETER_LOGIN = "login";
    private static final String HOST_REGISTER = "register";
    public static final String PARAMETER_CONFIRMATION_CODE = "confirmationCode";
    private static final String PARAMETER_SUCCESS = "success";
    private static final String HOST_RESET_PASSWORD = "resetPassword";

    /**
     * Null until init is called; handleRegisterIntent dereferences it.
     */
    private LoginManager loginManager;

    public void init(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void onHandleUri(UriAdapter uri) {
        String host = uri.getHost();
        // Any host other than these two issues no view command and leaves the router screen as it
        // is.
        if (host.equals(HOST_REGISTER)) {
            handleRegisterIntent(uri);
        } else if (host.equals(HOST_RESET_PASSWORD)) {
            handleResetPasswordIntent(uri);
        }
    }

    public void handleResetPasswordIntent(UriAdapter uri) {
        String confirmationCode = uri.getQueryParameter(PARAMETER_CONFIRMATION_CODE);
        String login = uri.getQueryParameter(PARAMETER_LOGIN);
        String accountNumber = uri.getQueryParameter(PARAMETER_ACCOUNT_NUMBER);
        // BooleanUtils.toBoolean reads a missing or unrecognised value as false, so a link without
        // success takes the failure path. For example, success=true or success=yes opens the reset
        // screen, while success=false shows the expired message.
        boolean success = BooleanUtils.toBoolean(uri.getQueryParameter(PARAMETER_SUCCESS));
        if (success) {
            // defaultString turns each missing parameter into an empty string, so the reset screen
            // never receives null here, unlike on the register path.
            getViewState().openResetPasswordScreen(StringUtils.defaultString(confirmationCode), StringUtils.defaultString(accountNumber), StringUtils.defaultString(login));
        } else {
            // Error
            getViewState().showDeepLinkFail(FormatUtilities.getString(R.string.reset_password_link_expired));
        }
    }

    public void handleRegisterIntent(UriAdapter uri) {
        if (BooleanUtils.toBoolean(uri.getQueryParameter(PARAMETER_SUCCESS))) {
            String accountNumber = uri.getQueryParameter(PARAMETER_ACCOUNT_NUMBER);
            String email = uri.getQueryParameter(PARAMETER_LOGIN);
            // The password comes from LoginManager, not from the link.
            String password = loginManager.getBusinessRegistrationDataPassword();
            getViewState().openSuccessRegistrationScreen(accountNumber, email, password);
        } else {
            getViewState().showDeepLinkFail(FormatUtilities.getString(R.string.expired_link_message));
        }
    }
}
