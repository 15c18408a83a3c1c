/*
 * Sits between the presenter and its views as a ResendTimerView that records each call as a
 * command object. Each setter creates a command, registers it with mViewCommands, forwards the
 * call to every attached view while noting it in that view's current state, and then reports
 * completion. restoreState replays the stored commands onto a view that attaches later, so that
 * view gets the same button, visibility and timer state.
 */
package com.valmelia.booking.lib.ui.activities.account;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class ResendTimerView$$State extends MvpViewState<ResendTimerView> implements ResendTimerView {
    private ViewCommands<ResendTimerView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(ResendTimerView view, Set<ViewCommand<ResendTimerView>> currentState) {
        // If nothing has been recorded, there is nothing to replay.
        if(this.mViewCommands.isEmpty()) {
            return;
        }
        this.mViewCommands.reapply(view, currentState);
    }

    @Override
    public void setResendButtonAvailability(boolean available) {
        SetResendButtonAvailabilityCommand setResendButtonAvailabilityCommand = new SetResendButtonAvailabilityCommand(available);
        // Recording happens before the attached-view check, so a call made while no view is
        // attached is still kept for the next restoreState; afterApply is skipped in that case.
        this.mViewCommands.beforeApply(setResendButtonAvailabilityCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }
        for(ResendTimerView view: this.mViews) {
            // The command is added to this view's current state before the call; that per-view
            // state is what restoreState hands to reapply.
            this.getCurrentState(view).add(setResendButtonAvailabilityCommand);
            view.setResendButtonAvailability(available);
        }
        this.mViewCommands.afterApply(setResendButtonAvailabilityCommand);
    }

    @Override
    public void setTimerVisibility(boolean visible) {
        SetTimerVisibilityCommand setTimerVisibilityCommand = new SetTimerVisibilityCommand(visible);
        this.mViewCommands.beforeApply(setTimerVisibilityCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }
        for(ResendTimerView view: this.mViews) {
            this.getCurrentState(view).add(setTimerVisibilityCommand);
            view.setTimerVisibility(visible);
        }
        this.mViewCommands.afterApply(setTimerVisibilityCommand);
    }

    @Override
    public void setTimerValue(String formattedValue) {
        SetTimerValueCommand setTimerValueCommand = new SetTimerValueCommand(formattedValue);
        this.mViewCommands.beforeApply(setTimerValueCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }
        for(ResendTimerView view: this.mViews) {
            this.getCurrentState(view).add(setTimerValueCommand);
            view.setTimerValue(formattedValue);
        }
        this.mViewCommands.afterApply(setTimerValueCommand);
    }

    public class SetResendButtonAvailabilityCommand extends ViewCommand<ResendTimerView> {
        public final boolean available;
        SetResendButtonAvailabilityCommand(boolean available) {
            // AddToEndStrategy appends each call to the stored queue instead of replacing earlier
            // ones, so a replay repeats every call in order.
            super("setResendButtonAvailability", AddToEndStrategy.class);
            this.available = available;
        }

        @Override
        public void apply(ResendTimerView mvpView) {
            mvpView.setResendButtonAvailability(this.available);
            // A replayed command marks itself as applied on the receiving view, as the setters do
            // for live calls.
            ResendTimerView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetTimerVisibilityCommand extends ViewCommand<ResendTimerView> {
        public final boolean visible;
        SetTimerVisibilityCommand(boolean visible) {
            super("setTimerVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ResendTimerView mvpView) {
            mvpView.setTimerVisibility(this.visible);
            ResendTimerView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetTimerValueCommand extends ViewCommand<ResendTimerView> {
        public final String value;
        SetTimerValueCommand(String value) {
            // Same strategy here, so every timer value is kept, not only the latest.
            super("setTimerValue", AddToEndStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(ResendTimerView mvpView) {
            mvpView.setTimerValue(this.value);
            ResendTimerView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
