/*
 * Sits between `BookingExtrasPresenter` and its views. It records each view call as a command and
 * forwards it to every attached view. Each method queues its command through `mViewCommands` even
 * when no view is attached. `restoreState` later replays the commands a newly attached view has
 * not yet received, so a recreated fragment gets the same calls again. Every command uses
 * `AddToEndStrategy`, so each one is kept in the queue in call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.model.BookingExtra;

import java.util.List;
import java.util.Set;

public class BookingExtrasView$$State extends MvpViewState<BookingExtrasView> implements BookingExtrasView {
  /**
   * Queue of recorded commands kept across view attach and detach.
   */
  private ViewCommands<BookingExtrasView> mViewCommands = new ViewCommands<>();

  @Override
  public void restoreState(BookingExtrasView view, Set<ViewCommand<BookingExtrasView>> currentState) {
    // Nothing has been recorded yet, so there is nothing to replay.
    if (mViewCommands.isEmpty()) {
      return;
    }

    mViewCommands.reapply(view, currentState);
  }

  @Override
  public void showData(List<BookingExtra> extras, List<BookingExtra> selectedExtras) {
    ShowDataCommand showDataCommand = new ShowDataCommand(extras, selectedExtras);
    // The command is queued before the view check, so a call made while no view is attached is
    // still delivered on the next `restoreState`.
    mViewCommands.beforeApply(showDataCommand);

    // With no attached views the command stays queued only, and `afterApply` is skipped.
    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(BookingExtrasView view : mViews) {
      // Marking the command as applied for this view lets `reapply` skip it for that view later,
      // so it is not delivered twice.
      getCurrentState(view).add(showDataCommand);
      view.showData(extras, selectedExtras);
    }

    mViewCommands.afterApply(showDataCommand);
  }

  @Override
  public void complete(List<BookingExtra> data) {
    CompleteCommand completeCommand = new CompleteCommand(data);
    mViewCommands.beforeApply(completeCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(BookingExtrasView view : mViews) {
      getCurrentState(view).add(completeCommand);
      view.complete(data);
    }

    mViewCommands.afterApply(completeCommand);
  }

  @Override
  public void update(BookingExtra extra, boolean selected) {
    UpdateCommand updateCommand = new UpdateCommand(extra, selected);
    mViewCommands.beforeApply(updateCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(BookingExtrasView view : mViews) {
      getCurrentState(view).add(updateCommand);
      view.update(extra, selected);
    }

    mViewCommands.afterApply(updateCommand);
  }

  @Override
  public void openChooserCountDialog(BookingExtra extra) {
    OpenChooserCountDialogCommand openChooserCountDialogCommand = new OpenChooserCountDialogCommand(extra);
    mViewCommands.beforeApply(openChooserCountDialogCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(BookingExtrasView view : mViews) {
      getCurrentState(view).add(openChooserCountDialogCommand);
      view.openChooserCountDialog(extra);
    }

    mViewCommands.afterApply(openChooserCountDialogCommand);
  }

  public class ShowDataCommand extends ViewCommand<BookingExtrasView> {
    public final List<BookingExtra> extras;

    public final List<BookingExtra> selectedExtras;

    ShowDataCommand(List<BookingExtra> extras, List<BookingExtra> selectedExtras) {
      // The name and `AddToEndStrategy` class tell the command queue how to store this command:
      // appended at the end and kept for replay.
      super("showData", AddToEndStrategy.class);
      this.extras = extras;
      this.selectedExtras = selectedExtras;
    }

    @Override
    public void apply(BookingExtrasView mvpView) {
      mvpView.showData(extras, selectedExtras);
      getCurrentState(mvpView).add(this);
    }
  }

  public class CompleteCommand extends ViewCommand<BookingExtrasView> {
    public final List<BookingExtra> data;

    CompleteCommand(List<BookingExtra> data) {
      super("complete", AddToEndStrategy.class);
      this.data = data;
    }

    @Override
    public void apply(BookingExtrasView mvpView) {
      mvpView.complete(data);
      getCurrentState(mvpView).add(this);
    }
  }

  public class UpdateCommand extends ViewCommand<BookingExtrasView> {
    public final BookingExtra extra;

    public final boolean selected;

    UpdateCommand(BookingExtra extra, boolean selected) {
      super("update", AddToEndStrategy.class);
      this.extra = extra;
      this.selected = selected;
    }

    @Override
    public void apply(BookingExtrasView mvpView) {
      mvpView.update(extra, selected);
      getCurrentState(mvpView).add(this);
    }
  }

  public class OpenChooserCountDialogCommand extends ViewCommand<BookingExtrasView> {
    public final BookingExtra extra;

    OpenChooserCountDialogCommand(BookingExtra extra) {
      super("openChooserCountDialog", AddToEndStrategy.class);
      this.extra = extra;
    }

    @Override
    public void apply(BookingExtrasView mvpView) {
      mvpView.openChooserCountDialog(extra);
      getCurrentState(mvpView).add(this);
    }
  }
}
