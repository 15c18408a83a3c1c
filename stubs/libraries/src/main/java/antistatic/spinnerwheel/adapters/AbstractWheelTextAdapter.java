// Stand-in for android-spinnerwheel's AbstractWheelTextAdapter (not served here).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each item's text in a plain TextView, or in the item layout set with setItemResource, whose root must be a
 * TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected final Context context;
    private int itemResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        itemResourceId = itemResource;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = itemResourceId == TEXT_VIEW_ITEM_RESOURCE ? new TextView(context)
                    : (TextView) LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        view.setText(getItemText(index));
        return view;
    }
}
