/*
 * Tells the Moxy MVP library how to fill DrawerActivity's two presenter fields. getPresenterFields
 * lists one field description per presenter. Each description creates a fresh presenter and writes
 * it into the matching activity field. Both are local-type presenters with no tag and no id.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class DrawerActivity$$PresentersBinder extends PresenterBinder<DrawerActivity> {

    @Override
    public List<PresenterField<?, ? super DrawerActivity>> getPresenterFields() {
        List<PresenterField<?, ? super DrawerActivity>> presenterBinders = new ArrayList<>();
        presenterBinders.add(new userDetailsPresenterBinder());
        presenterBinders.add(new drawerPresenterBinder());
        return presenterBinders;
    }

    public class userDetailsPresenterBinder extends PresenterField {
        public userDetailsPresenterBinder() {
            super(null, PresenterType.LOCAL, null, UserDetailsPresenter.class);
        }

        /**
         * bind casts the target to DrawerActivity, so every subclass of it receives the presenter
         * through this same field.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((DrawerActivity) target).userDetailsPresenter = (UserDetailsPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            // New presenters start without a LoginManager. DrawerActivity.initUI calls init on
            // both of them before loading any data.
            return new UserDetailsPresenter();
        }
    }
    public class drawerPresenterBinder extends PresenterField {
        public drawerPresenterBinder() {
            super(null, PresenterType.LOCAL, null, DrawerPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((DrawerActivity) target).drawerPresenter = (DrawerPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new DrawerPresenter();
        }
    }
}
