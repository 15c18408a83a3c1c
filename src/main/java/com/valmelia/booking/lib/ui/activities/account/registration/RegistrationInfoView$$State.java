/*
 * Records the calls made on a view that shows account details as commands, queues them and
 * forwards them to every attached view, replaying the queue through restoreState when a view
 * attaches. Its five methods share one pattern: build the command, queue it, return early when no
 * view is attached, otherwise mark and call each view. The strategies differ: showInfo keeps only
 * its latest call, while modal errors, errors and progress changes accumulate. Commands store
 * their arguments in final fields so a replay passes the view exactly what the original call did.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class RegistrationInfoView$$State extends MvpViewState<RegistrationInfoView> implements RegistrationInfoView {

    @Override
    public void restoreState(RegistrationInfoView mvpView, Set<ViewCommand<RegistrationInfoView>> currentState) {
        // Returning here when the queue is empty skips the replay; otherwise reapply gets the
        // queue and this view's current-state set.
        if (mViewCommands.isEmpty()) {
            return;
        }
        mViewCommands.reapply(mvpView, currentState);
    }

    /**
     * One queue for this view state, shared by every attached view.
     */
    private ViewCommands<RegistrationInfoView> mViewCommands = new ViewCommands<>();

    @Override
    public void showInfo(String accountNumber, String accountName, String accountContactName, String email, String phone) {
        ShowInfoCommand showInfoCommand = new ShowInfoCommand(accountNumber, accountName, accountContactName, email, phone);
        // Queued even when no view is attached, so the info still reaches a view attached later.
        mViewCommands.beforeApply(showInfoCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationInfoView mView : mViews) {
            // Marked in this view's current-state set first, the set that restoreState later hands
            // to reapply.
            getCurrentState(mView).add(showInfoCommand);
            mView.showInfo(accountNumber, accountName, accountContactName, email, phone);
        }

        mViewCommands.afterApply(showInfoCommand);
    }

    @Override
    public void showModalError(BookingException exception, String title) {
        // The title is stored in the command's title field and passed back in the same position.
        ShowModalErrorCommand showModalErrorCommand = new ShowModalErrorCommand(exception, title);
        // AddToEndStrategy keeps every modal error, so two failures before a view attaches are
        // both shown on replay, in call order.
        mViewCommands.beforeApply(showModalErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationInfoView mView : mViews) {
            getCurrentState(mView).add(showModalErrorCommand);
            mView.showModalError(exception, title);
        }

        mViewCommands.afterApply(showModalErrorCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        // Each show and hide is queued separately; replay runs them in order, so the view ends in
        // the state of the last call.
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationInfoView mView : mViews) {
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

        for (RegistrationInfoView mView : mViews) {
            getCurrentState(mView).add(hideProgressCommand);
            mView.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationInfoView mView : mViews) {
            getCurrentState(mView).add(showErrorCommand);
            mView.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }




    /**
     * The accountContactName argument is stored as contactName and passed back as the third
     * argument, the position showInfo expects.
     */
    public class ShowInfoCommand extends ViewCommand<RegistrationInfoView> {
        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        ShowInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            // AddToEndSingleStrategy drops any earlier showInfo command from the queue before
            // adding this one, so after three showInfo calls only one ShowInfoCommand remains and
            // replay shows the latest details.
            super("showInfo", AddToEndSingleStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(RegistrationInfoView mvpView) {
            // Re-invokes the view and adds this command to its current-state set, the same two
            // steps every command here takes.
            mvpView.showInfo(accountNumber, accountName, contactName, email, phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<RegistrationInfoView> {
        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException exception, String title) {
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.title = title;
        }

        @Override
        public void apply(RegistrationInfoView mvpView) {
            mvpView.showModalError(exception, title);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<RegistrationInfoView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationInfoView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<RegistrationInfoView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationInfoView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<RegistrationInfoView> {
        /**
         * Kept so the same exception is passed to the view again on replay.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(RegistrationInfoView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

}
