/*
 * View told which email address a receipt was sent to.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface ReceiptView extends ProgressMvpView {

    void receiptSent(String email);
}
