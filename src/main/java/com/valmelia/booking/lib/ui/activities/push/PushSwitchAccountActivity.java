/*
 * Shows a screen, reached through a pending intent, that lets the user go on with either the
 * personal or the business profile. onCreate binds the views, gives the injected LoginManager and
 * notificator to the presenter and forwards clicks on the two buttons to it. The presenter then
 * calls back through the PushSwitchAccountView methods. openNotificationScreen fires the pending
 * intent stored by intent(), and closeScreen leaves the screen.
 */
package com.valmelia.booking.lib.ui.activities.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class PushSwitchAccountActivity extends BaseActivity implements PushSwitchAccountView {

    private static final String TAG = PushSwitchAccountActivity.class.getSimpleName();
    private static final String EXTRA_INTENT = "intent";

    @InjectPresenter
    PushSwitchAccountPresenter pushSwitchAccountPresenter;
    @Inject
    LoginManager loginManager;
    @Inject
    SyncProcessor.SyncNotificator notificator;

    private View buttonPersonal;
    private View buttonBusiness;
    private TextView textLongMessage;
    private View progressView;

    /**
     * The pending intent is kept as a parcelable extra under EXTRA_INTENT so that
     * openNotificationScreen can send it after a profile switch.
     */
    public static Intent intent(Context context, PendingIntent pendingIntent) {
        return new Intent(context, PushSwitchAccountActivity.class).putExtra(EXTRA_INTENT, pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_push_switch_account);
        // Views must be found after setContentView and before the click subscriptions below, which
        // would otherwise subscribe to null fields.
        findViews();
        setupToolbar();
        // init must run before any click reaches the presenter, because handleButtonClick reads
        // the LoginManager that init stores; init also pushes the first long message.
        pushSwitchAccountPresenter.init(loginManager, notificator);
        RxView.clicks(buttonBusiness).compose(Transformers.applySingleClick()).subscribe(v -> pushSwitchAccountPresenter.onBusinessButtonClicked());
        RxView.clicks(buttonPersonal).compose(Transformers.applySingleClick()).subscribe(v -> pushSwitchAccountPresenter.onPersonalButtonClicked());
    }

    private void setupToolbar() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        toolbar.setTitle(R.string.company_name);
        setSupportActionBar(toolbar.getToolbar());
        // The up arrow is hidden, so leaving the screen goes through the buttons or back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void findViews() {
        buttonPersonal = findViewById(R.id.button_personal);
        buttonBusiness = findViewById(R.id.button_business);
        textLongMessage = (TextView) findViewById(R.id.text_long_message);
        progressView = findViewById(R.id.progress_view);
    }

    @Override
    public void showLongMessage(String message) {
        textLongMessage.setText(message);
    }

    @Override
    public void closeScreen() {
        onBackPressed();
    }

    @Override
    public void openNotificationScreen() {
        // Reads back the extra written by intent(); sending it opens whatever screen the caller
        // packed into it.
        PendingIntent pendingIntent = getIntent().getParcelableExtra(EXTRA_INTENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent is only logged, and the screen stays open.
            Log.d(TAG, "openNotificationScreen: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError(BookingException e) {

    }
}
