/*
 * Runs the login screen as a pager of two AuthFragment pages, personal at index 0 and business at
 * index 1, with an optional tab strip to switch between them. Intent extras decide whether tabs
 * are shown, which page opens first, and which account number and e-mail prefill both pages. Text
 * typed on one page is copied into the other through onInputChanged, so switching tabs keeps the
 * entered values. A page reports a successful login here, and the activity then replaces the task
 * with the home screen. Modal errors appear as full-screen dialogs, and the back key closes an
 * open dialog before it leaves the screen.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AuthActivity extends BaseActivity implements ProgressMvpView, AuthFragment.OnInputChangedListener, AccessibleForAnonymous {

    /**
     * AuthTabsAdapter reads these keys when it builds the pages, and both pages get the same
     * values.
     */
    private static final String EXTRA_ACCOUNT_NUMBER = "account_number";
    private static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TABS = "tabs";
    public static final String EXTRA_IS_BUSINESS = "business";
    /**
     * showSolidWarning adds dialogs under this tag and onBackPressed finds them by it.
     */
    public static final String TAG_DIALOG = "dialog_";

    private EchoToolbar toolbar;
    private TabLayout tabLayout;
    private boolean tabs;
    private boolean business;
    private SwitchViewPager viewPager;
    private AuthTabsAdapter tabsAdapter;

    /**
     * Tabs are shown and the personal page opens first.
     */
    public static Intent intent(Context context) {
        return intent(context, true, false);
    }

    public static Intent intent(Context context, boolean showTabs, boolean business) {
        return new Intent(context, AuthActivity.class)
                .putExtra(EXTRA_TABS, showTabs)
                .putExtra(EXTRA_IS_BUSINESS, business);
    }

    public static Intent intent(Context context, boolean showTabs, boolean business, String accountNumber, String email) {
        return intent(context, showTabs, business)
                .putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_auth);

        // A missing extra defaults to true, so an intent built without these extras shows tabs and
        // opens on the business page.
        tabs = getIntent().getBooleanExtra(EXTRA_TABS, true);
        business = getIntent().getBooleanExtra(EXTRA_IS_BUSINESS, true);

        // The keyboard stays hidden when the screen opens; a page shows it only when asked to
        // focus its password field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        afterInit();
    }

    private void afterInit() {
        toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (SwitchViewPager) findViewById(R.id.pager);

        tabsAdapter = new AuthTabsAdapter(this);
        viewPager.setAdapter(tabsAdapter);
        if (tabs) {
            tabLayout.setupWithViewPager(viewPager);
            // Selecting a tab moves the pager and asks that page to focus its password field.
            // Leaving a tab hides the keyboard and drops focus, so neither stays on a field of the
            // page going off screen.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // setFocusInPasswordView only stores a flag that AuthFragment reads in
                    // onViewCreated, so it takes effect only when that page's view is created
                    // after this call.
                    viewPager.setCurrentItem(tab.getPosition());
                    ((AuthFragment) (tabsAdapter.getItem(tab.getPosition())))
                            .setFocusInPasswordView(true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Utilities.hideKeyboard(AuthActivity.this);
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Without tabs the pager can't be swiped and the tab strip is hidden, so the user
            // stays on the page chosen at the end of afterInit.
            viewPager.setPagingEnabled(false);
            tabLayout.setVisibility(View.GONE);
            tabLayout.setActivated(false);
        }

        setSupportActionBar(toolbar.getToolbar());
        // The action bar's own title is cleared so that only the EchoToolbar title shows.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.title_login_screen));

        // Index 1 is the business page in AuthTabsAdapter.
        if (business)
            viewPager.setCurrentItem(1);
    }

    @Override
    public void onInputChanged(int adapterPosition, String fieldName, Object value) {

        // Sends the changed field to every page except the one that reported it.
        // AuthFragment.changeInput skips equal values, which ends the echo when the receiving
        // page's watcher reports the same text back.
        for (int i = 0; i < tabsAdapter.getFragments().size(); i++) {
            if (adapterPosition != i) {
                ((AuthFragment)(tabsAdapter.getFragments().get(i)))
                        .changeInput(fieldName, value);
            }
        }
    }

    public void loginSuccess() {
        Intent intent = NavigationManager.getHomeIntent(this, false);
        // CLEAR_TASK together with NEW_TASK removes this screen and everything below it from the
        // task, so Back on the home screen does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    @Override
    public void showError(BookingException e) {
        // The keyboard is hidden while the dialog covers the screen and is shown again by the
        // dialog's result callback.
        Utilities.hideKeyboard(this);
        showSolidWarning(FullScreenDialogFragment.newInstance(DialogOptions.create().setException(e)
                        .setCallButtonVisible(true).setTitle(getString(R.string.title_login_screen)),
                result ->
                        Utilities.showKeyboard(AuthActivity.this)));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dialog and restores the keyboard instead of leaving the screen.
        FullScreenDialogFragment dialog = (FullScreenDialogFragment)
                getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        if (dialog != null) {
            dialog.closeDialog();
            Utilities.showKeyboard(this);
        } else {
            super.onBackPressed();
        }
    }

    public void showSolidWarning(Fragment fragment) {
        // The fragment is added over the whole content view and pushed on the back stack under its
        // class name.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, TAG_DIALOG)
                .addToBackStack(fragment.getClass().getName())
                .commit();

    }

    /**
     * Both pages are built in the constructor, so getItem and getFragments can reach them before
     * the pager has instantiated them. The constructor reads getIntent, so the activity's intent
     * must already be set when the adapter is created.
     */
    public class AuthTabsAdapter extends SimpleFragmentPagerAdapter<AuthFragment> {

        List<AuthFragment> fragments = new ArrayList<>();

        public AuthTabsAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity.getSupportFragmentManager());
            // The second argument is the page's position, which the page later sends as
            // adapterPosition to onInputChanged.
            fragments.add(AuthFragment.newInstance(AuthFragment.USER_PERSONAL, 0, getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER), getIntent().getStringExtra(EXTRA_EMAIL)));
            fragments.add(AuthFragment.newInstance(AuthFragment.USER_BUSINESS,1, getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER), getIntent().getStringExtra(EXTRA_EMAIL)));

        }

        @Override
        public AuthFragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaces the stored page with the instance the superclass returns, so that getItem
            // and getFragments refer to the fragment actually attached to the pager.
            AuthFragment fragment = (AuthFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public List<AuthFragment> getFragments() {
            return fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the business title.
            return position == 0
                    ? getString(R.string.auth_tab_title_personal)
                    : getString(R.string.auth_tab_title_business);
        }

        @Override
        public int getCount() {
            // Fixed at two, to match the two pages built in the constructor.
            return 2;
        }

    }

}
