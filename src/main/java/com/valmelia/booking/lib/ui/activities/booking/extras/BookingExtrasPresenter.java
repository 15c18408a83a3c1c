/*
 * Holds the selection state for the extras screen and decides how each click changes it. `init`
 * must supply the database helper before `onViewCreated`, which loads all extras and pre-selects
 * those matching the incoming values. Clicks then either open the count picker or toggle the extra
 * directly. `complete` hands `selectedExtras` to the view.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@InjectViewState
public class BookingExtrasPresenter extends MvpPresenter<BookingExtrasView> {
    private BookingDataBaseHelper dataBaseHelper;
    private List<BookingExtra> selectedExtras = new ArrayList<>();

    public void init(BookingDataBaseHelper dataBaseHelper) {
        this.dataBaseHelper = dataBaseHelper;
    }

    public void onViewCreated(List<BookingExtraValue> extraValues) {
        List<BookingExtra> extras = loadExtras();
        // With a null or empty list nothing is pre-selected. Otherwise each loaded extra whose
        // remote id matches a value takes that value's count and joins the selection.
        if (CollectionUtils.isNotEmpty(extraValues)) {
            for (BookingExtra bookingExtra : extras) {
                BookingExtraValue value = findValue(bookingExtra, extraValues);
                if (value != null) {
                    bookingExtra.setCount(value.getCount());
                    selectedExtras.add(bookingExtra);
                }
            }
        }
        getViewState().showData(extras, selectedExtras);
    }

    private List<BookingExtra> loadExtras() {
        try {
            List<BookingExtra> extras = dataBaseHelper.getDao(BookingExtra.class).queryForAll();
            // Rows are sorted by `BookingExtra`'s natural ordering. A `SQLException` yields an
            // empty list, so the screen shows no extras instead of failing.
            Collections.sort(extras);
            return extras;
        } catch (SQLException e) {
            return Collections.emptyList();
        }
    }

    private BookingExtraValue findValue(BookingExtra bookingExtra, List<BookingExtraValue> extraValues) {
        // Returns the first value whose extra id equals the extra's remote id, or null if none
        // matches.
        return CollectionUtils.find(extraValues, object -> object.getExtraId() == bookingExtra.getRemoteId().longValue());
    }

    public void complete() {
        getViewState().complete(selectedExtras);
    }

    public void onBookingExtraClick(BookingExtra extra, boolean selected) {
        // Selecting a numerous extra defers to the count picker. Every other click sets the count
        // directly: 1 when selected, 0 when cleared. For example, selecting a non-numerous extra
        // gives count 1.
        if (extra.isNumerous() && selected) {
            getViewState().openChooserCountDialog(extra);
        } else {
            extra.setCount(selected ? 1 : 0);
            setExtraSelected(extra, selected);
            getViewState().update(extra, selected);
        }
    }

    private void setExtraSelected(BookingExtra extra, boolean selected) {
        if (!selected) {
            selectedExtras.remove(extra);
        } else {
            // An equal entry is replaced rather than added again, so the list keeps one entry per
            // extra, holding the latest count.
            if (selectedExtras.indexOf(extra) >= 0) {
                selectedExtras.set(selectedExtras.indexOf(extra), extra);
            } else {
                selectedExtras.add(extra);
            }
        }
    }

    public void onBookingExtraCountSet(BookingExtra extra) {
        // A returned count of 0 deselects the extra; any other count keeps it selected.
        boolean selected = extra.getCount() != 0;
        getViewState().update(extra, selected);
        setExtraSelected(extra, selected);
    }
}
