/*
 * Sits between the presenter and the activity. Each PushSwitchAccountView method wraps its call in
 * a command, records it in mViewCommands and forwards it to every attached view. When a view
 * attaches later, restoreState replays the recorded commands it has not yet received. The strategy
 * class given to each command decides, inside beforeApply and afterApply, whether the command
 * stays queued.
 */
package com.valmelia.booking.lib.ui.activities.push;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

/**
 * Records each view call as a command, so it can be replayed to a view that attaches later or is
 * recreated. With AddToEndStrategy every such command is appended and none is dropped. Replay therefore
 * repeats the whole sequence in order, for example showProgress followed by hideProgress.
 */
public class PushSwitchAccountView$$State extends MvpViewState<PushSwitchAccountView> implements PushSwitchAccountView
{
    @Override
    public void restoreState(PushSwitchAccountView view, Set<ViewCommand<PushSwitchAccountView>> currentState)
    {
        // With nothing recorded there is nothing to replay, so reapply is skipped.
        if (mViewCommands.isEmpty())
        {
            return;
        }

        // currentState holds the commands this view has already received, which lets reapply skip
        // them and run only the rest in order.
        mViewCommands.reapply(view, currentState);
    }


    public class ShowLongMessageCommand extends ViewCommand<PushSwitchAccountView>
    {
        /**
         * The text is kept on the command so that a replay shows the same message as the original
         * call.
         */
        public final String message;

        ShowLongMessageCommand(String message)
        {
            super("showLongMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.showLongMessage(message);
            // Marks the command as received by this view, so a later restoreState for the same
            // view does not apply it twice.
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showLongMessage(String message)
    {
        ShowLongMessageCommand showLongMessageCommand = new ShowLongMessageCommand(message);
        // Recording happens before the attached-view check, so a message sent while no view is
        // attached is still queued for restoreState.
        mViewCommands.beforeApply(showLongMessageCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            // The command joins the view's current state before the call, so it counts as
            // delivered to this view.
            getCurrentState(view).add(showLongMessageCommand);
            view.showLongMessage(message);
        }

        // afterApply runs only when at least one view was attached; with none, the command stays
        // as beforeApply left it.
        mViewCommands.afterApply(showLongMessageCommand);
    }

    public class CloseScreenCommand extends ViewCommand<PushSwitchAccountView>
    {
        CloseScreenCommand()
        {
            // Uses the same AddToEndStrategy as showLongMessage, and the command carries no data.
            super("closeScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.closeScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void closeScreen()
    {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        mViewCommands.beforeApply(closeScreenCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            getCurrentState(view).add(closeScreenCommand);
            view.closeScreen();
        }

        mViewCommands.afterApply(closeScreenCommand);
    }

    public class OpenNotificationScreenCommand extends ViewCommand<PushSwitchAccountView>
    {
        OpenNotificationScreenCommand()
        {
            // Unlike the others, this command uses OneExecutionStateStrategy, which in this
            // library drops it once it has run, so a recreated activity does not fire the pending
            // intent again.
            super("openNotificationScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.openNotificationScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void openNotificationScreen()
    {
        OpenNotificationScreenCommand openNotificationScreenCommand = new OpenNotificationScreenCommand();
        // If no view is attached, the command stays queued and runs on the next restoreState, and
        // that is when the pending intent is sent.
        mViewCommands.beforeApply(openNotificationScreenCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            getCurrentState(view).add(openNotificationScreenCommand);
            view.openNotificationScreen();
        }

        mViewCommands.afterApply(openNotificationScreenCommand);
    }

    public class ShowProgressCommand extends ViewCommand<PushSwitchAccountView>
    {
        ShowProgressCommand()
        {
            // Replay applies show and hide in the recorded order, so the last one recorded decides
            // whether the progress view ends up visible.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showProgress()
    {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    public class HideProgressCommand extends ViewCommand<PushSwitchAccountView>
    {
        HideProgressCommand()
        {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideProgress()
    {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    public class ShowErrorCommand extends ViewCommand<PushSwitchAccountView>
    {
        /**
         * The exception is kept on the command so that a replay passes the same instance to
         * showError.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e)
        {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PushSwitchAccountView mvpView)
        {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showError(BookingException e)
    {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(PushSwitchAccountView view : mViews)
        {
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * One queue of recorded commands is shared by all attached views, and each view's delivered
     * subset is tracked separately through getCurrentState.
     */
    private ViewCommands<PushSwitchAccountView> mViewCommands = new ViewCommands<>();

}
