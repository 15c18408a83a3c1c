/*
 * Supplies Moxy with the presenter fields of ConfirmationCodeFragment. getPresenterFields returns
 * two binders, and each one carries a tag, a WEAK presenter type and a presenter class. Each
 * binder creates a new presenter when asked and writes it into the matching package-private field
 * of the fragment. The tags must equal the ones in the fragment's InjectPresenter annotations, so
 * that injection and lookup refer to the same stored presenter.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;

import java.util.ArrayList;
import java.util.List;

// Generated code from MOXY. Do not modify!
public class ConfirmationCodeFragment$$PresentersBinder extends PresenterBinder<ConfirmationCodeFragment> {

  @Override
  public List<PresenterField<?, ? super ConfirmationCodeFragment>> getPresenterFields() {
    // Capacity 2 matches the two binders added below, and the raw list lets the inner
    // PresenterField subclasses pass as the declared generic return type.
    List presenters = new ArrayList<>(2);
    presenters.add(new registrationInfoPresenterBinder());
    presenters.add(new confirmationCodePresenterBinder());
    return presenters;
  }

  public class registrationInfoPresenterBinder extends PresenterField {

    public registrationInfoPresenterBinder() {
      // The tag, the WEAK type and the class mirror the InjectPresenter annotation on the
      // fragment's registrationInfoPresenter field.
      super("RegistrationInfoPresent", PresenterType.WEAK, null, RegistrationInfoPresenter.class);
    }

    @Override
    public void bind(Object target, MvpPresenter presenter) {
      ((ConfirmationCodeFragment) target).registrationInfoPresenter = (RegistrationInfoPresenter) presenter;
    }


    @Override
    public MvpPresenter<?> providePresenter(Object delegated) {
      return new RegistrationInfoPresenter();
    }
  }

  public class confirmationCodePresenterBinder extends PresenterField {

    public confirmationCodePresenterBinder() {
      // The tag matches ConfirmationCodePresenter.TAG and the annotation on the fragment's
      // confirmationCodePresenter field.
      super("ConfirmationCodePresent", PresenterType.WEAK, null, ConfirmationCodePresenter.class);
    }

    @Override
    public void bind(Object target, MvpPresenter presenter) {
      ((ConfirmationCodeFragment) target).confirmationCodePresenter = (ConfirmationCodePresenter) presenter;
    }


    @Override
    public MvpPresenter<?> providePresenter(Object delegated) {
      // The presenter comes back without its client or properties provider, so init must run
      // before confirmCode, which reads bookingPropertiesProvider right away.
      return new ConfirmationCodePresenter();
    }
  }

}
