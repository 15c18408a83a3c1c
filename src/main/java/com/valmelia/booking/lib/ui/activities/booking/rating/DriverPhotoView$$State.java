/*
 * Records each DriverPhotoView call as a command and forwards it to every attached view: showing
 * the photo, showing an error and disabling the photo. A view that attaches later can then be
 * given the recorded commands through restoreState. Every public method follows the same steps. It
 * builds the command and records it with beforeApply, and stops if no view is attached. Otherwise
 * it marks and calls each view, then runs afterApply.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Iterator;
import java.util.Set;

public class DriverPhotoView$$State extends MvpViewState<DriverPhotoView> implements DriverPhotoView {

    private ViewCommands<DriverPhotoView> mViewCommands = new ViewCommands();


    public void restoreState(DriverPhotoView view, Set<ViewCommand<DriverPhotoView>> currentState) {

        // With no recorded commands there is nothing to replay, and the view is left as it is.
        if (mViewCommands.isEmpty())

        {

            return;
        }
        mViewCommands.reapply(view, currentState);
    }


    public void showDriverPhoto(byte[] photoByteArray) {
        ShowDriverPhotoCommand showDriverPhotoCommand = new ShowDriverPhotoCommand(photoByteArray);
        // Recording happens before the attached-view check, so a photo shown while no view is
        // attached is still kept for later.
        mViewCommands.beforeApply(showDriverPhotoCommand);

        if ((mViews == null) || (mViews.isEmpty()))

        {

            return;
        }
        Iterator iterator = mViews.iterator();

        while (iterator.hasNext()) {

            DriverPhotoView view = (DriverPhotoView) iterator.next();
            // Each view's current state gets the command before the call, which marks it as
            // already delivered to that view.
            getCurrentState(view).add(showDriverPhotoCommand);
            view.showDriverPhoto(photoByteArray);

        }

        mViewCommands.afterApply(showDriverPhotoCommand);
    }


    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        // Follows the same steps as showDriverPhoto, with the exception held in the command.
        mViewCommands.beforeApply(showErrorCommand);

        if ((mViews == null) || (mViews.isEmpty()))

        {

            return;
        }
        Iterator iterator = mViews.iterator();

        while (iterator.hasNext()) {

            DriverPhotoView view = (DriverPhotoView) iterator.next();
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);

        }

        mViewCommands.afterApply(showErrorCommand);
    }


    public void disableDriverPhoto() {
        DisableDriverPhotoCommand disableDriverPhotoCommand = new DisableDriverPhotoCommand();
        mViewCommands.beforeApply(disableDriverPhotoCommand);

        if ((mViews == null) || (mViews.isEmpty()))

        {

            return;
        }
        Iterator iterator = mViews.iterator();

        while (iterator.hasNext()) {

            DriverPhotoView view = (DriverPhotoView) iterator.next();
            getCurrentState(view).add(disableDriverPhotoCommand);
            view.disableDriverPhoto();

        }

        mViewCommands.afterApply(disableDriverPhotoCommand);
    }


    /**
     * Each command is named after the method it repeats and uses AddToEndStrategy, which decides
     * how it is kept among the recorded commands.
     */
    public class DisableDriverPhotoCommand
            extends ViewCommand<DriverPhotoView> {
        DisableDriverPhotoCommand() {
            super("disableDriverPhoto", AddToEndStrategy.class);
        }


        public void apply(DriverPhotoView view) {
            view.disableDriverPhoto();
            getCurrentState(view).add(this);
        }
    }


    public class ShowErrorCommand
            extends ViewCommand<DriverPhotoView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {

            super("showError", AddToEndStrategy.class);


            this.e = e;
        }


        public void apply(DriverPhotoView view) {
            view.showError(e);
            getCurrentState(view).add(this);
        }
    }


    public class ShowDriverPhotoCommand
            extends ViewCommand<DriverPhotoView> {
        /**
         * Holds the array reference the presenter passed, so a replay shows whatever that array
         * contains at the time.
         */
        public final byte[] photoByteArray;

        ShowDriverPhotoCommand(byte[] photoByteArray) {

            super("showDriverPhoto", AddToEndStrategy.class);


            this.photoByteArray = photoByteArray;
        }


        /**
         * apply repeats the call and then records itself in the view's current state, the same as
         * the live path.
         */
        public void apply(DriverPhotoView view) {
            view.showDriverPhoto(photoByteArray);
            getCurrentState(view).add(this);
        }
    }
}
