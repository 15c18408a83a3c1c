/*
 * Tells Moxy how to create ProfileEditorFragment's presenter and how to put it into the fragment's
 * presenter field. The list holds one PresenterField of LOCAL type, with no tag or presenter id
 * given. providePresenter builds a new ProfileEditorPresenter each time Moxy asks for one, and
 * bind casts both arguments and assigns the field.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditorFragment$$PresentersBinder extends PresenterBinder<ProfileEditorFragment> {
    @Override
    public List<PresenterField<?, ? super ProfileEditorFragment>> getPresenterFields() {
        // Capacity 1 matches the single presenter field this fragment declares.
        List<PresenterField<?, ? super ProfileEditorFragment>> presenters = new ArrayList<>(1);
        {
            presenterBinder binder = new presenterBinder();
            presenters.add(binder);
        }
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ProfileEditorPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileEditorFragment) target).presenter = (ProfileEditorPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new ProfileEditorPresenter();
        }
    }

}
