/*
 * View for setting a new password, told of success or of a too-short or unchanged password.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface NewPasswordView extends ProgressMvpView {

    void onPasswordChanged();

    void showPasswordLengthError();

    void showPasswordTheSameError();
}
