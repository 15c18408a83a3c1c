/*
 * Tells the presenter library how to create and inject the presenters of SearchActivity:
 * getPresenterFields lists one field, whose binder builds a new AddressSearchPresenter and assigns
 * it to the activity's addressSearchPresenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.search;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

public class SearchActivity$$PresentersBinder extends PresenterBinder<com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity>
{

    @Override
    public java.util.List<PresenterField<?, ? super com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity>> getPresenterFields() {
        java.util.ArrayList<PresenterField<?, ? super com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity>> presenters = new java.util.ArrayList<>(1);
        presenters.add(new addressSearchPresenterBinder());

        return presenters;
    }


    public class addressSearchPresenterBinder extends PresenterField {
        public addressSearchPresenterBinder() {
            // LOCAL ties the presenter to this activity rather than sharing it globally; the null
            // tag and presenter id leave naming to the library.
            super(null, PresenterType.LOCAL, null, com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity) target).addressSearchPresenter = (com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchPresenter();
        }
    }
}
