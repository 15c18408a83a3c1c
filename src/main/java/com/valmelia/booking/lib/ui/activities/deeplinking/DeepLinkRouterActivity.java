/*
 * Entry screen for incoming links. onCreate wraps the intent's data Uri in a UriAdapter and hands
 * it to DeepLinkRouterPresenter, which calls back one of the three view methods. The two success
 * callbacks start the target screen and then finish this one. The failure callback shows a
 * full-screen message inside dialog_container; its callback finishes this screen and opens the
 * welcome screen.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.BusinessPasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;

public class DeepLinkRouterActivity extends BaseActivity implements DeepLinkRouterView, AccessibleForAnonymous {

    @InjectPresenter
    DeepLinkRouterPresenter presenter;

    public static final String TAG_DIALOG = "dialog_";

    @Inject
    LoginManager loginManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_deeplink_router);

        // Must run before onHandleUri, because a register link reads the password from this
        // LoginManager.
        presenter.init(loginManager);

        presenter.onHandleUri(new UriAdapter(getIntent().getData()));
    }

    @Override public void openSuccessRegistrationScreen(String accountNumber, String email, String password) {
        startActivity(AccountActivationActivity.intent(this, accountNumber, email, password));
        // Finishing takes the router off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    @Override public void showDeepLinkFail(String text) {
        // The container is made visible first, so the dialog placed into it can be seen.
        findViewById(R.id.dialog_container).setVisibility(View.VISIBLE);
        showSolidWarning(FullScreenDialogFragment.newInstance(DialogOptions.create().setMessage(text), dlg -> {
            finish();
            startActivity(WelcomeActivity.intent(DeepLinkRouterActivity.this));
        }));
    }

    private void showSolidWarning(Fragment dlg) {
        // Replaces whatever fragment sits in dialog_container and records the step on the back
        // stack under the dialog's class name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.dialog_container, dlg, TAG_DIALOG)
                .addToBackStack(dlg.getClass().getName())
                .commit();
    }

    @Override public void openResetPasswordScreen(String confirmationCode, String accountNumber, String login) {
        startActivity(BusinessPasswordResetActivity.intent(this, confirmationCode, accountNumber, login));
        finish();
    }
}
