/*
 * View for picking booking extras: it shows all extras with the current selection, updates one
 * extra's state, opens a count chooser and returns the final list.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.model.BookingExtra;

import java.util.List;

public interface BookingExtrasView extends MvpView {

    void showData(List<BookingExtra> extras, List<BookingExtra> selectedExtras);

    void complete(List<BookingExtra> data);

    void update(BookingExtra extra, boolean selected);

    void openChooserCountDialog(BookingExtra extra);
}
