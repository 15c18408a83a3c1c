/*
 * Chainable setup for a time picker: start time, selected time, then build.
 */
package com.valmelia.booking.lib.ui.dialogs;

import java.util.Calendar;

public interface ITimePickerView {

    ITimePickerView setStart(Calendar start);

    ITimePickerView build();

    ITimePickerView setSelected(Calendar selected);

}
