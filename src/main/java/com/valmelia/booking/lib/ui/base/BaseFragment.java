/*
 * Base for the app's fragments, parallel to BaseActivity: a Moxy MvpDelegate nested under the host
 * activity's delegate, an optional BReceiver-driven UpdateReceiver, a DialogShower on the child
 * fragment manager, and action-bar helpers. onCreate sets up the receiver and the delegate,
 * onResume registers and attaches, onPause unregisters, and onSaveInstanceState, onStop and
 * onDestroyView detach. mIsStateSaved, set in onSaveInstanceState and cleared in onResume, lets
 * onDestroy tell a destroy followed by restoration apart from a final removal, and presenters are
 * destroyed only in the latter case. The host must be a BaseActivity, because getBaseActivity
 * casts to it.
 */
package com.valmelia.booking.lib.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.arellomobile.mvp.MvpDelegate;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.ui.dialogs.DialogShower;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.AnnotationHelper;
import com.valmelia.booking.lib.utils.annotations.BReceiver;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment {
    private static final String TAG = StringUtilities.tag(BaseFragment.class);

    public static final String EXTRA_DATA = "data";

    protected MvpDelegate mvpDelegate;

    private AnnotationHelper<BReceiver> receiverAnnotationHelper;
    private UpdateReceiver updateReceiver;

    /**
     * True from onSaveInstanceState until the next onResume; onDestroy reads it and resets it.
     */
    private boolean mIsStateSaved;

    private DialogShower dialogShower;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        receiverAnnotationHelper = new AnnotationHelper<>(getClass(), BReceiver.class);
        configureReceiver();
        // Uses the child fragment manager, so dialogs shown here belong to this fragment rather
        // than to the activity.
        dialogShower = new DialogShower(this::getChildFragmentManager);

        // Needs an attached BaseActivity, because the first getMvpDelegate call links to that
        // activity's delegate.
        getMvpDelegate().onCreate(savedInstanceState);
    }

	protected void setTitle(@StringRes int titleId) {
		setTitle(getString(titleId));
	}

	/**
	 * Does nothing when the fragment is detached or the host has no support action bar;
	 * setDisplayHomeAsUpEnabled behaves the same way.
	 */
	protected void setTitle(CharSequence title) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
	}

	protected void setDisplayHomeAsUpEnabled(boolean isShow) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isShow);
            }
        }
	}

    public void onReceiveUpdate(String extra) {
        //do nothing
    }

    private void configureReceiver() {
        BReceiver bReceiverAnnotation = receiverAnnotationHelper.getAnnotation();

        if (bReceiverAnnotation != null && !Utilities.isNullOrEmpty(bReceiverAnnotation.value())) {
            // The activity captured here is the one used for registering and unregistering, so the
            // receiver stays bound to the host present at onCreate.
            updateReceiver = new UpdateReceiver(this, getBaseActivity());
        }
    }

    /**
     * Non-static inner class, so onReceive reads the outer fragment's annotation helper directly;
     * the fragment field holds that same outer instance.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        private BaseFragment fragment;
        private BaseActivity activity;
        private boolean registered;
        private IntentFilter receiverIntentFilter;

        private UpdateReceiver(BaseFragment fragment, BaseActivity activity) {
            this.activity = activity;
            this.fragment = fragment;
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the activity version, this checks for a missing annotation; each listed key
            // present as an extra yields one onReceiveUpdate call.
            BReceiver annotation = receiverAnnotationHelper.getAnnotation();
            if (annotation != null) {
                String[] receiverTypes = annotation.value();
                if (!Utilities.isNullOrEmpty(receiverTypes)) {
                    for (String action : receiverTypes) {
                        if (intent.hasExtra(action))
                        fragment.onReceiveUpdate(action);
                    }
                }
            }
        }

        private IntentFilter getReceiverIntentFilter() {
            if (receiverIntentFilter == null) {
                receiverIntentFilter = new IntentFilter("com.magenta.booking.android.action.data_updated");
            }
            return receiverIntentFilter;
        }

        public synchronized void registerReceiver() {
            if (!registered) {
                try {
                    // Registered on the activity because the fragment is not a Context; the flag
                    // is set even after a failed call, as in BaseActivity's receiver.
                    activity.registerReceiver(this, getReceiverIntentFilter());
                } catch (IllegalArgumentException e) {
                    ApplicationLog.w(TAG, "exception during register receiver", e);
                }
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

    @Override
    public void onResume() {
        super.onResume();

        ApplicationLog.setInnerProperty("last_opened_fragment", getClass().getSimpleName());

        if (updateReceiver != null) {
            updateReceiver.registerReceiver();
        }

        // Once back in the foreground, earlier saved state no longer marks the next destroy as
        // recoverable.
        mIsStateSaved=false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so updates arrive only while the fragment is resumed,
        // unlike the activity, which keeps its receiver until onDestroy.
        if (updateReceiver != null) {
            updateReceiver.unregisterReceiver();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mIsStateSaved = true;

        // State is written before detaching; onStop and onDestroyView later detach again.
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    public BaseActivity getBaseActivity() {
		// Throws ClassCastException for any other host type and returns null when detached.
		return (BaseActivity)getActivity();
	}

    public void showDialog(DialogFragment dialog, String tag) {
        // Skipped while detached or while the host is finishing, so no dialog transaction is
        // attempted on an activity that is going away.
        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
            dialogShower.showDialog(dialog, tag);
        }
    }

    public void showDialog(DialogFragment dialog) {
        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
            dialogShower.showDialog(dialog);
        }
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
            dialogShower.dismissDialog(dialogClass);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach comes before onDestroyView, so the delegate drops the view before its view state
        // is cleared.
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A destroy that follows onSaveInstanceState keeps presenters for restoration. Otherwise
        // presenters are destroyed when this fragment, any ancestor or the activity is going away.
        // For example, a child of a fragment being removed has isRemoving() false itself, but the
        // loop finds the removing parent and stops, so the child's presenters are destroyed.
        if (mIsStateSaved) {
            mIsStateSaved=false;
        } else {
            boolean containsRemoving = false;
            Fragment parent = getParentFragment();

            while (!containsRemoving && parent != null) {
                containsRemoving = parent.isRemoving();
                parent = parent.getParentFragment();
            }
            if (isRemoving() || containsRemoving || getActivity().isFinishing()) {
                getMvpDelegate().onDestroy();
            }
        }
    }

    public MvpDelegate getMvpDelegate() {
        if (null == mvpDelegate) {
            mvpDelegate = new MvpDelegate<>(this);
            // Keyed by the subclass's simple name under the activity's delegate; getBaseActivity
            // must be non-null on this first call.
            mvpDelegate.setParentDelegate(getBaseActivity().getMvpDelegate(), getClass().getSimpleName());
        }

        return mvpDelegate;
    }


}
