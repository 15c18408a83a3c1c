/*
 * Base screen for pages with a navigation drawer. A subclass supplies the layout, and onCreate
 * builds a MaterialDrawer with four navigation items, a header of user details and a sticky footer
 * whose clicks go to DrawerPresenter. UserDetailsPresenter and DrawerPresenter share the injected
 * LoginManager and receive it before they load anything. They call back the show methods to fill
 * the header, rebuild the footer and open account screens. Updates from the base class and
 * activity results feed back into the presenters, either reloading the details or reporting which
 * account type was picked.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.about.AboutActivity;
import com.valmelia.booking.lib.ui.activities.account.AddAccountActivity;
import com.valmelia.booking.lib.ui.activities.account.accounttype.SelectAccountTypeActivity;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.base.FullScreenBaseActivity;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoPrimaryDrawerItem;
import com.valmelia.booking.lib.ui.view.EchoSecondaryDrawerItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

/**
 * onReceiveUpdate switches on these same two action strings, so an action added here needs its own
 * case there before it does anything.
 */
@BReceiver({"com.magenta.booking.android.extra.switch_account", "com.magenta.booking.android.extra.logout"})
public abstract class DrawerActivity extends FullScreenBaseActivity implements DrawerView, UserDetailsView {

    // Created in buildDrawer during onCreate; every method that touches the drawer or its header
    // assumes it is already built.
    protected Drawer drawer;
    // Header text fields, found in findViews once the drawer and its header exist; the show
    // methods write into them.
    private TextView textFirstName;
    private TextView textLastName;
    private TextView textPhone;
    private TextView textEmail;
    private TextView textAccount;
    // Replaced on every showFooter call.
    private SecondaryDrawerItem stickyFooter;

    // Created and assigned through DrawerActivity$$PresentersBinder; both are used from initUI
    // onward.
    @InjectPresenter UserDetailsPresenter userDetailsPresenter;
    @InjectPresenter DrawerPresenter drawerPresenter;

    // Handed to DrawerPresenter in initUI, together with the LoginManager.
    @Inject SyncProcessor.SyncNotificator notificator;

    // Shared with both presenters through their init calls.
    @Inject LoginManager loginManager;

