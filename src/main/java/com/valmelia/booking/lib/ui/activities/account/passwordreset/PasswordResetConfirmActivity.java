/*
 * Confirms that a reset link was sent and offers to send it again or to go back to login. It
 * shares the presenter tagged PasswordResetPresenter with the reset screen. onCreate tells the
 * presenter the view exists and routes both buttons to it. The view methods updateView,
 * showPasswordResetSuccess and openLoginScreen are how results come back to this screen.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.StateButton;

public class PasswordResetConfirmActivity extends BaseActivity implements PasswordResetView, AccessibleForAnonymous {

	private final static String TAG = "PasswordResetConfirmAct";
	private StateButton buttonSendAgain;
	private Button buttonOk;

	private TextView textWeSendLink;

	@InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
	PasswordResetPresenter passwordResetPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_confirm_password_reset);

		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonSendAgain = (StateButton) findViewById(R.id.button_send_again);
		textWeSendLink = (TextView) findViewById(R.id.text_we_sent_email);

		EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
		echoToolbar.setTitle(getString(R.string.reset_password));
		setSupportActionBar(echoToolbar.getToolbar());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Runs after the views are found, since view callbacks such as updateView write to
		// textWeSendLink.
		passwordResetPresenter.onViewCreated();

		buttonSendAgain.setOnClickListener(v -> passwordResetPresenter.onSendAgainClicked());
		buttonOk.setOnClickListener(v -> passwordResetPresenter.onOkClicked());
	}

	/**
	 * The progress and error callbacks do nothing on this screen.
	 */
	@Override
	public void showProgress() {
	}

	@Override
	public void hideProgress() {
	}

	@Override
	public void showError(BookingException e) {
	}

	@Override
	public void openLoginScreen(boolean business, String accountNumber, String email) {
		// finish closes this screen. FLAG_ACTIVITY_CLEAR_TOP also closes anything above an
		// existing AuthActivity in the task, such as the reset screen that stayed open beneath.
		finish();
		startActivity(AuthActivity.intent(this, true, business, accountNumber, email).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void updateView(String email, String accountName, int userType) {
		textWeSendLink.setText(getString(R.string.we_sent_email_with_recovery_link_to, email));
	}

	@Override
	public void onBackPressed() {
		// super runs first, so the presenter is told only after this screen has begun finishing
		// and PasswordResetActivity is on top again.
		super.onBackPressed();

		passwordResetPresenter.onBackPressed();
	}

	@Override
	public void showPasswordResetSuccess(
            int userType,
            String email
    ) {
		// email is the address shown to the user, in the same text as updateView's email.
		textWeSendLink.setText(getString(R.string.we_sent_email_with_recovery_link_to, email));
	}

    /**
     * Takes no extras; everything shown comes from the presenter.
     */
    public static Intent intent(Context context) {
		return new Intent(context, PasswordResetConfirmActivity.class);
	}

}
