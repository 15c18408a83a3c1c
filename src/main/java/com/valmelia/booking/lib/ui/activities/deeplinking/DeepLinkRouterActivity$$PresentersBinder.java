/*
 * Tells the Moxy MVP library how to fill DeepLinkRouterActivity's one presenter field.
 * getPresenterFields returns a single field description. That description creates a fresh
 * DeepLinkRouterPresenter and writes it into the activity's presenter field.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkRouterActivity$$PresentersBinder extends PresenterBinder<DeepLinkRouterActivity> {

    @Override
    public List<PresenterField<?, ? super DeepLinkRouterActivity>> getPresenterFields() {
        List<PresenterField<?, ? super DeepLinkRouterActivity>> presenterBinders = new ArrayList<>();
        presenterBinders.add(new presenterBinder());
        return presenterBinders;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, DeepLinkRouterPresenter.class);
        }

        /**
         * The casts rely on Moxy passing the activity as the target, along with the presenter that
         * providePresenter created.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((DeepLinkRouterActivity) target).presenter = (DeepLinkRouterPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            // Each call builds a new presenter that has no LoginManager yet. The activity must
            // call init before it handles any register link.
            return new DeepLinkRouterPresenter();
        }
    }
}
