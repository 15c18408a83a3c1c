/*
 * Abstract factory and binder for page views that are both a View and an IServiceView.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;
import android.view.View;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.IServiceView;

/**
 * Creates and binds the page views of a ServicesAdapter.
 */
public abstract class ServiceAdapterDelegate<V extends View & IServiceView> {

    public abstract V createView(Context context);

    /**
     * Gets a view made by createView, plus one service, its response time text and its active
     * flag.
     */
    public abstract void bind(V view, BookingService service, String responseTime, boolean active);
}
