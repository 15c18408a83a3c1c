/*
 * Supplies the MVP library with the one presenter field of PushSwitchAccountActivity.
 * getPresenterFields hands it over, the library asks providePresenter for an instance, and bind
 * writes that instance into the activity's pushSwitchAccountPresenter field.
 */
package com.valmelia.booking.lib.ui.activities.push;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PushSwitchAccountActivity$$PresentersBinder extends PresenterBinder<PushSwitchAccountActivity> {
    public class pushSwitchAccountPresenterBinder extends PresenterField {
        public pushSwitchAccountPresenterBinder() {
            // Registers the field as a LOCAL presenter of class PushSwitchAccountPresenter, so the
            // library knows which type the field holds.
            super(null, PresenterType.LOCAL, null, PushSwitchAccountPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PushSwitchAccountActivity) target).pushSwitchAccountPresenter = (PushSwitchAccountPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Each call builds a fresh presenter with the no-argument constructor, and its
            // dependencies arrive later through init.
            return new PushSwitchAccountPresenter();
        }
    }


    @Override
    public List<PresenterField<?, ? super PushSwitchAccountActivity>> getPresenterFields() {
        ArrayList<PresenterField<?, ? super PushSwitchAccountActivity>> presenters = new ArrayList();
        presenters.add(new pushSwitchAccountPresenterBinder());
        return presenters;
    }
}
