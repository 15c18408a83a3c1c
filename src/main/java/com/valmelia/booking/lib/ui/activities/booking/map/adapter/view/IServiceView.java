/*
 * Service card in the services pager, first bound to a service and then updated for active state,
 * progress, error and response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import com.valmelia.booking.lib.model.BookingService;

/**
 * A service card in the services pager.
 */
public interface IServiceView {
    void bind(BookingService service, boolean isActive);

    void setActive(boolean isActive);

    void setProgress(boolean showProgress);

    void setError(boolean isError);

    void setResponseTime(String time);
}
