/*
 * Calls the presenter makes on the notes screen: set text, finish, toggle save, show remaining
 * characters.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import com.arellomobile.mvp.MvpView;

public interface BookingNotesView extends MvpView {

    void setNotes(String notes);

    void complete(String notes);

    void setSaveEnabled(boolean enabled);

    void showAvailableSignCount(int signCount);
}
