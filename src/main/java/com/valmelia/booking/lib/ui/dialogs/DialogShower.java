package com.valmelia.booking.lib.ui.dialogs;

import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import rx.functions.Func0;

/**
 * Shows and dismisses dialog fragments through the fragment manager of an activity or fragment.
 * The manager is asked for on each call, so a shower built before the host is attached still
 * works.
 */
public class DialogShower {

    private final Func0<FragmentManager> fragmentManagerProvider;

    public DialogShower(Func0<FragmentManager> fragmentManagerProvider) {
        this.fragmentManagerProvider = fragmentManagerProvider;
    }

    /**
     * State loss is allowed, so a dialog requested after the host saved its state is still shown
     * instead of throwing.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        fragmentManagerProvider.call().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Tags the dialog with its class name.
     */
    public void showDialog(DialogFragment dialog) {
        showDialog(dialog, dialog.getClass().getName());
    }

    /**
     * Dismisses every shown dialog of the given class, whatever its tag.
     */
    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        for (Fragment fragment : fragmentManagerProvider.call().getFragments()) {
            if (dialogClass.isInstance(fragment)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The owner is the fragment that showed the dialog through its child fragment manager, else
     * the activity. Null when neither implements ownerClass.
     */
    @Nullable
    public static <T> T getDialogOwner(Class<T> ownerClass, Fragment dialog) {
        Fragment parent = dialog.getParentFragment();
        if (ownerClass.isInstance(parent)) {
            return ownerClass.cast(parent);
        }
        if (ownerClass.isInstance(dialog.getActivity())) {
            return ownerClass.cast(dialog.getActivity());
        }
        return null;
    }
}
