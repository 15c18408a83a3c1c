/*
 * Records each UserDetailsView call as a command carrying its argument. It delivers the command to
 * every attached view and keeps it in a shared queue so restoreState can replay it to a view that
 * attaches later. Each public method queues through beforeApply before checking for views, so
 * updates made while no view is attached are kept. All six commands use AddToEndStrategy. Each
 * user emission from UserDetailsPresenter therefore adds six more commands, replayed in call order
 * and ending with the latest values.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class UserDetailsView$$State extends MvpViewState<UserDetailsView> implements UserDetailsView {

  /**
   * Shared by all attached views; holds every queued command for replay.
   */
  private ViewCommands<UserDetailsView> mViewCommands = new ViewCommands<>();

  public UserDetailsView$$State() {
  }

  @Override
  public void restoreState(UserDetailsView view, Set<ViewCommand<UserDetailsView>> currentState) {
    // An empty queue leaves the view with nothing to catch up on. Otherwise reapply skips commands
    // listed in currentState, which apply and the per-method loops fill.
    if (mViewCommands.isEmpty()) {
      return;
    }
    mViewCommands.reapply(view, currentState);
  }

  /**
   * The name is kept in a final field so a replay shows the same first name. apply records the
   * command in the view's state after invoking it.
   */
  public class ShowFirstNameCommand extends ViewCommand<UserDetailsView> {
    public final String firstName;

    ShowFirstNameCommand(String firstName) {
      super("showFirstName", AddToEndStrategy.class);
      this.firstName = firstName;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.showFirstName(firstName);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showFirstName(String firstName) {
    ShowFirstNameCommand showFirstNameCommand = new ShowFirstNameCommand(firstName);
    mViewCommands.beforeApply(showFirstNameCommand);

    // The early return skips afterApply but leaves the command queued for restoreState.
    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      // Marking the command before calling the view stops restoreState from delivering it to this
      // view again.
      getCurrentState(view).add(showFirstNameCommand);
      view.showFirstName(firstName);
    }

    mViewCommands.afterApply(showFirstNameCommand);
  }

  public class ShowLastNameCommand extends ViewCommand<UserDetailsView> {
    public final String lastName;

    ShowLastNameCommand(String lastName) {
      super("showLastName", AddToEndStrategy.class);
      this.lastName = lastName;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.showLastName(lastName);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showLastName(String lastName) {
    ShowLastNameCommand showLastNameCommand = new ShowLastNameCommand(lastName);
    mViewCommands.beforeApply(showLastNameCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      getCurrentState(view).add(showLastNameCommand);
      view.showLastName(lastName);
    }

    mViewCommands.afterApply(showLastNameCommand);
  }

  public class ShowPhoneCommand extends ViewCommand<UserDetailsView> {
    public final String phone;

    ShowPhoneCommand(String phone) {
      super("showPhone", AddToEndStrategy.class);
      this.phone = phone;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.showPhone(phone);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showPhone(String phone) {
    // The phone string arrives already formatted by UserDetailsPresenter, so a replay shows it
    // unchanged.
    ShowPhoneCommand showPhoneCommand = new ShowPhoneCommand(phone);
    mViewCommands.beforeApply(showPhoneCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      getCurrentState(view).add(showPhoneCommand);
      view.showPhone(phone);
    }

    mViewCommands.afterApply(showPhoneCommand);
  }

  public class ShowEmailCommand extends ViewCommand<UserDetailsView> {
    public final String email;

    ShowEmailCommand(String email) {
      super("showEmail", AddToEndStrategy.class);
      this.email = email;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.showEmail(email);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showEmail(String email) {
    ShowEmailCommand showEmailCommand = new ShowEmailCommand(email);
    mViewCommands.beforeApply(showEmailCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      getCurrentState(view).add(showEmailCommand);
      view.showEmail(email);
    }

    mViewCommands.afterApply(showEmailCommand);
  }

  public class ShowAccountNameCommand extends ViewCommand<UserDetailsView> {
    public final String accountName;

    ShowAccountNameCommand(String accountName) {
      super("showAccountName", AddToEndStrategy.class);
      this.accountName = accountName;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.showAccountName(accountName);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void showAccountName(String accountName) {
    // For a private profile this is the localized private account label, not the stored account
    // name.
    ShowAccountNameCommand showAccountNameCommand = new ShowAccountNameCommand(accountName);
    mViewCommands.beforeApply(showAccountNameCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      getCurrentState(view).add(showAccountNameCommand);
      view.showAccountName(accountName);
    }

    mViewCommands.afterApply(showAccountNameCommand);
  }

  public class SetBackgroundColorCommand extends ViewCommand<UserDetailsView> {
    public final int colorId;

    SetBackgroundColorCommand(int colorId) {
      super("setBackgroundColor", AddToEndStrategy.class);
      this.colorId = colorId;
    }

    public void apply(UserDetailsView mvpView) {
      mvpView.setBackgroundColor(colorId);
      getCurrentState(mvpView).add(this);
    }
  }

  @Override
  public void setBackgroundColor(int colorId) {
    SetBackgroundColorCommand setBackgroundColorCommand = new SetBackgroundColorCommand(colorId);
    mViewCommands.beforeApply(setBackgroundColorCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (UserDetailsView view : mViews) {
      getCurrentState(view).add(setBackgroundColorCommand);
      view.setBackgroundColor(colorId);
    }

    mViewCommands.afterApply(setBackgroundColorCommand);
  }
}
