package com.valmelia.booking.lib.ui.view;

import com.valmelia.booking.lib.R;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

public class EchoSecondaryDrawerItem extends SecondaryDrawerItem {
    @Override
    public int getLayoutRes() {
        return R.layout.v_secondary_drawer_item;
    }
}
