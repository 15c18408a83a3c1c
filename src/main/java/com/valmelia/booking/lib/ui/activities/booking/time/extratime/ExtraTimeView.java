/*
 * View told only that the extra time step has finished.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import com.arellomobile.mvp.MvpView;

public interface ExtraTimeView extends MvpView {

    void onComplete();
}
