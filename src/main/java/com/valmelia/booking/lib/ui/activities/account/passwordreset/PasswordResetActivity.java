/*
 * Runs the business password reset as a two-page pager: first the account number is checked, then
 * the reset is requested. onCreate gives both presenters the injected WsClient, passes them the
 * email and account number from the launch Intent, and builds the adapter. The check presenter
 * reports back through onAccountNumberChecked, which stores the result in the reset presenter and
 * moves to the last page. A successful reset opens the confirmation screen. Swiping is off, so
 * pages change only through onAccountNumberChecked, Up and Back.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckView;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberFragment;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.InkPageIndicator;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetActivity extends BaseActivity implements PasswordResetView, AccountNumberCheckView, AccessibleForAnonymous {

    /**
     * Extra keys written by intent() and read back in onCreate.
     */
    private static final String EXTRA_ACCOUNT_NUMBER = "com.magenta.booking.android.extra.account_number";
    private static final String EXTRA_EMAIL = "com.magenta.booking.android.extra.email";



    /**
     * Assigned through the binder's bind method, so both fields must stay non-private.
     */
    @InjectPresenter(tag = "AccountNumberCheckPresenter", type = PresenterType.WEAK)
    AccountNumberCheckPresenter accountNumberCheckPresenter;

    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    PasswordResetPresenter passwordResetPresenter;

    @Inject
    WsClient wsClient;


    private View progressView;
    private ViewGroup rootContainer;

    private SwitchViewPager viewPager;
    private InkPageIndicator indicator;
    private PasswordResetAdapter adapter;

    private Button buttonNext;
    private View divider;

    private ViewGroup layoutWarning;
    private TextView textWarning;

    /**
     * Copied from the launch extras; they stay null when the Intent has no extras and are then
     * passed as null to the adapter pages.
     */
    private String accountNumber;
    private String email;


    public static Intent intent(Context context,  String email, String accountNumber) {
        return new Intent(context, PasswordResetActivity.class)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        viewPager = (SwitchViewPager) this.findViewById(R.id.view_pager);
        indicator = (InkPageIndicator) findViewById(R.id.indicator_view_pager);

        buttonNext = (Button) findViewById(R.id.button_next);
        divider = findViewById(R.id.divider);

        textWarning = (TextView) findViewById(R.id.information);
        layoutWarning = (ViewGroup) findViewById(R.id.information_container);

        progressView = findViewById(R.id.progress_view);
        rootContainer = (ViewGroup) findViewById(R.id.container);


        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.reset_password));
        setSupportActionBar(echoToolbar.getToolbar());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both presenters get the client here, before setData or any page action reaches them.
        passwordResetPresenter.init(wsClient);
        accountNumberCheckPresenter.init(wsClient, true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountNumber = extras.getString(EXTRA_ACCOUNT_NUMBER);
            email = extras.getString(EXTRA_EMAIL);

            // Business is the only user type this screen passes, both here and to the reset page.
            passwordResetPresenter.setData(email, accountNumber, AuthFragment.USER_BUSINESS);
        }

        // init the view pager with fragments for the enter details page
        adapter = new PasswordResetAdapter(this, email, accountNumber);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, getCount() - 1 is 1, so Next is hidden on the reset page and
                // shown on the account-number page; INVISIBLE keeps its layout space.
                buttonNext.setVisibility(position == adapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE) ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Swiping is off; only the setCurrentItem calls in this class move between pages.
        viewPager.setPagingEnabled(false);
        indicator.setViewPager(viewPager);

        // The adapter always adds two pages, so this is false and the divider, indicator and Next
        // stay visible.
        final boolean hideNavigation = viewPager.getAdapter().getCount() == 1;
        divider.setVisibility(hideNavigation ? View.GONE : View.VISIBLE);
        indicator.setVisibility(hideNavigation ? View.GONE : View.VISIBLE);
        buttonNext.setVisibility(hideNavigation ? View.INVISIBLE : View.VISIBLE);

        // Next acts on page 0 whatever page is current. The startUpdate, instantiateItem,
        // finishUpdate sequence obtains the page object for position 0, and the cast relies on the
        // adapter adding AccountNumberFragment first.
        buttonNext.setOnClickListener(v -> {
            adapter.startUpdate(viewPager);
            Object page = adapter.instantiateItem(viewPager, 0);
            adapter.finishUpdate(viewPager);
            ((AccountNumberFragment) page).makeAction();
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On page 1, Up steps back one page and consumes the event. On page 0 it hides the
        // keyboard, runs the Back logic, and still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            } else {
                Utilities.hideKeyboard(this);
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the reset page returns to the account-number page instead of leaving; from
        // page 0 the default Back runs.
        if (viewPager.getCurrentItem() == 1){
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onAccountNumberChecked(String accountNumber, String accountName) {
        passwordResetPresenter.setAccountName(accountName);
        passwordResetPresenter.setAccountNumber(accountNumber);
        viewPager.setCurrentItem(adapter.getCount() - 1);
        AnimationUtilities.collapse(layoutWarning);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        Utilities.setViewGroupEnabled(rootContainer, false);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        Utilities.setViewGroupEnabled(rootContainer, true);
    }

    /**
     * userType and email are ignored here. The confirm screen binds its presenter under the same
     * tag and sets its own text. This activity is not finished, so Back from the confirm screen
     * returns here.
     */
    @Override
    public void showPasswordResetSuccess(int userType, String email) {
        openConfirmActivity();
    }

    private void openConfirmActivity() {
        startActivity(PasswordResetConfirmActivity.intent(PasswordResetActivity.this));
    }

    @Override
    public void showError(BookingException e) {
        // The message text comes from ExceptionRenderer; the warning strip stays expanded until
        // onAccountNumberChecked collapses it.
        final ExceptionRenderer er = new ExceptionRenderer();
        textWarning.setText(er.getUiMessage(e));
        AnimationUtilities.expand(layoutWarning);
    }

    /**
     * The login, info, modal-error and updateView callbacks do nothing on this screen.
     */
    @Override
    public void openLoginScreen(boolean business, String accountNumber, String email) {

    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
    }

    @Override
    public void showModalError(BookingException exception, String title) {
    }

    @Override
    public void updateView(String email, String accountName, int userType) {
    }


    /**
     * Fixed two-page adapter: position 0 is the account-number check and position 1 the reset
     * form. Both pages are created once in the constructor and returned as they are by getItem.
     */
    public class PasswordResetAdapter extends SimpleFragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();


        public PasswordResetAdapter(FragmentActivity activity, String email, String accountNumber) {
            super(activity.getSupportFragmentManager());
            fragments.add(AccountNumberFragment.newInstance(accountNumber, true));
            fragments.add(PasswordResetFragment.newInstance(email, accountNumber, AuthFragment.USER_BUSINESS));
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
