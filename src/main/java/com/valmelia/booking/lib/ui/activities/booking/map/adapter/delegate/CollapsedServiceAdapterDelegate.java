/*
 * Creates pages from the collapsed car layout as ServiceView instances and binds each with its
 * service, its active state and the response time cached for that page.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.ServiceView;

public class CollapsedServiceAdapterDelegate extends ServiceAdapterDelegate<ServiceView> {
    @Override
    public ServiceView createView(Context mContext) {
        return new ServiceView(mContext, R.layout.v_pager_car_collapsed);
    }

    @Override
    public void bind(ServiceView view, BookingService service, String responseTime, boolean active) {
        view.bind(service, active);
        // responseTime is null when none has been cached for this page index.
        view.setResponseTime(responseTime);
    }
}
