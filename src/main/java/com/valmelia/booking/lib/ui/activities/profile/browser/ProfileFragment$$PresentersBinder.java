/*
 * Tells the MVP library which presenters ProfileFragment holds, and how to create and attach each
 * one. getPresenterFields returns one field descriptor per presenter. Each descriptor builds a new
 * presenter in providePresenter and writes it into the matching fragment field in bind. The five
 * entries match the five @InjectPresenter fields of ProfileFragment, so adding, removing or
 * renaming one of those fields needs a matching descriptor here.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardPresenter;
import com.valmelia.booking.lib.ui.activities.drawerbase.UserDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment$$PresentersBinder extends PresenterBinder<ProfileFragment> {
    @Override
    public List<PresenterField<?, ? super ProfileFragment>> getPresenterFields() {
        // A new list is built on every call, always in this order: user details, method of
        // payment, profile, favourites, loyalty card.
        List<PresenterField<?, ? super ProfileFragment>>  list = new ArrayList<>();
        list.add(new userDetailsPresenterBinder());
        list.add(new methodOfPaymentSelectorPresenterBinder());
        list.add(new profilePresenterBinder());
        list.add(new favouritesPresenterBinder());
        list.add(new loyaltyCardPresenterBinder());
        return list;
    }


    /**
     * Each nested descriptor passes a null tag, the LOCAL type, a null presenter id and the
     * presenter class to PresenterField; the other four descriptors repeat this pattern with their
     * own class and field.
     */
    public class userDetailsPresenterBinder extends PresenterField {
        public userDetailsPresenterBinder() {
            super(null, PresenterType.LOCAL, null, UserDetailsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileFragment) target).userDetailsPresenter = (UserDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new UserDetailsPresenter();
        }
    }

    public class methodOfPaymentSelectorPresenterBinder extends PresenterField {
        public methodOfPaymentSelectorPresenterBinder() {
            super(null, PresenterType.LOCAL, null, MethodOfPaymentProfileSelectorPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileFragment) target).methodOfPaymentSelectorPresenter = (MethodOfPaymentProfileSelectorPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new MethodOfPaymentProfileSelectorPresenter();
        }
    }

    public class profilePresenterBinder extends PresenterField {
        public profilePresenterBinder() {
            super(null, PresenterType.LOCAL, null, ProfilePresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileFragment) target).profilePresenter = (ProfilePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new ProfilePresenter();
        }
    }

    public class favouritesPresenterBinder extends PresenterField {
        public favouritesPresenterBinder() {
            super(null, PresenterType.LOCAL, null, FavoritesPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileFragment) target).favouritesPresenter = (FavoritesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new FavoritesPresenter();
        }
    }

    public class loyaltyCardPresenterBinder extends PresenterField {
        public loyaltyCardPresenterBinder() {
            super(null, PresenterType.LOCAL, null, LoyaltyCardPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileFragment) target).loyaltyCardPresenter = (LoyaltyCardPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new LoyaltyCardPresenter();
        }
    }
}
