/*
 * Records each DrawerView call as a command object so it can be delivered to every attached view
 * now and replayed to views that attach later. Each public method builds a command holding its
 * arguments and passes it to the shared ViewCommands queue through beforeApply. It then calls the
 * matching method on each attached view and marks the command as received by that view.
 * restoreState replays the queue to a newly attached view. Every command uses AddToEndStrategy, so
 * each call stays in the queue in call order.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class DrawerView$$State extends MvpViewState<DrawerView> implements DrawerView {

  /**
   * Shared by all attached views; its contents decide what a reattached view receives.
   */
  private ViewCommands<DrawerView> mViewCommands = new ViewCommands<>();

  public DrawerView$$State() {
  }

  @Override
  public void restoreState(DrawerView view, Set<ViewCommand<DrawerView>> currentState) {
    // With nothing queued there is nothing to replay. Otherwise reapply passes the queued commands
    // to the view, using currentState to skip those it already received.
    if (mViewCommands.isEmpty()) {
      return;
    }
    mViewCommands.reapply(view, currentState);
  }

  /**
   * Each command keeps the call's arguments in final fields so a replay repeats the exact call.
   * apply invokes the call and adds the command to the view's current state so that view does not
   * get it twice.
   */
  public class AccountSwitchedCommand extends ViewCommand<DrawerView> {
    AccountSwitchedCommand() {
      super("accountSwitched", AddToEndStrategy.class);
    }

    public void apply(DrawerView mvpView) {
      mvpView.accountSwitched();
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void accountSwitched() {
    AccountSwitchedCommand accountSwitchedCommand = new AccountSwitchedCommand();
    // Queueing happens before the view check, so a call made while no view is attached is still
    // kept for restoreState; in that case afterApply is not reached.
    mViewCommands.beforeApply(accountSwitchedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      // The command is marked in this view's state before the view method runs.
      getCurrentState(view).add(accountSwitchedCommand);
      view.accountSwitched();
    }

    mViewCommands.afterApply(accountSwitchedCommand);
  }

  public class ShowSelectAccountTypeCommand extends ViewCommand<DrawerView> {
    ShowSelectAccountTypeCommand() {
      super("showSelectAccountType", AddToEndStrategy.class);
    }

    public void apply(DrawerView mvpView) {
      mvpView.showSelectAccountType();
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showSelectAccountType() {
    ShowSelectAccountTypeCommand showSelectAccountTypeCommand = new ShowSelectAccountTypeCommand();
    mViewCommands.beforeApply(showSelectAccountTypeCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showSelectAccountTypeCommand);
      view.showSelectAccountType();
    }

    mViewCommands.afterApply(showSelectAccountTypeCommand);
  }

  public class ShowAddAccountDialogCommand extends ViewCommand<DrawerView> {
    public final boolean isPrivate;

    ShowAddAccountDialogCommand(boolean isPrivate) {
      super("showAddAccountDialog", AddToEndStrategy.class);
      this.isPrivate = isPrivate;
    }

    public void apply(DrawerView mvpView) {
      mvpView.showAddAccountDialog(isPrivate);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showAddAccountDialog(boolean isPrivate) {
    // isPrivate is the current profile flag from DrawerPresenter, carried unchanged to every view
    // and to replays.
    ShowAddAccountDialogCommand showAddAccountDialogCommand = new ShowAddAccountDialogCommand(isPrivate);
    mViewCommands.beforeApply(showAddAccountDialogCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showAddAccountDialogCommand);
      view.showAddAccountDialog(isPrivate);
    }

    mViewCommands.afterApply(showAddAccountDialogCommand);
  }

  public class ShowLoginScreenCommand extends ViewCommand<DrawerView> {
    public final boolean business;

    ShowLoginScreenCommand(boolean business) {
      super("showLoginScreen", AddToEndStrategy.class);
      this.business = business;
    }

    public void apply(DrawerView mvpView) {
      mvpView.showLoginScreen(business);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showLoginScreen(boolean business) {
    // business selects which login screen is shown. Every call is kept, so repeated requests are
    // all replayed in sequence.
    ShowLoginScreenCommand showLoginScreenCommand = new ShowLoginScreenCommand(business);
    mViewCommands.beforeApply(showLoginScreenCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showLoginScreenCommand);
      view.showLoginScreen(business);
    }

    mViewCommands.afterApply(showLoginScreenCommand);
  }

  public class ShowFooterCommand extends ViewCommand<DrawerView> {
    /**
     * Holds the already formatted footer text, so a replay shows it without rebuilding it from
     * resources.
     */
    public final String text;
    public final boolean isPrivate;

    ShowFooterCommand(String text, boolean isPrivate) {
      super("showFooter", AddToEndStrategy.class);
      this.text = text;
      this.isPrivate = isPrivate;
    }

    public void apply(DrawerView mvpView) {
      mvpView.showFooter(text, isPrivate);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showFooter(String text, boolean isPrivate) {
    ShowFooterCommand showFooterCommand = new ShowFooterCommand(text, isPrivate);
    mViewCommands.beforeApply(showFooterCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showFooterCommand);
      view.showFooter(text, isPrivate);
    }

    mViewCommands.afterApply(showFooterCommand);
  }

  public class ShowProgressCommand extends ViewCommand<DrawerView> {
    ShowProgressCommand() {
      super("showProgress", AddToEndStrategy.class);
    }

    public void apply(DrawerView mvpView) {
      mvpView.showProgress();
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showProgress() {
    ShowProgressCommand showProgressCommand = new ShowProgressCommand();
    mViewCommands.beforeApply(showProgressCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showProgressCommand);
      // showProgress and hideProgress are both kept and replayed in order. A view attached after a
      // finished switch therefore sees progress shown and then hidden, ending hidden.
      view.showProgress();
    }

    mViewCommands.afterApply(showProgressCommand);
  }

  public class HideProgressCommand extends ViewCommand<DrawerView> {
    HideProgressCommand() {
      super("hideProgress", AddToEndStrategy.class);
    }

    public void apply(DrawerView mvpView) {
      mvpView.hideProgress();
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void hideProgress() {
    HideProgressCommand hideProgressCommand = new HideProgressCommand();
    mViewCommands.beforeApply(hideProgressCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(hideProgressCommand);
      view.hideProgress();
    }

    mViewCommands.afterApply(hideProgressCommand);
  }

  public class ShowErrorCommand extends ViewCommand<DrawerView> {
    /**
     * The exception instance itself is held, so a replay shows the same error again.
     */
    public final BookingException e;

    ShowErrorCommand(BookingException e) {
      super("showError", AddToEndStrategy.class);
      this.e = e;
    }

    public void apply(DrawerView mvpView) {
      mvpView.showError(e);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showError(BookingException e) {
    ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
    mViewCommands.beforeApply(showErrorCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (DrawerView view : mViews) {
      getCurrentState(view).add(showErrorCommand);
      view.showError(e);
    }

    mViewCommands.afterApply(showErrorCommand);
  }
}
