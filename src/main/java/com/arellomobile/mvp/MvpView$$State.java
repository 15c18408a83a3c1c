/*
 * Replays the stored MvpView commands from a ViewCommands list onto a given view when its state is
 * restored.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;

import java.util.Set;

public class MvpView$$State extends MvpViewState<MvpView> implements MvpView
{

	@Override
	public void restoreState(MvpView view, Set<ViewCommand<MvpView>> currentState)
	{
		// With no stored commands, reapply is skipped and currentState is left as passed.
		if(mViewCommands.isEmpty())
		{
			return;
		}

		mViewCommands.reapply(view, currentState);
	}

	private ViewCommands<MvpView> mViewCommands = new ViewCommands<>();
}
