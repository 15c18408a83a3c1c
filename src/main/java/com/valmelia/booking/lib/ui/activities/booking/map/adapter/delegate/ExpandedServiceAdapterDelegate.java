/*
 * Creates pages from the expanded car layout as FullServiceView instances and binds each with its
 * service, its active state and the response time cached for that page.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.FullServiceView;

public class ExpandedServiceAdapterDelegate extends ServiceAdapterDelegate<FullServiceView> {
    @Override
    public FullServiceView createView(Context mContext) {
        return new FullServiceView(mContext, R.layout.v_pager_car_expanded);
    }

    @Override
    public void bind(FullServiceView view, BookingService service, String responseTime, boolean active) {
        view.bind(service, active);
        // responseTime is null when none has been cached for this page index.
        view.setResponseTime(responseTime);
    }
}
