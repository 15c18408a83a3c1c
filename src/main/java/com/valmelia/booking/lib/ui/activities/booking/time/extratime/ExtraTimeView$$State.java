/*
 * Records each onComplete call as a view command and forwards it to every attached ExtraTimeView,
 * so the call can be replayed to views that attach later. onComplete registers the command with
 * mViewCommands. It then delivers the command to each view in mViews, adds it to that view's
 * current state, and calls afterApply. restoreState replays the stored commands to a view that has
 * just attached.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class ExtraTimeView$$State extends MvpViewState<ExtraTimeView> implements ExtraTimeView {

    private ViewCommands<ExtraTimeView> mViewCommands
            = new ViewCommands<>();

    @Override
    public void restoreState(ExtraTimeView view, Set<ViewCommand<ExtraTimeView>> currentState) {
        // When nothing has been recorded, there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void onComplete() {
        OnCompleteCommand onCompleteCommand = new OnCompleteCommand();
        mViewCommands.beforeApply(onCompleteCommand);

        Set<ExtraTimeView> views = mViews;
        // The command was already passed to beforeApply, so even with no attached view it stays
        // recorded for restoreState to reapply later; only afterApply is skipped.
        if (views == null || views.isEmpty()) {
            return;
        }
        for (ExtraTimeView view : views) {
            getCurrentState(view).add(onCompleteCommand);
            view.onComplete();
        }

        mViewCommands.afterApply(onCompleteCommand);
    }

    public class OnCompleteCommand extends ViewCommand<ExtraTimeView> {
        OnCompleteCommand() {
            // AddToEndStrategy appends each onComplete to the recorded commands instead of
            // replacing an earlier one.
            super("onComplete", AddToEndStrategy.class);
        }

        @Override
        public void apply(ExtraTimeView mvpView) {
            mvpView.onComplete();
            // Marks the command in the replayed view's current state, as the loop in onComplete
            // does for direct calls.
            getCurrentState(mvpView).add(this);
        }
    }
}
