/*
 * A table row that inflates its own layout and fills a name cell and a value cell from one service
 * parameter, once, at construction.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.ServiceParameter;

public class ServiceParameterView extends TableRow {

    public ServiceParameterView(Context context, ServiceParameter serviceParameter) {
        super(context);
        // inflate attaches the layout to this row, so the findViewById lookups below search the
        // row's own children.
        inflate(context, R.layout.v_service_parameter, this);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView valueView = (TextView) findViewById(R.id.value);
        nameView.setText(serviceParameter.getName());
        valueView.setText(serviceParameter.getValue());
    }
}
