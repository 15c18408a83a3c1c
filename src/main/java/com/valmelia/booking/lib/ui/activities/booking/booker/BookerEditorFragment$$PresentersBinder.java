/*
 * Connects BookerEditorFragment to its presenter for the arellomobile MVP library.
 * getPresenterFields returns a single descriptor, declared with PresenterType.LOCAL for
 * BookerEditorPresenter. That descriptor creates the presenter through providePresenter and writes
 * it into the fragment's package-private presenter field through bind.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

public class BookerEditorFragment$$PresentersBinder extends com.arellomobile.mvp.PresenterBinder<BookerEditorFragment> {

    @Override
    public java.util.List<com.arellomobile.mvp.presenter.PresenterField<?, ? super BookerEditorFragment>> getPresenterFields() {
        java.util.List presenters = new java.util.ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends com.arellomobile.mvp.presenter.PresenterField
    {
        public presenterBinder()
        {
            super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL,
                    null, BookerEditorPresenter.class);
        }

        @Override
        public void bind(Object target, com.arellomobile.mvp.MvpPresenter presenter) {
            ((BookerEditorFragment) target).presenter = (BookerEditorPresenter) presenter;
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(Object delegated) {
            // Each call builds a presenter with no arguments; its helpers arrive later through
            // init from the fragment's onCreateView.
            return new BookerEditorPresenter();
        }
    }
}
