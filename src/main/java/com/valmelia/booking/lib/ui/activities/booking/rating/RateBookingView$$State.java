/*
 * Records every call made on a RateBookingView as a command object and forwards it to each
 * attached view, so a view that attaches later, or returns after being rebuilt, can be replayed
 * the same calls in the same order. Each interface method builds its command and hands it to the
 * shared mViewCommands queue through beforeApply. If views are attached, it then marks the command
 * in each view's current state, calls the real method and finishes with afterApply. restoreState
 * is the other half of the cycle and replays the queue onto one view. Every command uses
 * AddToEndStrategy, so the queue keeps each call in call order, repeats included.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.RatingQuestionType;

import java.util.List;
import java.util.Set;

public class RateBookingView$$State extends MvpViewState<RateBookingView> implements RateBookingView {

    /**
     * The one command queue shared by all views this state serves; every interface method writes
     * to it and restoreState reads it.
     */
    private ViewCommands<RateBookingView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(RateBookingView view, Set<ViewCommand<RateBookingView>> currentState) {
        // With nothing queued there is nothing to replay, so the view is left untouched.
        if (mViewCommands.isEmpty()) {
            return;
        }
        // currentState holds the commands this view has already received, filled both by the loops
        // below and by each command's apply, so the library skips those and runs only the rest, in
        // queue order.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void ratingSent() {
        RatingSentCommand command = new RatingSentCommand();
        // beforeApply comes before the view check so the command is queued even when no view is
        // attached; under AddToEndStrategy it is appended at the end.
        mViewCommands.beforeApply(command);

        // With no view attached the call ends here, leaving the command only in the queue; the
        // next restoreState delivers it.
        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            // Marking the command before calling the view keeps a later restoreState from running
            // it on this view a second time.
            getCurrentState(mView).add(command);
            mView.ratingSent();
        }

        // Reached only when at least one view was attached; it gives the strategy its chance to
        // adjust the queue after delivery.
        mViewCommands.afterApply(command);
    }

    @Override
    public void showDriverPhoto(byte[] byteArray) {
        // The command keeps a reference to the caller's array, not a copy, so changes made to that
        // array afterwards show up when the command is replayed.
        ShowDriverPhotoCommand command = new ShowDriverPhotoCommand(byteArray);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showDriverPhoto(byteArray);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setButtonNextVisibility(boolean visible) {
        SetButtonNextVisibilityCommand command = new SetButtonNextVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setButtonNextVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setButtonSubmitVisibility(boolean visible) {
        SetButtonSubmitVisibilityCommand command = new SetButtonSubmitVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setButtonSubmitVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setButtonNextEnabled(boolean enabled) {
        SetButtonNextEnabledCommand command = new SetButtonNextEnabledCommand(enabled);
        // Example: setButtonNextEnabled(false) and then setButtonNextEnabled(true) with no view
        // attached leaves both commands queued; a view attached afterwards receives false and then
        // true and ends enabled, because AddToEndStrategy drops neither.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setButtonNextEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setIndicatorVisibility(boolean visible) {
        SetIndicatorVisibilityCommand command = new SetIndicatorVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setIndicatorVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showSurveyLayout(List<RatingQuestionType> ratingQuestions) {
        // As with the photo bytes, the command holds the caller's List itself, so a replay shows
        // whatever that list contains at replay time.
        ShowSurveyLayoutCommand command = new ShowSurveyLayoutCommand(ratingQuestions);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showSurveyLayout(ratingQuestions);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setButtonSubmitEnabled(boolean enabled) {
        SetButtonSubmitEnabledCommand command = new SetButtonSubmitEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setButtonSubmitEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showPrice(String priceString) {
        ShowPriceCommand command = new ShowPriceCommand(priceString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showPrice(priceString);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDriverName(String driverName) {
        ShowDriverNameCommand command = new ShowDriverNameCommand(driverName);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showDriverName(driverName);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showVehicle(String vehicleDescription) {
        ShowVehicleCommand command = new ShowVehicleCommand(vehicleDescription);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showVehicle(vehicleDescription);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideDriver() {
        HideDriverCommand command = new HideDriverCommand();
        // hideDriver and showDriverName are queued as separate commands, so after a replay the
        // driver area ends in whichever state was requested last.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.hideDriver();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideVehicle() {
        HideVehicleCommand command = new HideVehicleCommand();
        // The same holds for hideVehicle against showVehicle: both stay queued and replay in call
        // order.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.hideVehicle();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPriceVisible(boolean visible) {
        SetPriceVisibleCommand command = new SetPriceVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.setPriceVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        // Progress calls pile up in the queue like all the others; a replay runs every
        // showProgress and hideProgress in order, so the view ends in the state of the last one.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        // The exception object itself is queued, so a view that attaches after the error still has
        // it shown on replay, once for each time showError was called.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
            return;

        for (RateBookingView mView : mViews) {
            getCurrentState(mView).add(command);
            mView.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each nested command pairs the method's name with AddToEndStrategy and, where the method
     * takes arguments, keeps them in final fields so a replay repeats the exact call.
     */
    public class RatingSentCommand extends ViewCommand<RateBookingView> {
        RatingSentCommand() {
            super("ratingSent", AddToEndStrategy.class);
        }

        /**
         * apply is what the replay runs; it calls the view and then records the command in that
         * view's state, the same bookkeeping the interface methods do inline.
         */
        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.ratingSent();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowDriverPhotoCommand extends ViewCommand<RateBookingView> {
        public final byte[] byteArray;

        ShowDriverPhotoCommand(byte[] byteArray) {
            super("showDriverPhoto", AddToEndStrategy.class);
            this.byteArray = byteArray;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showDriverPhoto(byteArray);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetButtonNextVisibilityCommand extends ViewCommand<RateBookingView> {
        public final boolean visible;

        SetButtonNextVisibilityCommand(boolean visible) {
            super("setButtonNextVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setButtonNextVisibility(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetButtonSubmitVisibilityCommand extends ViewCommand<RateBookingView> {
        public final boolean visible;

        SetButtonSubmitVisibilityCommand(boolean visible) {
            super("setButtonSubmitVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setButtonSubmitVisibility(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetButtonNextEnabledCommand extends ViewCommand<RateBookingView> {
        public final boolean enabled;

        SetButtonNextEnabledCommand(boolean enabled) {
            super("setButtonNextEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setButtonNextEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetIndicatorVisibilityCommand extends ViewCommand<RateBookingView> {
        public final boolean visible;

        SetIndicatorVisibilityCommand(boolean visible) {
            super("setIndicatorVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setIndicatorVisibility(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowSurveyLayoutCommand extends ViewCommand<RateBookingView> {
        /**
         * Holds the same list the interface method receives as ratingQuestions; only the field
         * name differs.
         */
        public final List<RatingQuestionType> questionTypes;

        ShowSurveyLayoutCommand(List<RatingQuestionType> questionTypes) {
            super("showSurveyLayout", AddToEndStrategy.class);
            this.questionTypes = questionTypes;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showSurveyLayout(questionTypes);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetButtonSubmitEnabledCommand extends ViewCommand<RateBookingView> {
        public final boolean enabled;

        SetButtonSubmitEnabledCommand(boolean enabled) {
            super("setButtonSubmitEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setButtonSubmitEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPriceCommand extends ViewCommand<RateBookingView> {
        public final String priceString;

        ShowPriceCommand(String priceString) {
            super("showPrice", AddToEndStrategy.class);
            this.priceString = priceString;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showPrice(priceString);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowDriverNameCommand extends ViewCommand<RateBookingView> {
        public final String driverName;

        ShowDriverNameCommand(String driverName) {
            super("showDriverName", AddToEndStrategy.class);
            this.driverName = driverName;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showDriverName(driverName);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowVehicleCommand extends ViewCommand<RateBookingView> {
        public final String vehicleDescription;

        ShowVehicleCommand(String vehicleDescription) {
            super("showVehicle", AddToEndStrategy.class);
            this.vehicleDescription = vehicleDescription;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showVehicle(vehicleDescription);
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideDriverCommand extends ViewCommand<RateBookingView> {
        HideDriverCommand() {
            super("hideDriver", AddToEndStrategy.class);
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.hideDriver();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideVehicleCommand extends ViewCommand<RateBookingView> {
        HideVehicleCommand() {
            super("hideVehicle", AddToEndStrategy.class);
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.hideVehicle();
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetPriceVisibleCommand extends ViewCommand<RateBookingView> {
        public final boolean visible;

        SetPriceVisibleCommand(boolean visible) {
            super("setPriceVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.setPriceVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<RateBookingView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<RateBookingView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<RateBookingView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(RateBookingView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }
}
