/*
 * Base for full-screen fragments shown as dialogs. It closes itself by removing the fragment and
 * popping its back stack entry, fades in and out, and offers Rx transformers that close the
 * fragment when a click arrives.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.support.v4.app.FragmentManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.utils.rx.Transformers;

import rx.Observable;

public class EchoTransparentFragment extends BaseFragment {

    public void closeDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // commitNow removes the fragment synchronously, so it is gone before the pop runs. The
        // inclusive pop matches entries named after the runtime subclass, so the fragment has to
        // be added to the back stack under that name.
        fragmentManager.beginTransaction().remove(this).commitNow();
        fragmentManager.popBackStack(getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected Observable.Transformer<Void, Void> closeOnAction() {
        return observable -> observable.doOnNext(v -> closeDialog());
    }

    protected Observable.Transformer<Void, Void> singleAction(){
        // Repeated clicks are filtered first, so only clicks that pass the single-click filter
        // close the fragment.
        return  observable -> observable.compose(Transformers.applySingleClick()).compose(closeOnAction());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return AnimationUtils.loadAnimation(getActivity(), enter ?  R.anim.fade_in_dialog : R.anim.fade_out_dialog);
    }
}
