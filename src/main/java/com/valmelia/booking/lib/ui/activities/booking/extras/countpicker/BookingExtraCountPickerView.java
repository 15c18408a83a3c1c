/*
 * Declares the two calls the presenter makes on the count-picker screen: counter setup and
 * delivery of the finished extra. Both use the add-to-end strategy, so replays keep call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.model.BookingExtra;

public interface BookingExtraCountPickerView extends MvpView {

    @StateStrategyType(AddToEndStrategy.class)
    void initializeCounter(int value, int maxCount);

    @StateStrategyType(AddToEndStrategy.class)
    void onComplete(BookingExtra bookingExtra);
}
