/*
 * View that receives the passenger count chosen in the editor.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import com.arellomobile.mvp.MvpView;

public interface PassengersEditorView extends MvpView {

    void complete(int count);
}
