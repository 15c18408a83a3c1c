/*
 * Primary navigation-drawer item that renders with the app's v_drawer_item layout instead of the
 * library default.
 */
package com.valmelia.booking.lib.ui.view;

import com.valmelia.booking.lib.R;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class EchoPrimaryDrawerItem extends PrimaryDrawerItem {
    @Override
    public int getLayoutRes() {
        return R.layout.v_drawer_item;
    }
}
