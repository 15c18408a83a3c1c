/*
 * Hosts the private-account password reset flow as a pager of fragment pages, where the Next
 * button triggers the current page's action, and also acts as the view for three presenters.
 * Depending on a booking property, the pager holds either a single reset page or a reset page
 * followed by a confirm page. The presenters call back into the view methods here to show progress
 * and errors and to move to the next page after a successful remind. They also drive the SMS
 * permission request and the receiver, whose incoming message bodies are passed to the confirm
 * presenter.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.SmsReceiver;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.InkPageIndicator;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class PrivatePasswordResetActivity extends BaseActivity implements RemindPasswordViaSmsView, PrivatePasswordConfirmView, PasswordResetView, AccessibleForAnonymous {

    /**
     * Key shared by intent(), which stores the email, and onCreate, which reads it back.
     */
    private static final String EXTRA_EMAIL = "com.magenta.booking.android.extra.email";

    /**
     * Request code that routes the permission answer to the RECEIVE_SMS branch of
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_RECEIVE_SMS = 0;

    @Inject
    WsClient wsClient;
    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    private String email;
    private PrivatePasswordResetAdapter adapter;
    private SwitchViewPager viewPager;
    private InkPageIndicator indicator;
    private Button buttonNext;
    private Button buttonLeft;
    private ViewGroup layoutWarning;
    private TextView textWarning;
    private View progressView;
    private ViewGroup rootContainer;
    private ViewGroup indicatorContainer;
    private SmsReceiver smsReceiver;
    /**
     * Held so remindSuccessful can drop the previous resend click handler before adding a new one.
     */
    private Subscription resendClicksSubscription;

    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    RemindPasswordViaSmsPresenter remindPasswordViaSmsPresenter;
    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    PrivatePasswordConfirmPresenter privatePasswordConfirmPresenter;
    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    PasswordResetPresenter passwordResetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        viewPager = (SwitchViewPager) findViewById(R.id.view_pager);
        indicator = (InkPageIndicator) findViewById(R.id.indicator_view_pager);
        buttonNext = (Button) findViewById(R.id.button_next);
        buttonLeft = (Button) findViewById(R.id.button_left);
        textWarning = (TextView) findViewById(R.id.information);
        layoutWarning = (ViewGroup) findViewById(R.id.information_container);
        progressView = findViewById(R.id.progress_view);
        rootContainer = (ViewGroup) findViewById(R.id.container);
        indicatorContainer = (ViewGroup) findViewById(R.id.indicator_container);

        buttonLeft.setText(R.string.resend);

        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        toolbar.setTitle(getString(R.string.reset_password));
        setSupportActionBar(toolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the presenter fields, so they must already be bound when this runs; both calls pass
        // the same WsClient.
        remindPasswordViaSmsPresenter.attach(privatePasswordConfirmPresenter).init(wsClient);
        passwordResetPresenter.init(wsClient);

        Bundle extras = getIntent().getExtras();

        // Without extras, email stays null and the pages are created with a null email.
        if (extras != null) {
            email = extras.getString(EXTRA_EMAIL);
            remindPasswordViaSmsPresenter.setEmail(email);
        }

        adapter = new PrivatePasswordResetAdapter(email, getSupportFragmentManager());
        // The page indicator shows only with more than one page: two pages make it visible, and a
        // single page hides the container.
        indicatorContainer.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, selecting position 1 shows the resend button and labels Next as
                // done. Position 0 hides resend with INVISIBLE, which keeps its space in the
                // layout.
                boolean isLastItem = position == adapter.getCount() - 1;
                buttonLeft.setVisibility(isLastItem ? View.VISIBLE : View.INVISIBLE);
                buttonNext.setText(isLastItem ? R.string.action_done : R.string.next);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Maps each selected position to its fragment from the adapter's list and tells the
        // confirm presenter when the confirm page is chosen.
        RxViewPager.pageSelections(viewPager)
                .map(position -> adapter.getItem(position))
                .subscribe(fragment -> {
                    if (fragment instanceof PrivatePasswordConfirmFragment) {
                        privatePasswordConfirmPresenter.onEmailFragmentSelected();
                    }
                });
        // With paging turned off, the code changes the page itself: switchToNextPage in
        // remindSuccessful and setCurrentItem in onBackPressed.
        viewPager.setPagingEnabled(false);
        indicator.setViewPager(viewPager);

        RxView.clicks(buttonNext)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> {
                    // The startUpdate, instantiateItem, finishUpdate sequence fetches the fragment
                    // the pager holds at the current position through the adapter's own lookup.
                    // That page must be a BaseRegistrationFragment, or the cast throws.
                    adapter.startUpdate(viewPager);
                    Object page = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    adapter.finishUpdate(viewPager);
                    ((BaseRegistrationFragment) page).makeAction();
                });
    }

    @Override
    public void onBackPressed() {
        // Back from the second page returns to the first. On the first page, the keyboard is
        // hidden before the default back handling runs.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            Utilities.hideKeyboard(this);
            super.onBackPressed();
        }
    }

    @Override
    public void showProgress() {
        // Disabling the whole root container blocks input while progress is shown; hideProgress
        // re-enables it.
        progressView.setVisibility(View.VISIBLE);
        Utilities.setViewGroupEnabled(rootContainer, false);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        Utilities.setViewGroupEnabled(rootContainer, true);
    }

    @Override
    public void showError(BookingException e) {
        // The exception is turned into a user message and the warning area is expanded;
        // remindSuccessful collapses it again.
        textWarning.setText(new ExceptionRenderer().getUiMessage(e));
        AnimationUtilities.expand(layoutWarning);
    }

    /**
     * The view methods with empty bodies only satisfy the three view interfaces and have no effect
     * on this screen.
     */
    @Override
    public void updateView(String email, String accountName, int userType) {
        //no-op
    }

    @Override
    public void remindSuccessful() {
        // Advancing the page also hides any earlier warning; the resend button is then wired to
        // the remind presenter.
        viewPager.switchToNextPage();
        AnimationUtilities.collapse(layoutWarning);
        // Dropping the old subscription keeps a single handler, so after two successful reminds
        // one resend click still calls onActionMade once.
        if (resendClicksSubscription != null) {
            resendClicksSubscription.unsubscribe();
        }
        resendClicksSubscription = RxView.clicks(buttonLeft)
                .compose(Transformers.applySingleClick())
                .subscribe(view -> remindPasswordViaSmsPresenter.onActionMade());
    }

    @Override
    public void showPasswordResetSuccess(int userType, String email) {
        startActivity(PasswordResetConfirmActivity.intent(this));
    }

    @Override
    public void openLoginScreen(boolean business, String accountNumber, String email) {
        //no op
    }

    @Override
    public void openPickupScreen() {
        //no op
    }

    @Override
    public void requestSmsPermission() {
        // The answer arrives in onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE_RECEIVE_SMS.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE_RECEIVE_SMS);
    }

    @Override
    public void registerSmsReceiver() {
        // A new receiver is created on each call and replaces the field; each received SMS body is
        // handed to the confirm presenter.
        smsReceiver = new SmsReceiver() {
            @Override
            public void onSmsReceived(String smsBody) {
                privatePasswordConfirmPresenter.onSmsReceived(smsBody);
            }
        };

        // Listens for the platform's incoming-SMS broadcast action.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public void unregisterSmsReceiver() {
        // The null check covers unregistering before any receiver was registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void setPassword(String password) {
    }

    @Override
    public void showKeyboard() {
        Utilities.showKeyboard(this);
    }

    @Override
    public void showEmail(String email) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_RECEIVE_SMS:
                // Only a granted permission is reported to the presenter, but the keyboard is
                // shown whether or not it was granted.
                if (Utilities.isPermissionGranted(grantResults)) {
                    privatePasswordConfirmPresenter.onSmsPermissionGranted();
                }
                Utilities.showKeyboard(this);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Callers start the screen with this so the email lands under EXTRA_EMAIL.
     */
    public static Intent intent(Context context, String email) {
        return new Intent(context, PrivatePasswordResetActivity.class)
                .putExtra(EXTRA_EMAIL, email);
    }

    public class PrivatePasswordResetAdapter extends SimpleFragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<>();

        /**
         * Reads bookingPropertiesProvider from the outer activity, which must be injected by the
         * time onCreate builds the adapter. The choice made here fixes the page count for the life
         * of the adapter.
         */
        public PrivatePasswordResetAdapter(String email, FragmentManager fm) {
            super(fm);

            if (bookingPropertiesProvider.isConfirmationLinkInPrivateResetEnabled()) {
                // Confirmation-link mode gives one page, created with an empty string as its
                // second argument and the personal user type.
                fragments.add(PasswordResetFragment.newInstance(email, "", AuthFragment.USER_PERSONAL));
            } else {
                // Otherwise there are two pages, reset then confirm, both given the same email.
                fragments.add(PrivatePasswordResetFragment.newInstance(email));
                fragments.add(PrivatePasswordConfirmFragment.newInstance(email));
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
