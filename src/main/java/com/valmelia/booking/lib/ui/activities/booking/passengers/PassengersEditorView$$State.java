/*
 * Records each complete() call as a command and forwards it to every attached
 * PassengersEditorView. A view that attaches later can then be given the recorded commands through
 * restoreState.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Iterator;
import java.util.Set;

public class PassengersEditorView$$State extends MvpViewState<PassengersEditorView> implements PassengersEditorView {

    private ViewCommands<PassengersEditorView> mViewCommands = new ViewCommands();


    public void restoreState(PassengersEditorView view, Set<ViewCommand<PassengersEditorView>> currentState) {

        // When nothing has been recorded there is nothing to replay.
        if (mViewCommands.isEmpty())

        {

            return;
        }
        mViewCommands.reapply(view, currentState);
    }


    public void complete(int count) {
        CompleteCommand completeCommand = new CompleteCommand(count);
        // The command is recorded before the attached-view check, so it is kept even when no view
        // is present. In that case afterApply is not reached.
        mViewCommands.beforeApply(completeCommand);

        if ((mViews == null) || (mViews.isEmpty()))

        {

            return;
        }
        Iterator iterator = mViews.iterator();

        while (iterator.hasNext()) {

            PassengersEditorView view = (PassengersEditorView) iterator.next();
            // The command goes into this view's current state before the call, which marks it as
            // already delivered to this view.
            getCurrentState(view).add(completeCommand);
            view.complete(count);

        }

        mViewCommands.afterApply(completeCommand);
    }


    public class CompleteCommand
            extends ViewCommand<PassengersEditorView> {
        public final int count;

        CompleteCommand(int count) {

            super("complete", AddToEndStrategy.class);


            this.count = count;
        }


        public void apply(PassengersEditorView view) {
            view.complete(count);
            getCurrentState(view).add(this);
        }
    }
}
