/*
 * Holds the state of one reference being chosen and tells ReferencesView what to show. init must
 * be called first: it stores the Reference and WsClient, reads the must-be-in-list and mandatory
 * flags from the reference type, picks the input mode and starts loading options. List selections,
 * typed text and adapter callbacks update the shared reference and userInputValue. complete checks
 * them against the two flags and then hands the reference to the view.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.ReferenceResponseResult;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ReferencesPresenter extends MvpPresenter<ReferencesView> {

    private Reference reference;
    private WsClient wsClient;
    private boolean mustBeInList;
    private boolean mandatory;
    /**
     * Stays false until the edit field is first touched; before that, filteredDataShown may keep
     * the list hidden.
     */
    private boolean firstFocusReceived;
    /**
     * Latest text from either input field; a list selection also overwrites it.
     */
    private String userInputValue;
    /**
     * Lets emptyListShown ignore the empty adapter that exists before the load finishes, whether
     * the load succeeds or fails.
     */
    private boolean requestFinished;

    public void setFirstFocusReceived() {
        firstFocusReceived = true;
        getViewState().setReferencesListVisible(true);
    }

    public void complete() {
        // Mandatory and must-be-in-list needs a selected value; mandatory free-text needs
        // non-empty typed text, which is copied in. Optional free-text copies the text even when
        // null or empty; optional must-be-in-list passes the reference unchanged. Example:
        // mandatory free-text with "" shows the warning and returns without notifying the view.
        if (mandatory) {
            if (mustBeInList) {
                if (StringUtils.isEmpty(reference.getValue())) {
                    getViewState().showWarning(FormatUtilities.getString(R.string.error_mandatory_reference));
                    return;
                }
            } else {
                if (StringUtils.isEmpty(userInputValue)) {
                    getViewState().showWarning(FormatUtilities.getString(R.string.error_mandatory_reference));
                    return;
                } else {
                    reference.setValue(userInputValue);
                }
            }
        } else {
            if (!mustBeInList) {
                reference.setValue(userInputValue);
            }
        }
        getViewState().onReferenceSelected(reference);
    }

    public void setUserInputValue(String value) {
        this.userInputValue = value;
    }

    public void filteredDataShown(int listItemCount) {
        getViewState().hideError();
        if (!firstFocusReceived) {
            // For free-text types that already have a value, the list stays hidden until the user
            // touches the field, so the pre-filled text is not covered by suggestions.
            if (!mustBeInList && StringUtils.isNotBlank(reference.getValue())) {
                getViewState().setReferencesListVisible(false);
            }
        }
    }

    public void emptyListShown() {
        // Only must-be-in-list types treat an empty list as an error, since free text can still be
        // entered.
        if (mustBeInList && requestFinished) {
            getViewState().showError(new BookingException.Builder().addCode(ValidationException.ERROR_NO_REFERENCES_FOUND).build());
        }
    }

    public void updateCurrentReference(Reference reference) {
        // Tapping the already selected value clears it; any other item becomes the value and is
        // synced to userInputValue. Example: with "A" current, tapping "A" gives null and tapping
        // "B" gives "B". Clearing leaves userInputValue unchanged.
        if (this.reference.getValue() != null && this.reference.getValue().equals(reference.getValue())) {
            this.reference.setValue(null);
        } else {
            this.reference.setValue(reference.getValue());
            this.userInputValue = reference.getValue();
        }
        getViewState().updateSelectedReference(this.reference);
    }

    public void init(WsClient wsClient, Reference reference) {
        this.reference = reference;
        this.wsClient = wsClient;

        this.mustBeInList = this.reference.getReferenceType().isMustBeInList();
        this.mandatory = this.reference.getReferenceType().isMandatory();

        getViewState().showReferenceInput(mustBeInList);
        // Fills the edit field with the current value; in free-text mode this text then reaches
        // setUserInputValue through the fragment's text stream.
        getViewState().showSelectedReference(this.reference.getValue());
        populateReferences();
    }

    private void populateReferences() {
        getViewState().showProgress();
        // The request runs on the io scheduler; the mapping and both callbacks run on the main
        // thread because observeOn comes before map.
        wsClient.findReferences(reference.getReferenceTypeId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::referencesFromResponse)
                .subscribe(
                        references -> {
                            requestFinished = true;
                            getViewState().showReferences(references, reference);
                            getViewState().hideProgress();
                            // Applies the same hide-the-list rule as filteredDataShown, once the
                            // data has arrived.
                            if (!mustBeInList && StringUtils.isNotBlank(reference.getValue())) {
                                getViewState().setReferencesListVisible(false);
                            }
                        },
                        throwable -> {
                            requestFinished = true;
                            getViewState().hideProgress();
                            // An error of another type is shown wrapped in a BookingException.
                            getViewState().showModalError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable));
                        }
                );
    }

    private List<Reference> referencesFromResponse(List<ReferenceResponseResult> responses) {
        // Each result becomes a Reference with the current type, its refname as value and its id
        // as remote id, in response order.
        List<Reference> referenceList = new LinkedList<>();
        for (ReferenceResponseResult remoteReference : responses) {
            Reference reference = new Reference();
            reference.setReferenceType(this.reference.getReferenceType());
            reference.setValue(remoteReference.getRefname());
            reference.setRemoteId(remoteReference.getId());
            referenceList.add(reference);
        }
        return referenceList;
    }

}