    // Request codes that tell the two results apart in onActivityResult.
    private static final int REQUEST_CODE_ACCOUNT_TYPE = 0;
    private static final int REQUEST_CODE_PROFILE = 100;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initUI, which looks up the echo_toolbar view in it.
        setContentView(getLayoutRes());
        initUI(savedInstanceState);
    }

    // The returned layout must contain an EchoToolbar with the id echo_toolbar, because initUI
    // casts that view without a check.
    protected abstract int getLayoutRes();

    // The order of steps matters. The presenters get their managers before updateInfo asks them to
    // load. The drawer is built before findViews reads its header and before handleToolbar uses
    // its toggle. The header views are found before any show method can write into them.
    private void initUI(Bundle savedInstanceState) {
        Toolbar toolbar = ((EchoToolbar) findViewById(R.id.echo_toolbar)).getToolbar();
        //Init:
        userDetailsPresenter.init(loginManager);
        drawerPresenter.init(loginManager, notificator);

        buildDrawer(savedInstanceState, toolbar);

        findViews();

        handleToolbar(toolbar);

        updateInfo();
    }

    private void handleToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        drawer.getActionBarDrawerToggle().setToolbarNavigationClickListener(view -> {
            drawer.openDrawer();
        });
    }

    private void findViews() {
        textLastName = (TextView) drawer.getHeader().findViewById(R.id.text_last_name);
        textFirstName = (TextView) drawer.getHeader().findViewById(R.id.text_first_name);
        textPhone = (TextView) drawer.getHeader().findViewById(R.id.text_phone);
        textEmail = (TextView) drawer.getHeader().findViewById(R.id.text_email);
        textAccount = (TextView) drawer.getHeader().findViewById(R.id.text_account);
    }

    private void buildDrawer(Bundle savedInstanceState, Toolbar toolbar) {
        // withSelectedItem(-1) starts with no item selected, and every item is set non-selectable,
        // so no entry stays highlighted after a tap. withSavedInstance lets the drawer restore its
        // own state when the activity is recreated. The About item's title is the about_menu
        // string formatted with company_name.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withHeader(R.layout.v_nav_view_header)
                .withSelectedItem(-1)
                .withHeaderPadding(false)
                .addDrawerItems(
                        new EchoPrimaryDrawerItem().withName(R.string.drawer_item_new_booking)
                                .withTextColor(ContextCompat.getColor(this, R.color.color_main_drawer_item_text))
                                .withIcon(R.drawable.ic_plus_circle)
                                .withSelectable(false)
                                .withOnDrawerItemClickListener((view, position, item) ->
                                        openPickupScreen()),

                        new EchoPrimaryDrawerItem().withName(R.string.history)
                                .withIcon(new ColorDrawable(Color.TRANSPARENT))
                                .withSelectable(false)
                                .withOnDrawerItemClickListener((view, position, item) ->
                                        openHistoryScreen()),


                        new EchoPrimaryDrawerItem().withName(R.string.profile).withSelectable(false)
                                .withIcon(new ColorDrawable(Color.TRANSPARENT))
                                .withOnDrawerItemClickListener((view, position, item) ->
                                        openProfileScreen()),

                        new EchoPrimaryDrawerItem().withName(getString(R.string.about_menu, getString(R.string.company_name))).withSelectable(false)
                                .withIcon(new ColorDrawable(Color.TRANSPARENT))
                                .withOnDrawerItemClickListener((view, position, item) ->
                                        openAboutScreen())
                )
                .withStickyFooterShadow(false)
                .withSavedInstance(savedInstanceState)
                .build();

        // From API 23 on, the drawer layout stops fitting system windows, so it adds no padding
        // for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawer.getDrawerLayout().setFitsSystemWindows(false);
        }
    }

    private void updateInfo() {
        // Reloads both the header details and the drawer state; used at start and after an account
        // switch update.
        userDetailsPresenter.loadInfo();
        drawerPresenter.loadInfo();
    }

    // Opened for a result: if the profile screen returns RESULT_OK, onActivityResult finishes this
    // activity. Like every item listener here, it returns false, so MaterialDrawer treats the
    // click as unhandled and closes the drawer.
    protected boolean openProfileScreen() {
        startActivityForResult(ProfileActivity.intent(this), REQUEST_CODE_PROFILE);
        return false;
    }

    protected boolean openAboutScreen() {
        return openActivity(AboutActivity.intent(this));
    }

    protected boolean openHistoryScreen() {
        return openActivity(BookingListActivity.intent(this));
    }

    protected boolean openPickupScreen() {
        return openActivity(NavigationManager.getHomeIntent(this, true));
    }

    // Shared by the plain navigation items; returning false has the same effect as in
    // openProfileScreen.
    private boolean openActivity(Intent intent) {
        startActivity(intent);
        return false;
    }

    // An account switch reloads both presenters and then opens the drawer to show the reloaded
    // header. A logout starts the welcome screen without finishing this one. Any other action only
    // reaches the base class.
    @Override public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        switch (action) {
            case "com.magenta.booking.android.extra.switch_account":
                updateInfo();
                openDrawer();
                break;
            case "com.magenta.booking.android.extra.logout":
                startActivity(WelcomeActivity.intent(this));
                break;
        }
    }

    protected void openDrawer() {
        drawer.openDrawer();
    }

    public void showFirstName(String firstName) {
        textFirstName.setText(firstName);
    }

    // The last name goes through TextViewUtils.setTextOrHide, while the other header fields use
    // setText directly.
    public void showLastName(String lastName) {
        TextViewUtils.setTextOrHide(textLastName, lastName);
    }

    @Override public void showEmail(String email) {
        textEmail.setText(email);
    }

    @Override public void showPhone(String phone) {
        textPhone.setText(phone);
    }

    @Override public void showAccountName(String accountName) {
        textAccount.setText(accountName);
    }

    // The footer is rebuilt on every call. Removing all sticky items first keeps exactly one
    // footer. Like the text, the icon is that of the other profile: a private user sees the
    // business icon.
    @Override public void showFooter(String text, boolean isPrivate) {
        stickyFooter = new EchoSecondaryDrawerItem().withName(text)
                .withSelectable(false)
                .withOnDrawerItemClickListener((view, position, item) -> {
                    // The click is passed to DrawerPresenter, and returning true marks it as
                    // handled, so the drawer stays open.
                    drawerPresenter.onFooterClicked();
                    return true;
                })
                .withIcon(isPrivate ? R.drawable.ic_business_account : R.drawable.ic_personal_account);

        drawer.removeAllStickyFooterItems();
        drawer.addStickyFooterItem(stickyFooter);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the drawer; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen once the drawer is closed.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void showSelectAccountType() {
        // The chosen type comes back in onActivityResult under REQUEST_CODE_ACCOUNT_TYPE.
        startActivityForResult(SelectAccountTypeActivity.intent(this), REQUEST_CODE_ACCOUNT_TYPE);
    }

    // A private user is offered a business account, and a business user a private one.
    @Override public void showAddAccountDialog(boolean isPrivate) {
        startActivity(AddAccountActivity.intent(this, isPrivate));
    }

    @Override public void showLoginScreen(boolean business) {
        startActivity(AuthActivity.intent(this, false, business));
    }

    @Override public void accountSwitched() {
        // Only DrawerPresenter reloads here; the header details are reloaded only through
        // updateInfo.
        drawerPresenter.loadInfo();
    }

    @Override public void showProgress() {
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override public void showError(BookingException e) {
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_TYPE:
                // Result code 2 selects private; a cancel changes nothing, and any other code
                // selects business.
                if (resultCode == SelectAccountTypeActivity.ACCOUNT_TYPE_PERSONAL) {
                    drawerPresenter.privateSelectedAsCurrent();
                } else if (resultCode != RESULT_CANCELED) {
                    drawerPresenter.businessSelectedAsCurrent();
                }
                break;
            // Any result other than RESULT_OK from the profile screen, including a cancel, keeps
            // this activity open.
            case REQUEST_CODE_PROFILE:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            // Other request codes, such as ones a subclass starts, are left to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void setBackgroundColor(int colorRes) {
        // colorRes is a color resource id, which is resolved to a color before it is set on the
        // header container.
        drawer.getHeader().findViewById(R.id.v_header_container).setBackgroundColor(getResources().getColor(colorRes));
    }
}
