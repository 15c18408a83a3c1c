/*
 * A service card that adds a loading indicator and a table of the service's parameters to the base
 * card, with one row per parameter, rebuilt on every bind.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ServiceParameter;

public class FullServiceView extends ServiceView {

    private final View progressView;
    private TableLayout parametersContainer;

    public FullServiceView(Context context, int layoutId) {
        super(context, layoutId);
        progressView = findViewById(R.id.progress_view);
        parametersContainer = (TableLayout) findViewById(R.id.layout_parameters);
    }

    @Override
    public void setProgress(boolean showProgress) {
        super.setProgress(showProgress);
        // The base class already hides the time and error views while loading, and this shows the
        // spinner on top of that; GONE takes the spinner out of the layout once loading ends.
        progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(BookingService service, boolean isActive) {
        super.bind(service, isActive);

        // Cleared first so that a rebound or reused card shows only the new service's parameters
        // instead of adding them after the old rows.
        parametersContainer.removeAllViews();

        for (ServiceParameter parameter : service.getServiceParameters()) {
            parametersContainer.addView(new ServiceParameterView(getContext(), parameter),
                    new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
