/*
 * Lists the calls the profile editor presenter makes on its screen: filling and locking profile
 * fields, choosing a country code, error flags and messages, the save result and phone focus;
 * progress and error display come from ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface ProfileEditorView extends ProgressMvpView {

    void showProfileAccountName(String accountName);

    void setProfileAccountNameEnabled(boolean enabled);

    void setProfileAccountNameVisible(boolean visible);

    void showProfileMail(String email);

    void setProfileMailEnabled(boolean enabled);

    void showProfileName(String name);

    void showProfileCountryCode(CountryCode countryCode);

    /**
     * Receives null from the presenter after a country change.
     */
    void showProfilePhone(String phone);

    void showCountryCodeSelector(CountryCode countryCode);

    void showNewPasswordEditor();

    void showErrorMessage(String message);

    void showNameError(boolean error);

    void showPhoneError(boolean error);

    void profileUpdated();

    void hideError();

    void setPhoneFocused();
}
