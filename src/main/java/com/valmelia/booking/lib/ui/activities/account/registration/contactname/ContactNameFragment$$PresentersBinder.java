/*
 * Tells the MVP library how to fill ContactNameFragment's presenter field. getPresenterFields
 * returns one descriptor that names the presenter by tag and class. That descriptor creates a new
 * ContactNamePresenter when the library has none stored under that tag, and it assigns the
 * presenter to the fragment's contactNamePresenter field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.contactname;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class ContactNameFragment$$PresentersBinder extends PresenterBinder<ContactNameFragment> {

    @Override
    public List<PresenterField<?, ? super ContactNameFragment>> getPresenterFields() {
        List<PresenterField<?, ? super ContactNameFragment>> list = new ArrayList<>();

        list.add(new contactNamePresenterBinder());

        return list;
    }

    public class contactNamePresenterBinder extends PresenterField {

        @SuppressWarnings("ConstantConditions")
		public contactNamePresenterBinder() {
            // The tag string matches ContactNamePresenter.TAG, which the fragment's
            // @InjectPresenter annotation uses, so both refer to the same stored presenter.
            super("ContactNamePresenter", PresenterType.WEAK, null, ContactNamePresenter.class);
        }

        /**
         * bind writes straight into the fragment's package-private field, which works because this
         * binder is in the fragment's own package.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ContactNameFragment) target).contactNamePresenter = (ContactNamePresenter) presenter;

        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new ContactNamePresenter();
        }
    }
}
