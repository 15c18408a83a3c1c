/*
 * Hosts the pickup map screen. On first creation it adds a PickupScreenFragment to the content
 * container; after recreation it looks that fragment up by tag instead of adding a second one. An
 * intent extra can open the navigation drawer straight away. Back presses and the navigation menu
 * item go to the fragment. showInDialogContainer keeps at most one fragment in the dialog
 * container, under the tag that onBackPressed checks first.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.drawerbase.DrawerActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.annotations.BReceiver;

@BReceiver({"com.magenta.booking.android.extra.switch_account", "com.magenta.booking.android.extra.logout"})
public class PickupScreenActivity extends DrawerActivity {

    private static final String EXTRA_OPEN_DRAWER = "openDrawer";

    // Starts this screen as the only activity of a fresh task, clearing whatever the task held,
    // with the drawer left closed. setFlags replaces any flags set on the intent before.
    public static Intent intent(Context context) {
        return intent(context, false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static Intent intent(Context context, boolean openDrawer) {
        return new Intent(context, PickupScreenActivity.class)
                .putExtra(EXTRA_OPEN_DRAWER, openDrawer);
    }

    // Set in onCreate, either to the newly added fragment or to the one the fragment manager
    // restored. onBackPressed and onOptionsItemSelected use it without a null check.
    protected PickupScreenFragment fragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.a_pickup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectViews();

        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate goes on. After recreation the fragment manager has already restored the
        // fragment, and adding it again would leave two copies in the content container.
        if (savedInstanceState == null) {
            fragment = PickupScreenFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment, PickupScreenFragment.TAG)
                    .commitNow();
        } else {
            fragment = (PickupScreenFragment) getSupportFragmentManager().findFragmentByTag(PickupScreenFragment.TAG);
        }

        // The extra defaults to false, so an intent built without it leaves the drawer closed.
        if (getIntent().getBooleanExtra(EXTRA_OPEN_DRAWER, false)) {
            openDrawer();
        }
    }

    private void injectViews() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setupToolbarForFullscreen();
        echoToolbar.setTitle(R.string.company_name);

        // The action bar's own title is switched off, which leaves the title text set on the
        // EchoToolbar above.
        setSupportActionBar(echoToolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment shown through showInDialogContainer is closed first. Only when none is shown does the
        // screen fragment get the back press, and the activity acts only if the fragment does not
        // consume it.
        if (getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentByTag("dialog_fragment"))
                    .commit();
        } else if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation item is consumed here and passed to the fragment; every other item goes
        // to the drawer base class.
        if (item.getItemId() == R.id.action_navigation) {
            fragment.onCurrentNavigation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // replace rather than add keeps at most one fragment in the dialog container, and the shared
    // tag lets onBackPressed find and remove it. The transaction is not put on the back stack, so
    // a back press closes it through onBackPressed rather than through the fragment back stack.
    public void showInDialogContainer(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.dialog_container, fragment, "dialog_fragment")
                .commit();
    }
}
