/*
 * Full-screen options menu with edit-profile, logout and close buttons. Each button reports a
 * fixed code from OnProfileOptionClickedListener. Every click first passes the single-click filter
 * and closes the fragment through singleAction, and only then is the listener called with the
 * code.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;

public class ProfileOptionsDialogFragment extends EchoTransparentFragment {

    private OnProfileOptionClickedListener onProfileOptionClickedListener;

    /**
     * The listener lives only in a field and not in the arguments, so after the system recreates
     * the fragment it stays null until the setter is called again.
     */
    public static ProfileOptionsDialogFragment newInstance(OnProfileOptionClickedListener onProfileOptionClickedListener) {
        ProfileOptionsDialogFragment profileOptionsDialogFragment = new ProfileOptionsDialogFragment();
        profileOptionsDialogFragment.setOnProfileOptionClickedListener(onProfileOptionClickedListener);
        return profileOptionsDialogFragment;
    }

    public void setOnProfileOptionClickedListener(OnProfileOptionClickedListener onProfileOptionClickedListener) {
        this.onProfileOptionClickedListener = onProfileOptionClickedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_profile_details_dialog, container, false);
        injectViews(view);
        return view;
    }

    private void injectViews(View view) {
        final View editProfileButton = view.findViewById(R.id.button_edit_profile);
        final View logoutButton = view.findViewById(R.id.button_logout);
        final View closeButtonView = view.findViewById(R.id.close_button);

        // The subscriptions are made when the view is created, so the listener must be set before
        // the first click arrives.
        RxView.clicks(editProfileButton)
                .compose(singleAction())
                .subscribe(clickEvent -> onProfileOptionClickedListener.onProfileOptionClicked(OnProfileOptionClickedListener.CODE_EDIT_PROFILE));

        RxView.clicks(logoutButton)
                .compose(singleAction())
                .subscribe(clickEvent -> onProfileOptionClickedListener.onProfileOptionClicked(OnProfileOptionClickedListener.CODE_LOGOUT));

        // The close button reports CODE_CANCEL as well as closing, so the owner learns when the
        // menu was dismissed without a choice.
        RxView.clicks(closeButtonView)
                .compose(singleAction())
                .subscribe(clickEvent -> onProfileOptionClickedListener.onProfileOptionClicked(OnProfileOptionClickedListener.CODE_CANCEL));
    }

    public interface OnProfileOptionClickedListener {
        /**
         * Fixed result codes 0 to 2 passed to onProfileOptionClicked; Code marks parameters that
         * take them.
         */
        int CODE_EDIT_PROFILE = 0;
        int CODE_LOGOUT = 1;
        int CODE_CANCEL = 2;

        @interface Code {
        }

        void onProfileOptionClicked(@Code int resultCode);
    }
}
