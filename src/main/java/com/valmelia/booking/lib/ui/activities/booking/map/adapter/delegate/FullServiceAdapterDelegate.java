/*
 * Creates pages from the full car layout as FullServiceViewNoColor instances and binds each with
 * its service, its active state and the response time cached for that page.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.FullServiceViewNoColor;

public class FullServiceAdapterDelegate extends ServiceAdapterDelegate<FullServiceViewNoColor> {
    @Override
    public FullServiceViewNoColor createView(Context mContext) {
        return new FullServiceViewNoColor(mContext, R.layout.v_pager_car_full);
    }

    @Override
    public void bind(FullServiceViewNoColor view, BookingService service, String responseTime, boolean active) {
        view.bind(service, active);
        // responseTime is null when none has been cached for this page index.
        view.setResponseTime(responseTime);
    }
}
