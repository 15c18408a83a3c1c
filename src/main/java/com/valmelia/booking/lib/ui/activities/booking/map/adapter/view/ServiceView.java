/*
 * A service card that shows a service's name, description, vehicle icon and response time, and
 * switches between normal, loading, error and inactive looks. bind fills the texts and icon and
 * then calls setActive. setError records an error flag that setProgress and setResponseTime check
 * later, so a response time never appears over an error. The icon holder's background is coloured
 * only while withColor is true, and subclasses may set it to false.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.VehicleTypeIcon;

public class ServiceView extends FrameLayout implements IServiceView {

    /**
     * The last value passed to setError, false until it is first called.
     */
    private boolean error;

    protected View errorView;
    protected TextView responseTime;
    private TextView serviceName;
    private TextView serviceDescription;
    protected ImageView iconService;

    /**
     * When false, setIconHolderActive does nothing and the holder keeps the background from its
     * layout.
     */
    protected boolean withColor = true;
    private ViewGroup iconHolder;

    public ServiceView(Context context, int layoutId) {
        super(context);
        inflate(context, layoutId, this);
        serviceName = (TextView) findViewById(R.id.name);
        serviceDescription = (TextView) findViewById(R.id.description);
        responseTime = (TextView) findViewById(R.id.time);
        iconHolder = (ViewGroup) findViewById(R.id.icon_holder);
        errorView = findViewById(R.id.unavailable);
        iconService = (ImageView) findViewById(R.id.icon_service);
    }

    @Override
    public void bind(BookingService service, boolean isActive) {
        // Name and description are optional in the inflated layout; the time, icon, holder and
        // error views are used without checks, so every layout must contain them.
        if (serviceName != null) {
            serviceName.setText(service.getFilteredServiceName());
        }
        if (serviceDescription != null) {
            serviceDescription.setText(service.getDescription());
        }
        iconService.setImageResource(getServiceIcon(service.getVehicleTypeIcon()));

        setActive(isActive);
    }

    private int getServiceIcon(VehicleTypeIcon vehicleTypeIcon) {
        // A null icon type falls back to the estate drawable, and so does any constant the switch
        // doesn't list, because result starts with that drawable.
        if (vehicleTypeIcon == null) {
            return R.drawable.ic_estate;
        }

        int result = R.drawable.ic_estate;
        switch (vehicleTypeIcon) {
            case BIKE:
                result = R.drawable.ic_bike;
                break;
            case ECO:
                result = R.drawable.ic_green_car;
                break;
            case ESTATE:
                result = R.drawable.ic_estate;
                break;
            case EXECUTIVE:
                result = R.drawable.ic_lux;
                break;
            case MPV:
                result = R.drawable.ic_mpv;
                break;
            case PUSH_BIKE:
                result = R.drawable.ic_push_bike;
                break;
            case SALOON:
                result = R.drawable.ic_saloon;
                break;
            case VAN:
                result = R.drawable.ic_van;
                break;
        }
        return result;
    }

    @Override
    public void setActive(boolean isActive) {
        setIconHolderActive(isActive);
        // Going inactive hides the time and error views, but becoming active does not show them
        // again; only setProgress, setError or setResponseTime do that.
        if (!isActive) {
            responseTime.setVisibility(GONE);
            errorView.setVisibility(GONE);
        }
    }

    public void setIconHolderActive(boolean isActive) {
        if (withColor) {
            iconHolder.setBackgroundColor(ContextCompat.getColor(getContext(),
                    isActive ? R.color.color_service_icon_holder : R.color.color_service_icon_holder_error));
        }
    }

    @Override
    public void setProgress(boolean showProgress) {
        // Example: with loading finished (false) and error true, the error view shows and the time
        // hides; while loading (true), both hide whatever the error flag is.
        errorView.setVisibility(!showProgress && error ? VISIBLE : GONE);
        responseTime.setVisibility(showProgress || error ? GONE : VISIBLE);
    }

    @Override
    public void setError(boolean isError) {
        this.error = isError;
        responseTime.setVisibility(isError ? GONE : VISIBLE);
        errorView.setVisibility(isError ? VISIBLE : GONE);
        // An error paints the holder in the error colour and a cleared error paints it in the
        // normal colour, as long as withColor is true.
        setIconHolderActive(!isError);
    }

    @Override
    public void setResponseTime(String time) {
        // While an error is recorded, the new time is dropped rather than stored, so it won't
        // appear after setError(false) unless it is set again.
        if (!error) {
            responseTime.setText(time);
            responseTime.setVisibility(VISIBLE);
        }
    }
}
