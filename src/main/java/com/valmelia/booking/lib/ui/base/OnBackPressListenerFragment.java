package com.valmelia.booking.lib.ui.base;

import com.valmelia.booking.lib.ui.activities.OnBackPressedListener;

/**
 * Fragment that its host activity asks first when back is pressed.
 */
public abstract class OnBackPressListenerFragment extends BaseFragment implements OnBackPressedListener {
}
