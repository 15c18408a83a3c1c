/*
 * View for choosing a booking reference: it shows the reference list with the current one, toggles
 * the list and manual input, shows the selected reference, and shows a warning, a modal booking
 * error or clears the error.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

public interface ReferencesView extends ProgressMvpView {

    void onReferenceSelected(Reference reference);

    void updateSelectedReference(Reference reference);

    void showReferences(List<Reference> list, Reference reference);

    void setReferencesListVisible(boolean visible);

    void showReferenceInput(boolean visible);

    void showSelectedReference(String reference);

    void showWarning(String warning);

    void hideError();

    void showModalError(BookingException exception);
}
