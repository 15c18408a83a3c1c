/*
 * Keeps the initial notes and the edited notes, enforces a 512-character limit on the trimmed
 * text, and tells the view when saving is allowed.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import org.apache.commons.lang3.StringUtils;

@InjectViewState
public class BookingNotesPresenter extends MvpPresenter<BookingNotesView> {

    private static final int MAX_SIGN_COUNT = 512;

    private String notes;
    private String currentNotes;

    @Override
    protected void onFirstViewAttach() {
        getViewState().setNotes(notes);
        getViewState().setSaveEnabled(true);
    }

    public void complete() {
        // currentNotes stays null until onNotesChanged first runs.
        getViewState().complete(currentNotes);
    }

    public void onNotesChanged(String text) {
        currentNotes = text.trim();

        // For example, 520 trimmed characters leave -8, so save is disabled. Whitespace-only input
        // trims to empty, which leaves 512 and keeps save enabled.
        int availableSignCount = MAX_SIGN_COUNT - currentNotes.length();
        getViewState().showAvailableSignCount(availableSignCount);

        boolean saveEnabled = StringUtils.isEmpty(currentNotes)
                || (StringUtils.isNotBlank(currentNotes) && availableSignCount >= 0);
        getViewState().setSaveEnabled(saveEnabled);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
