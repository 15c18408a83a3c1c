// Stand-in for android-spinnerwheel's WheelViewAdapter (not served here): what a wheel shows.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
