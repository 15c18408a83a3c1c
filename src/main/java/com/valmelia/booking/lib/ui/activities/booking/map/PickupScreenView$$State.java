/*
 * Sits between the presenter and any attached PickupScreenView. Each view method wraps its
 * arguments in a command object, queues it in mViewCommands, and forwards the call to every
 * attached view. Queued commands are replayed through restoreState when a view attaches, so the
 * screen can be rebuilt after recreation. Each command names a strategy that decides its life in
 * the queue: AddToEndStrategy keeps it for replay, while OneExecutionStateStrategy drops it once
 * it has run. getCurrentState records, for each view, which commands that view has already
 * received.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;

import java.util.List;
import java.util.Set;

public class PickupScreenView$$State extends MvpViewState<PickupScreenView> implements PickupScreenView {
    /**
     * Queue shared by all attached views; it keeps commands even while no view is attached.
     */
    private ViewCommands<PickupScreenView> mViewCommands = new ViewCommands<>();

    /**
     * With an empty queue there is nothing to replay. Otherwise the queue is replayed onto the
     * view, together with the set of commands that view has already received.
     */
    @Override
    public void restoreState(PickupScreenView view, Set<ViewCommand<PickupScreenView>> currentState) {
        if(mViewCommands.isEmpty()) {
            return;
        }
        mViewCommands.reapply(view, currentState);
    }

    /**
     * The command is queued before the check for attached views. A call made while no view is
     * attached, for example when the service query finishes during recreation, is therefore still
     * delivered on the next attach. afterApply runs only once the command has reached at least one
     * view.
     */
    @Override
    public void showBookingServices(List<BookingService> services) {
        ShowBookingServicesCommand showBookingServicesCommand = new ShowBookingServicesCommand(services);
        mViewCommands.beforeApply(showBookingServicesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(showBookingServicesCommand);
            view.showBookingServices(services);
        }

        mViewCommands.afterApply(showBookingServicesCommand);

    }
    /**
     * Queued with AddToEndStrategy, so on re-attach every earlier pickup time call is replayed
     * too, in call order, ending with the latest.
     */
    @Override
    public void setPickupTime(int responseTime, long serviceId) {
        SetPickupTimeCommand setPickupTimeCommand = new SetPickupTimeCommand(responseTime, serviceId);
        mViewCommands.beforeApply(setPickupTimeCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(setPickupTimeCommand);
            view.setPickupTime(responseTime, serviceId);
        }

        mViewCommands.afterApply(setPickupTimeCommand);

    }
    /**
     * One-execution command: afterApply lets its strategy take it out of the queue once it has
     * been delivered, so re-attaching does not open booking details again. If no view is attached,
     * it stays queued and runs on the next attach.
     */
    @Override
    public void openBookingDetails(Booking booking, ResponseTimeRange expectedTimeArrival) {
        OpenBookingDetailsCommand openBookingDetailsCommand = new OpenBookingDetailsCommand(booking, expectedTimeArrival);
        mViewCommands.beforeApply(openBookingDetailsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(openBookingDetailsCommand);
            view.openBookingDetails(booking, expectedTimeArrival);
        }

        mViewCommands.afterApply(openBookingDetailsCommand);

    }
    /**
     * Runs once, like openBookingDetails. The command keeps a reference to the booking until it is
     * delivered.
     */
    @Override
    public void openAddressPick(Booking booking, boolean isPickupPicked) {
        OpenAddressPickCommand openAddressPickCommand = new OpenAddressPickCommand(booking, isPickupPicked);
        mViewCommands.beforeApply(openAddressPickCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(openAddressPickCommand);
            view.openAddressPick(booking, isPickupPicked);
        }

        mViewCommands.afterApply(openAddressPickCommand);

    }
    /**
     * One-execution, so a replay after recreation does not jump the picker back to an old place.
     * The Double coordinates are passed on unchanged, nulls included.
     */
    @Override
    public void movePickerToLocation(Double latitude, Double longitude) {
        MovePickerToLocationCommand movePickerToLocationCommand = new MovePickerToLocationCommand(latitude, longitude);
        mViewCommands.beforeApply(movePickerToLocationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(movePickerToLocationCommand);
            view.movePickerToLocation(latitude, longitude);
        }

        mViewCommands.afterApply(movePickerToLocationCommand);

    }
    /**
     * Kept for replay, so a recreated view gets the last address text back, after any earlier
     * ones.
     */
    @Override
    public void setAddressText(String text) {
        SetAddressTextCommand setAddressTextCommand = new SetAddressTextCommand(text);
        mViewCommands.beforeApply(setAddressTextCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(setAddressTextCommand);
            view.setAddressText(text);
        }

        mViewCommands.afterApply(setAddressTextCommand);

    }
    /**
     * Kept for replay. The command holds the same list reference it was given, so a replay shows
     * the list as it is at replay time.
     */
    @Override
    public void showVehicles(List<VehicleInfo> vehicles) {
        ShowVehiclesCommand showVehiclesCommand = new ShowVehiclesCommand(vehicles);
        mViewCommands.beforeApply(showVehiclesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(showVehiclesCommand);
            view.showVehicles(vehicles);
        }

        mViewCommands.afterApply(showVehiclesCommand);

    }
    /**
     * Kept for replay, so after recreation the view is again asked to move to the current location
     * with the same requestLocation flag.
     */
    @Override
    public void moveToCurrentLocation(boolean requestLocation) {
        MoveToCurrentLocationCommand moveToCurrentLocationCommand = new MoveToCurrentLocationCommand(requestLocation);
        mViewCommands.beforeApply(moveToCurrentLocationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(moveToCurrentLocationCommand);
            view.moveToCurrentLocation(requestLocation);
        }

        mViewCommands.afterApply(moveToCurrentLocationCommand);

    }
    /**
     * Kept for replay, so the pickup-later control gets its visibility back after recreation.
     */
    @Override
    public void setPickupLaterVisible(boolean visible) {
        SetPickupLaterVisibleCommand setPickupLaterVisibleCommand = new SetPickupLaterVisibleCommand(visible);
        mViewCommands.beforeApply(setPickupLaterVisibleCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(setPickupLaterVisibleCommand);
            view.setPickupLaterVisible(visible);
        }

        mViewCommands.afterApply(setPickupLaterVisibleCommand);

    }
    /**
     * showProgress and hideProgress both come from the parent view interface and are both kept for
     * replay in call order. A show followed by a hide therefore ends hidden again after re-attach.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);

    }
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);

    }
    /**
     * Kept for replay, so an error that was already shown is shown again when a view re-attaches.
     */
    @Override
    public void showError(BookingException exception) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(exception);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupScreenView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(exception);
        }

        mViewCommands.afterApply(showErrorCommand);

    }
    /**
     * The first constructor argument names the view method; the second picks the strategy class
     * the queue consults for this command.
     */
    public class ShowBookingServicesCommand extends ViewCommand<PickupScreenView> {
        public final List<BookingService> services;

        ShowBookingServicesCommand(List<BookingService> services) {
            super("showBookingServices", AddToEndStrategy.class);
            this.services = services;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.showBookingServices(services);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * The field names differ from the view method's parameters: expectedTimeArrival holds the
     * responseTime argument and bookingServiceId holds the serviceId argument.
     */
    public class SetPickupTimeCommand extends ViewCommand<PickupScreenView> {
        public final int expectedTimeArrival;
        public final long bookingServiceId;

        SetPickupTimeCommand(int expectedTimeArrival, long bookingServiceId) {
            super("setPickupTime", AddToEndStrategy.class);
            this.expectedTimeArrival = expectedTimeArrival;
            this.bookingServiceId = bookingServiceId;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.setPickupTime(expectedTimeArrival, bookingServiceId);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * Removed from the queue after its first delivery, so it never reaches a view twice.
     */
    public class OpenBookingDetailsCommand extends ViewCommand<PickupScreenView> {
        public final Booking booking;
        public final ResponseTimeRange expectedTimeArrival;

        OpenBookingDetailsCommand(Booking booking, ResponseTimeRange expectedTimeArrival) {
            super("openBookingDetails", OneExecutionStateStrategy.class);
            this.booking = booking;
            this.expectedTimeArrival = expectedTimeArrival;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.openBookingDetails(booking, expectedTimeArrival);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * One-execution like the details command; pickupPicked holds the isPickupPicked argument.
     */
    public class OpenAddressPickCommand extends ViewCommand<PickupScreenView> {
        public final Booking booking;
        public final boolean pickupPicked;

        OpenAddressPickCommand(Booking booking, boolean pickupPicked) {
            super("openAddressPick", OneExecutionStateStrategy.class);
            this.booking = booking;
            this.pickupPicked = pickupPicked;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.openAddressPick(booking, pickupPicked);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * One-execution; its coordinates are applied once and then dropped from the queue.
     */
    public class MovePickerToLocationCommand extends ViewCommand<PickupScreenView> {
        public final Double latitude;
        public final Double longitude;

        MovePickerToLocationCommand(Double latitude, Double longitude) {
            super("movePickerToLocation", OneExecutionStateStrategy.class);
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.movePickerToLocation(latitude, longitude);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * address holds the text argument of setAddressText.
     */
    public class SetAddressTextCommand extends ViewCommand<PickupScreenView> {
        public final String address;

        SetAddressTextCommand(String address) {
            super("setAddressText", AddToEndStrategy.class);
            this.address = address;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.setAddressText(address);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * vehicleInfo holds the vehicles argument of showVehicles.
     */
    public class ShowVehiclesCommand extends ViewCommand<PickupScreenView> {
        public final List<VehicleInfo> vehicleInfo;

        ShowVehiclesCommand(List<VehicleInfo> vehicleInfo) {
            super("showVehicles", AddToEndStrategy.class);
            this.vehicleInfo = vehicleInfo;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.showVehicles(vehicleInfo);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * Replays the same requestLocation flag it was created with.
     */
    public class MoveToCurrentLocationCommand extends ViewCommand<PickupScreenView> {
        public final boolean requestLocation;

        MoveToCurrentLocationCommand(boolean requestLocation) {
            super("moveToCurrentLocation", AddToEndStrategy.class);
            this.requestLocation = requestLocation;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.moveToCurrentLocation(requestLocation);
            getCurrentState(mvpView).add(this);
        }
    }
    public class SetPickupLaterVisibleCommand extends ViewCommand<PickupScreenView> {
        public final boolean visible;

        SetPickupLaterVisibleCommand(boolean visible) {
            super("setPickupLaterVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.setPickupLaterVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * Has no fields, so each instance differs only by its position in the queue relative to hide
     * commands.
     */
    public class ShowProgressCommand extends ViewCommand<PickupScreenView> {

        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }
    public class HideProgressCommand extends ViewCommand<PickupScreenView> {

        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }
    /**
     * e holds the exception argument of showError.
     */
    public class ShowErrorCommand extends ViewCommand<PickupScreenView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PickupScreenView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }
}
