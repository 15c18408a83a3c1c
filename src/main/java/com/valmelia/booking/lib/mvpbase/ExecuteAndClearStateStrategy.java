package com.valmelia.booking.lib.mvpbase;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.Iterator;
import java.util.List;

/**
 * The command runs once and is then cleared from the queue, so it is not replayed on a later
 * attach. A call still waiting for a view replaces earlier waiting calls of the same method.
 */
public class ExecuteAndClearStateStrategy implements StateStrategy {

    @Override
    public <View extends MvpView> void beforeApply(List<ViewCommand<View>> currentState, ViewCommand<View> incomingCommand) {
        Iterator<ViewCommand<View>> iterator = currentState.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTag().equals(incomingCommand.getTag())) {
                iterator.remove();
            }
        }
        currentState.add(incomingCommand);
    }

    @Override
    public <View extends MvpView> void afterApply(List<ViewCommand<View>> currentState, ViewCommand<View> incomingCommand) {
        currentState.remove(incomingCommand);
    }
}
