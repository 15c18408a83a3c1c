/*
 * Hosts the new-password screen: on a fresh start it places a NewPasswordFragment into the
 * container, and after recreation it looks up the fragment the system restored, then installs the
 * toolbar as the action bar. The fragment calls onPasswordChanged once the change succeeds, which
 * shows a confirmation toast, reports RESULT_OK to the caller and closes the screen.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class NewPasswordActivity extends BaseActivity {

    private static final String TAG_FRAGMENT = NewPasswordFragment.class.getName();

    NewPasswordFragment fragment;

    public static Intent intent(Context context) {
        return new Intent(context, NewPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // A non-null bundle means the fragment manager has already recreated the fragment, so
        // adding another would stack a second copy; the tag is how that restored copy is found
        // again.
        if (savedInstanceState == null) {
            fragment = NewPasswordFragment.newInstance();
            // commitNow attaches the fragment synchronously, so it is in place before onCreate
            // continues.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, TAG_FRAGMENT)
                    .commitNow();
        } else {
            fragment = (NewPasswordFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }

        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pswd_new);
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void onPasswordChanged() {
        Toast.makeText(this, R.string.pswd_success, Toast.LENGTH_LONG).show();
        // RESULT_OK lets a screen that started this one for a result tell a successful change from
        // the user backing out.
        setResult(RESULT_OK);
        finish();
    }
}
