/*
 * Records each PhoneView call as a command object and forwards it to every attached view, so a
 * view that attaches later can be brought back to the same state. Each public method builds a
 * command and passes it to mViewCommands.beforeApply so the command's strategy can update the
 * shared queue. It then applies the call to each view in mViews, marking the command in that
 * view's current state, and finally calls afterApply. restoreState replays the queue to a newly
 * attached view through each command's apply method, which repeats the same view call and the same
 * bookkeeping.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.CountryCode;

import java.util.Set;

public class PhoneView$$State extends MvpViewState<PhoneView> implements PhoneView {

    /**
     * Shared queue of commands that outlives attached views; what stays in it depends on each
     * command's strategy, and it is the only record restoreState can replay from.
     */
    private ViewCommands<PhoneView> mViewCommands = new ViewCommands();

    /* public methods */
    @Override
    public void restoreState(PhoneView view, Set<ViewCommand<PhoneView>> currentState) {
        // With nothing queued there is nothing to replay, so the view keeps whatever it already
        // shows.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // reapply hands the view each queued command not already in currentState, so commands the
        // view has received are not applied to it twice.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void onPhoneChecked(String phone) {
        OnPhoneCheckedCommand onPhoneCheckedCommand = new OnPhoneCheckedCommand(phone);
        // beforeApply runs before the view check so the command enters the queue even when no view
        // is attached.
        mViewCommands.beforeApply(onPhoneCheckedCommand);

        // Returning here skips afterApply, so a one-time command like this one stays queued and is
        // delivered to the next view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            // Marking the command in this view's current state before calling the view keeps
            // restoreState from replaying it to the same view.
            getCurrentState(mView).add(onPhoneCheckedCommand);
            mView.onPhoneChecked(phone);
        }

        // afterApply lets the strategy drop the command once views have received it; for
        // OneExecutionStateStrategy this means later views never see it.
        mViewCommands.afterApply(onPhoneCheckedCommand);
    }

    @Override
    public void showCountryCode(CountryCode countryCode) {
        ShowCountryCodeCommand showCountryCodeCommand = new ShowCountryCodeCommand(countryCode);
        // Every public method below follows the same order as onPhoneChecked, and only the
        // strategy chosen in each command's constructor changes what the queue keeps.
        mViewCommands.beforeApply(showCountryCodeCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showCountryCodeCommand);
            mView.showCountryCode(countryCode);
        }

        mViewCommands.afterApply(showCountryCodeCommand);
    }

    @Override
    public void openCountryCodeSelector(CountryCode countryCode) {
        OpenCountryCodeSelectorCommand openCountryCodeSelectorCommand = new OpenCountryCodeSelectorCommand(countryCode);
        mViewCommands.beforeApply(openCountryCodeSelectorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(openCountryCodeSelectorCommand);
            mView.openCountryCodeSelector(countryCode);
        }

        mViewCommands.afterApply(openCountryCodeSelectorCommand);
    }

    @Override
    public void showEnterPhoneText(String text) {
        ShowEnterPhoneTextCommand showEnterPhoneTextCommand = new ShowEnterPhoneTextCommand(text);
        mViewCommands.beforeApply(showEnterPhoneTextCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showEnterPhoneTextCommand);
            mView.showEnterPhoneText(text);
        }

        mViewCommands.afterApply(showEnterPhoneTextCommand);
    }

    @Override
    public void showNationalNumber(String phone) {
        ShowNationalNumberCommand showNationalNumberCommand = new ShowNationalNumberCommand(phone);
        mViewCommands.beforeApply(showNationalNumberCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showNationalNumberCommand);
            mView.showNationalNumber(phone);
        }

        mViewCommands.afterApply(showNationalNumberCommand);
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showErrorCommand);
            mView.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        ShowInfoCommand showInfoCommand = new ShowInfoCommand(accountNumber, accountName, contactName, email, phone);
        mViewCommands.beforeApply(showInfoCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showInfoCommand);
            mView.showInfo(accountNumber, accountName, contactName, email, phone);
        }

        mViewCommands.afterApply(showInfoCommand);
    }

    @Override
    public void showModalError(BookingException e, String title) {
        ShowModalErrorCommand showModalErrorCommand = new ShowModalErrorCommand(e, title);
        mViewCommands.beforeApply(showModalErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showModalErrorCommand);
            mView.showModalError(e, title);
        }

        mViewCommands.afterApply(showModalErrorCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        // showProgress and hideProgress both keep every call in the queue, so replay applies them
        // in order and leaves the view in the state of the last one; show then hide replays as
        // shown, then hidden.
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(showProgressCommand);
            mView.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PhoneView mView : mViews) {
            getCurrentState(mView).add(hideProgressCommand);
            mView.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }


    /* public classes */
    public class HideProgressCommand extends ViewCommand<PhoneView> {
        HideProgressCommand() {
            // The first argument is the command's tag; the strategy class decides how beforeApply
            // and afterApply treat this command in the queue.
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.hideProgress();
            // apply is what reapply calls during restore; adding the command to the view's current
            // state afterwards records it as delivered to that view.
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<PhoneView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<PhoneView> {
        /**
         * Public final fields hold the original call's arguments, so a replay passes exactly what
         * the presenter sent.
         */
        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException e, String title) {
            // AddToEndStrategy keeps every modal error in the queue, so each one is shown again
            // when a view reattaches.
            super("showModalError", AddToEndStrategy.class);
            this.exception = e;
            this.title = title;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showModalError(this.exception, this.title);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowInfoCommand extends ViewCommand<PhoneView> {
        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        ShowInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            // AddToEndSingleStrategy keeps only the latest account details: two showInfo calls
            // leave one queued command carrying the second call's five values.
            super("showInfo", AddToEndSingleStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showInfo(this.accountNumber, this.accountName, this.contactName, this.email, this.phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PhoneView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // OneExecutionStateStrategy shows the error once; after delivery it is not replayed on
            // reattach, but while no view is attached it waits in the queue.
            super("showError", OneExecutionStateStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showError(this.e);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowNationalNumberCommand extends ViewCommand<PhoneView> {
        public final String phone;

        ShowNationalNumberCommand(String phone) {
            // Only the most recent national number survives in the queue, replacing any earlier
            // one.
            super("showNationalNumber", AddToEndSingleStrategy.class);
            this.phone = phone;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showNationalNumber(this.phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowEnterPhoneTextCommand extends ViewCommand<PhoneView> {
        public final String text;

        ShowEnterPhoneTextCommand(String text) {
            // AddToEndStrategy keeps every prompt text in order, so replay shows them in sequence
            // and ends on the last.
            super("showEnterPhoneText", AddToEndStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showEnterPhoneText(this.text);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenCountryCodeSelectorCommand extends ViewCommand<PhoneView> {
        public final CountryCode countryCode;

        OpenCountryCodeSelectorCommand(CountryCode countryCode) {
            // The selector opens once; a reattached view does not open it again after it has been
            // delivered.
            super("openCountryCodeSelector", OneExecutionStateStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.openCountryCodeSelector(this.countryCode);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCountryCodeCommand extends ViewCommand<PhoneView> {
        public final CountryCode countryCode;

        ShowCountryCodeCommand(CountryCode countryCode) {
            // A newer country code replaces the queued one, so replay shows only the latest
            // selection.
            super("showCountryCode", AddToEndSingleStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.showCountryCode(this.countryCode);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPhoneCheckedCommand extends ViewCommand<PhoneView> {
        public final String phone;

        OnPhoneCheckedCommand(String phone) {
            // The phone check result is delivered once and then dropped from the queue.
            super("onPhoneChecked", OneExecutionStateStrategy.class);
            this.phone = phone;
        }

        @Override
        public void apply(PhoneView mvpView) {
            mvpView.onPhoneChecked(this.phone);
            getCurrentState(mvpView).add(this);
        }
    }

}
