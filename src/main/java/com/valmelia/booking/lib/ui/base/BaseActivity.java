/*
 * Base for the app's activities: it wraps the context with Calligraphy, tints the status bar,
 * drives a Moxy MvpDelegate through the lifecycle and passes data-update broadcasts to subclasses
 * annotated with BReceiver. onCreate builds the annotation helper, the optional UpdateReceiver and
 * the DialogShower. onResume registers the receiver, attaches the delegate, sends users without
 * valid auth info to AuthActivity unless the class implements AccessibleForAnonymous, and resyncs
 * when the application reports it was in the background. onPause and onResume start and stop the
 * application's transition timer as a pair, and BaseFragment delegates nest under the one returned
 * by getMvpDelegate.
 */
package com.valmelia.booking.lib.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.arellomobile.mvp.MvpDelegate;
import com.google.inject.Inject;
import com.valmelia.booking.lib.AndroidBookingApp;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.push.PushTokenManager;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogShower;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.AnnotationHelper;
import com.valmelia.booking.lib.utils.annotations.BReceiver;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends RoboAppCompatActivity {
    private static final String TAG = StringUtilities.tag(BaseActivity.class);

    public static final String EXTRA_BOOKING = "com.magenta.booking.android.extra.booking";
    public static final String EXTRA_DATA = "data";
    public static final int LOAD_QUESTIONS = 20;

    protected @Inject LoginManager loginManager;
    protected @Inject PushTokenManager pushTokenManager;

    /**
     * Created lazily by getMvpDelegate, so every caller, including child fragments, gets the same
     * instance.
     */
    private MvpDelegate mvpDelegate;

    private AnnotationHelper<BReceiver> receiverAnnotationHelper;
    /**
     * Stays null unless the subclass carries a BReceiver annotation with a non-empty value, which
     * is why every lifecycle use checks for null.
     */
    private UpdateReceiver updateReceiver;
    private DialogShower dialogShower;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before anything is inflated, lets Calligraphy apply its fonts to the
        // views this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();

        receiverAnnotationHelper = new AnnotationHelper<>(getClass(), BReceiver.class);
        configureReceiver();
        dialogShower = new DialogShower(this::getSupportFragmentManager);

        // Passing savedInstanceState lets Moxy reconnect presenters kept across a configuration
        // change.
        getMvpDelegate().onCreate(savedInstanceState);
    }

    protected void setupStatusBar() {
        // The light-icon flag and setStatusBarColor are used only from API 23 on; older devices
        // keep the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();

            // light status bar icons, clear translucent and fullscreen flags:
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
    }

    @Override
	protected void onStart() {
		super.onStart();
    }

	@Override
	protected void onResume() {
		super.onResume();

        ApplicationLog.setInnerProperty("last_opened_activity", getClass().getSimpleName());

        // Registration is guarded by the receiver's own flag and undone only in onDestroy, so the
        // activity keeps receiving updates while stopped.
        if (updateReceiver != null) {
            updateReceiver.registerReceiver();
        }
        
        getMvpDelegate().onAttach();

        // Sync is stopped before switching to AuthActivity; classes implementing
        // AccessibleForAnonymous skip this check. The rest of onResume still runs after finish().
        if (!loginManager.hasCorrectAuthInfo() && !(this instanceof AccessibleForAnonymous)) {
            ((AndroidBookingApp) getApplication()).getSyncProcessor().postStop();
            startActivity(AuthActivity.intent(this, true, false));
            finish();
        }

		// isInBackground is read before stopActivityTransitionTimer runs; when it is set, a full
		// synchronize and a push token check follow the return to the foreground.
		AndroidBookingApp app = (AndroidBookingApp) getApplication();
		if (app.isInBackground) {
			Log.d(TAG, "Returned from background");
			app.getSyncProcessor().synchronize();
			pushTokenManager.updateTokenIfNeeded();
		}
		app.stopActivityTransitionTimer();
	}

	@Override
	protected void onPause() {
		// Paired with stopActivityTransitionTimer in the onResume of whichever BaseActivity comes
		// to the front next.
		super.onPause();

		((AndroidBookingApp)getApplication()).startActivityTransitionTimer();
	}

	@Override
	protected void onStop() {
        getMvpDelegate().onDetach();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();

        if (updateReceiver != null) {
            updateReceiver.unregisterReceiver();
        }

        // Presenters are destroyed only when the activity is really finishing; on a configuration
        // change isFinishing() is false and the delegate keeps them for the recreated instance.
        if (isFinishing()){
            getMvpDelegate().onDestroy();
        }
    }

    /**
     * Rebuilds the annotation helper, receiver and DialogShower exactly as onCreate does,
     * replacing the existing instances.
     */
    protected void initialize() {
        receiverAnnotationHelper = new AnnotationHelper<>(getClass(), BReceiver.class);
        configureReceiver();
        dialogShower = new DialogShower(this::getSupportFragmentManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled, by routing it through onBackPressed; every other item
        // returns false without calling super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Called once for each matching extra key from UpdateReceiver.onReceive; the default does
     * nothing.
     */
    public void onReceiveUpdate(String extra) {
    }

    private void configureReceiver() {
        BReceiver bReceiverAnnotation = receiverAnnotationHelper.getAnnotation();

        if (bReceiverAnnotation != null && !Utilities.isNullOrEmpty(bReceiverAnnotation.value())) {
            updateReceiver = new UpdateReceiver(this);
        }
    }

    /**
     * Static, so it holds only the explicit activity reference; it reads the annotation through
     * that activity's helper.
     */
    private static class UpdateReceiver extends BroadcastReceiver {
        private BaseActivity activity;
        private boolean registered;
        private IntentFilter receiverIntentFilter;

        private UpdateReceiver(BaseActivity bindingActivity) {
            this.activity = bindingActivity;
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The annotation is assumed present because configureReceiver only creates this
            // receiver when it is. Each listed key found as an extra triggers one callback, in
            // annotation order: with value {a, b} and an intent carrying only extra b,
            // onReceiveUpdate(b) runs once.
            BReceiver annotation = activity.receiverAnnotationHelper.getAnnotation();
            String[] receiverTypes = annotation.value();
            if (!Utilities.isNullOrEmpty(receiverTypes)) {
                for (String action : receiverTypes) {
                    if (intent.hasExtra(action)) {
                        activity.onReceiveUpdate(action);
                    }
                }
            }
        }

        private IntentFilter getReceiverIntentFilter() {
            if (receiverIntentFilter == null) {
                // All receivers share this single action; the BReceiver value filters by extra
                // keys, not by action.
                receiverIntentFilter = new IntentFilter("com.magenta.booking.android.action.data_updated");
            }
            return receiverIntentFilter;
        }

        public synchronized void registerReceiver() {
            if (!registered) {
                try {
                    activity.registerReceiver(this, getReceiverIntentFilter());
                } catch (IllegalArgumentException e) {
                    ApplicationLog.w(TAG, "exception during register receiver", e);
                }
                // The flag is set even if registration threw, so later onResume calls do not
                // retry.
                registered = true;
            }
        }

        public synchronized void unregisterReceiver() {
            if (registered) {
                try {
                    activity.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    ApplicationLog.w(TAG, "exception during unregister receiver", e);
                }
                registered = false;
            }
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        dialogShower.showDialog(dialog, tag);
    }

    public void showDialog(DialogFragment dialog) {
        dialogShower.showDialog(dialog);
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        dialogShower.dismissDialog(dialogClass);
    }

    @Override
    public void onBackPressed() {
        // Pops the top back-stack entry synchronously, and the activity finishes only when nothing
        // was popped; super.onBackPressed is never called.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    public MvpDelegate getMvpDelegate() {
        if (null == mvpDelegate) {
            mvpDelegate = new MvpDelegate<>(this);
        }

        return mvpDelegate;
    }
}
