/*
 * Records each call a presenter makes on CreatedBookingView as a command object, passes it to
 * every attached view, and keeps it in a shared queue so that a view attaching later receives the
 * calls it missed. Each interface method builds its command, lets the queue's strategy insert or
 * replace it, delivers it to all views in mViews while marking it in each view's current state,
 * and then lets the strategy finish. restoreState replays queued commands through each command's
 * apply, which calls the same view method and marks the command as received. Most commands pile up
 * in call order, two map commands keep only their latest instance, and five navigation commands
 * leave the queue once delivered.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Reference;

import java.util.List;
import java.util.Set;

/**
 * Inherits mViews, the attached views, and getCurrentState(view), the set of commands a view has
 * already received, from MvpViewState. Every interface method below goes through those two and
 * mViewCommands. The command classes are inner, non-static classes, which is what lets their apply
 * methods call getCurrentState on this enclosing state.
 */
public class CreatedBookingView$$State extends MvpViewState<CreatedBookingView> implements CreatedBookingView {

    /**
     * Ordered queue shared by all views. Removals caused from this class come from
     * AddToEndSingleStrategy, which drops the earlier command of the same kind, and from
     * OneExecutionStateStrategy, which drops a navigation command once a view has received it.
     */
    private ViewCommands<CreatedBookingView> mViewCommands = new ViewCommands<>();

    /**
     * Called with a view being attached and the commands that view already has. The queue replays,
     * in queue order, the commands missing from currentState, each through its own apply. Example:
     * with queue [setToolbarText, showProgress, hideProgress] and a view whose state already holds
     * setToolbarText, that view receives showProgress and then hideProgress.
     */
    @Override
    public void restoreState(CreatedBookingView view, Set<ViewCommand<CreatedBookingView>> currentState) {
        // Nothing has been queued yet, for example when a view attaches before the presenter has
        // made any call, so there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Queue order decides the final look. With two setRatingVisible entries, true and then
        // false, a restored view gets both and ends with the rating hidden.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * Queued with AddToEndStrategy, like every command here except the route and stops commands
     * and the navigation commands.
     * Each call adds one more entry, so every error raised is replayed to a view that attaches
     * later.
     */
    public class ShowModalErrorCommand extends ViewCommand<CreatedBookingView> {
        /**
         * Both the exception and the message text are kept, so a replay passes the same pair to
         * showModalError that the live call did.
         */
        public final BookingException exception;
        public final String string;

        ShowModalErrorCommand(BookingException exception, String string) {
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.string = string;
        }


        /**
         * Runs on replay from restoreState. It calls the view method first and then records the
         * command in that view's current state, so the next restore of the same view skips it.
         */
        public void apply(CreatedBookingView mvpView) {
            mvpView.showModalError(exception, string);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Uses AddToEndStrategy, so each returnBooking call stays queued after delivery. A view
     * attaching later receives it again, in the order it was issued relative to the other
     * commands.
     */
    public class ReturnBookingCommand extends ViewCommand<CreatedBookingView> {
        public final Booking booking;

        ReturnBookingCommand(Booking booking) {
            super("returnBooking", AddToEndStrategy.class);
            this.booking = booking;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.returnBooking(booking);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries a Booking like OpenBookingEditorCommand but is not removed after delivery. A view
     * restored later is therefore asked to repeatBooking again for every call still in the queue.
     */
    public class RepeatBookingCommand extends ViewCommand<CreatedBookingView> {
        public final Booking booking;

        RepeatBookingCommand(Booking booking) {
            super("repeatBooking", AddToEndStrategy.class);
            this.booking = booking;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.repeatBooking(booking);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores the Booking reference without copying it. Each call adds its own entry until a view
     * has received it, even for the same booking.
     */
    public class OpenBookingEditorCommand extends ViewCommand<CreatedBookingView> {
        public final Booking booking;

        /**
         * With OneExecutionStateStrategy the queue holds this command only until afterApply runs.
         * If no view is attached at call time, the early return skips afterApply and the command
         * waits for the next view.
         */
        OpenBookingEditorCommand(Booking booking) {
            super("openBookingEditor", OneExecutionStateStrategy.class);
            this.booking = booking;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openBookingEditor(booking);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * remoteId is a boxed Long, so a null id is carried to the view unchanged on both the live
     * call and the replay. email and cash are stored exactly as given.
     */
    public class OpenSendReceiptScreenCommand extends ViewCommand<CreatedBookingView> {
        public final String email;
        public final Long remoteId;
        public final boolean cash;

        /**
         * One-shot like the other navigation commands. With views attached at call time it is
         * queued, delivered to each view, and then dropped.
         */
        OpenSendReceiptScreenCommand(String email, Long remoteId, boolean cash) {
            super("openSendReceiptScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.remoteId = remoteId;
            this.cash = cash;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openSendReceiptScreen(email, remoteId, cash);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no data. Each call still adds its own entry, so two cancellations mean a later view
     * receives onBookingCancelled twice.
     */
    public class OnBookingCancelledCommand extends ViewCommand<CreatedBookingView> {
        OnBookingCancelledCommand() {
            super("onBookingCancelled", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.onBookingCancelled();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The three flags are fixed when the presenter calls. A menu requested while no view is
     * attached is opened with those same flags by the first view that attaches.
     */
    public class OpenOptionsMenuCommand extends ViewCommand<CreatedBookingView> {
        public final boolean sendReceiptAvailable;
        public final boolean active;
        public final boolean cash;

        OpenOptionsMenuCommand(boolean sendReceiptAvailable, boolean active, boolean cash) {
            super("openOptionsMenu", OneExecutionStateStrategy.class);
            this.sendReceiptAvailable = sendReceiptAvailable;
            this.active = active;
            this.cash = cash;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openOptionsMenu(sendReceiptAvailable, active, cash);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * remoteId is a primitive long here, so unlike OpenSendReceiptScreenCommand it can never be
     * null.
     */
    public class OpenRatingScreenCommand extends ViewCommand<CreatedBookingView> {
        public final long remoteId;

        OpenRatingScreenCommand(long remoteId) {
            super("openRatingScreen", OneExecutionStateStrategy.class);
            this.remoteId = remoteId;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openRatingScreen(remoteId);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * AddToEndStrategy keeps every share request. A view attaching later therefore calls shareLink
     * again for each one still queued, using the link captured at the time of that call.
     */
    public class ShareLinkCommand extends ViewCommand<CreatedBookingView> {
        public final String trackingLink;

        ShareLinkCommand(String trackingLink) {
            super("shareLink", AddToEndStrategy.class);
            this.trackingLink = trackingLink;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.shareLink(trackingLink);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Pin commands pile up. Calling showPinWithEta three times leaves three entries, and a
     * restored view receives all three in order, the last one carrying the newest ETA and
     * coordinates.
     */
    public class ShowPinWithEtaCommand extends ViewCommand<CreatedBookingView> {
        public final String etaString;
        public final MapPoint mapPoint;
        public final Double pickupLatitude;
        public final Double pickupLongitude;

        ShowPinWithEtaCommand(String etaString, MapPoint mapPoint, Double pickupLatitude, Double pickupLongitude) {
            super("showPinWithEta", AddToEndStrategy.class);
            this.etaString = etaString;
            this.mapPoint = mapPoint;
            this.pickupLatitude = pickupLatitude;
            this.pickupLongitude = pickupLongitude;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showPinWithEta(etaString, mapPoint, pickupLatitude, pickupLongitude);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Has its own tag, separate from ShowPinWithEtaCommand, and both use AddToEndStrategy, so
     * neither replaces the other. Both kinds can sit in the queue and replay in the order they
     * were issued.
     */
    public class ShowPinWithoutEtaCommand extends ViewCommand<CreatedBookingView> {
        public final MapPoint mapPoint;

        ShowPinWithoutEtaCommand(MapPoint mapPoint) {
            super("showPinWithoutEta", AddToEndStrategy.class);
            this.mapPoint = mapPoint;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showPinWithoutEta(mapPoint);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Uses AddToEndSingleStrategy, matching the annotation on showBookingRoute in
     * CreatedBookingView. A new route removes the earlier route command and is appended at the
     * end. Example: queue [route A, clearMap] followed by route B gives [clearMap, route B], so a
     * restored view clears the map before receiving B.
     */
    public class ShowBookingRouteCommand extends ViewCommand<CreatedBookingView> {
        /**
         * Both lists are kept as the references passed in; this constructor does not copy them. A
         * replay hands the view whatever those lists contain at replay time.
         */
        public final List<LatLng> stopPoints;
        public final List<LatLng> routePoints;

        ShowBookingRouteCommand(List<LatLng> stopPoints, List<LatLng> routePoints) {
            super("showBookingRoute", AddToEndSingleStrategy.class);
            this.stopPoints = stopPoints;
            this.routePoints = routePoints;
        }


        /**
         * On replay the view gets the single surviving route, so apply runs at most once per route
         * tag for a restored view.
         */
        public void apply(CreatedBookingView mvpView) {
            mvpView.showBookingRoute(stopPoints, routePoints);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * driverName is stored and forwarded without any null or empty check.
     */
    public class ShowDriverNameCommand extends ViewCommand<CreatedBookingView> {
        public final String driverName;

        ShowDriverNameCommand(String driverName) {
            super("showDriverName", AddToEndStrategy.class);
            this.driverName = driverName;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showDriverName(driverName);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Built by showVehicleName. Its only field, named vehicleRegNumber, holds the vehicleName
     * argument and is what showVehicleName receives on replay.
     */
    public class ShowVehicleNameCommand extends ViewCommand<CreatedBookingView> {
        public final String vehicleRegNumber;

        ShowVehicleNameCommand(String vehicleRegNumber) {
            super("showVehicleName", AddToEndStrategy.class);
            this.vehicleRegNumber = vehicleRegNumber;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showVehicleName(vehicleRegNumber);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Its tag differs from showVehicleName's, and both use AddToEndStrategy, so entries of the two
     * kinds never replace each other.
     */
    public class ShowVehicleRegNumberCommand extends ViewCommand<CreatedBookingView> {
        public final String vehicleRegNumber;

        ShowVehicleRegNumberCommand(String vehicleRegNumber) {
            super("showVehicleRegNumber", AddToEndStrategy.class);
            this.vehicleRegNumber = vehicleRegNumber;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showVehicleRegNumber(vehicleRegNumber);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility toggles pile up. Calling setDriverDetailsVisible with false, true and then false
     * queues three entries, and a restored view applies all three in order and ends with the
     * details hidden.
     */
    public class SetDriverDetailsVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetDriverDetailsVisibleCommand(boolean visible) {
            super("setDriverDetailsVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setDriverDetailsVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Same build-up as the other visibility commands. Only the order of true and false calls, not
     * their count, decides the final state a restored view reaches.
     */
    public class SetShareTrackingLinkVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetShareTrackingLinkVisibleCommand(boolean visible) {
            super("setShareTrackingLinkVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setShareTrackingLinkVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * A rate button shown and hidden several times leaves one entry per call. Replay keeps the
     * same sequence, so the last call decides the button's visibility.
     */
    public class SetRateButtonVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetRateButtonVisibleCommand(boolean visible) {
            super("setRateButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setRateButtonVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Kept apart from SetRateButtonVisibleCommand by its tag. The rating area and the rate button
     * are replayed independently, each in its own call order.
     */
    public class SetRatingVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetRatingVisibleCommand(boolean visible) {
            super("setRatingVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setRatingVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * jobRating is a primitive float passed through with no range check, and ratingComment is
     * stored as given.
     */
    public class ShowRatingCommand extends ViewCommand<CreatedBookingView> {
        public final float jobRating;
        public final String ratingComment;

        ShowRatingCommand(float jobRating, String ratingComment) {
            super("showRating", AddToEndStrategy.class);
            this.jobRating = jobRating;
            this.ratingComment = ratingComment;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showRating(jobRating, ratingComment);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Toggles the whole status area. The status text itself comes from ShowBookingStatusCommand,
     * which is queued separately.
     */
    public class SetBookingStatusVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetBookingStatusVisibleCommand(boolean visible) {
            super("setBookingStatusVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setBookingStatusVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Each status change adds an entry. With statuses set in the order first, second and third, a
     * restored view receives all three and shows the third.
     */
    public class ShowBookingStatusCommand extends ViewCommand<CreatedBookingView> {
        public final String statusString;

        ShowBookingStatusCommand(String statusString) {
            super("showBookingStatus", AddToEndStrategy.class);
            this.statusString = statusString;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showBookingStatus(statusString);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * colorResource is an int that this class neither resolves nor validates; it reaches
     * setBookingStatusBackground unchanged.
     */
    public class SetBookingStatusBackgroundCommand extends ViewCommand<CreatedBookingView> {
        public final int colorResource;

        SetBookingStatusBackgroundCommand(int colorResource) {
            super("setBookingStatusBackground", AddToEndStrategy.class);
            this.colorResource = colorResource;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setBookingStatusBackground(colorResource);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Background and text colour are separate commands with separate tags. A restored view gets
     * both, in the order the presenter set them.
     */
    public class SetBookingStatusTextColorCommand extends ViewCommand<CreatedBookingView> {
        public final int colorResource;

        SetBookingStatusTextColorCommand(int colorResource) {
            super("setBookingStatusTextColor", AddToEndStrategy.class);
            this.colorResource = colorResource;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setBookingStatusTextColor(colorResource);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Toggles the final price area. The value arrives through ShowFinalPriceCommand, and the two
     * replay in whichever order they were called.
     */
    public class SetFinalPriceVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetFinalPriceVisibleCommand(boolean visible) {
            super("setFinalPriceVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setFinalPriceVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * priceString is already formatted text, so this class does no number handling.
     */
    public class ShowFinalPriceCommand extends ViewCommand<CreatedBookingView> {
        public final String priceString;

        ShowFinalPriceCommand(String priceString) {
            super("showFinalPrice", AddToEndStrategy.class);
            this.priceString = priceString;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showFinalPrice(priceString);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The divider next to the share tracking row has its own command and tag, so its visibility
     * can differ from SetShareTrackingLinkVisibleCommand's.
     */
    public class SetShareTrackingDividerVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetShareTrackingDividerVisibleCommand(boolean visible) {
            super("setShareTrackingDividerVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setShareTrackingDividerVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Pairs with ShowCancelledStatusCommand. The pair shows the cancelled state only if both the
     * visible flag and the text were queued.
     */
    public class SetCancelledStatusVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetCancelledStatusVisibleCommand(boolean visible) {
            super("setCancelledStatusVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setCancelledStatusVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The cancelled status text is queued per call, like the other text commands, and the last
     * value wins on replay.
     */
    public class ShowCancelledStatusCommand extends ViewCommand<CreatedBookingView> {
        public final String cancelledStatus;

        ShowCancelledStatusCommand(String cancelledStatus) {
            super("showCancelledStatus", AddToEndStrategy.class);
            this.cancelledStatus = cancelledStatus;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showCancelledStatus(cancelledStatus);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The single field is named string and holds the priceLabel argument from showPriceLabel.
     */
    public class ShowPriceLabelCommand extends ViewCommand<CreatedBookingView> {
        public final String string;

        ShowPriceLabelCommand(String string) {
            super("showPriceLabel", AddToEndStrategy.class);
            this.string = string;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showPriceLabel(string);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility of the price label is queued independently of its text, so replay order follows
     * the presenter's call order.
     */
    public class SetPriceLabelVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetPriceLabelVisibleCommand(boolean visible) {
            super("setPriceLabelVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setPriceLabelVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * bookingExtras arrives as one String; no list handling happens here.
     */
    public class ShowBookingExtrasCommand extends ViewCommand<CreatedBookingView> {
        public final String bookingExtras;

        ShowBookingExtrasCommand(String bookingExtras) {
            super("showBookingExtras", AddToEndStrategy.class);
            this.bookingExtras = bookingExtras;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showBookingExtras(bookingExtras);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The extras area visibility. Repeated calls each add an entry, as with every AddToEndStrategy
     * command in this class.
     */
    public class SetBookingExtrasVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetBookingExtrasVisibleCommand(boolean visible) {
            super("setBookingExtrasVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setBookingExtrasVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Each title change is queued. After three calls a restored view sets the toolbar text three
     * times and ends with the last value.
     */
    public class SetToolbarTextCommand extends ViewCommand<CreatedBookingView> {
        public final String text;

        SetToolbarTextCommand(String text) {
            super("setToolbarText", AddToEndStrategy.class);
            this.text = text;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setToolbarText(text);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Unlike the five navigation commands that use OneExecutionStateStrategy, this one uses
     * AddToEndStrategy. openPickupScreen is called again on each later view that attaches while
     * the command remains queued.
     */
    public class OpenPickupScreenCommand extends ViewCommand<CreatedBookingView> {
        OpenPickupScreenCommand() {
            super("openPickupScreen", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openPickupScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Dialog requests stay after delivery, so a view attaching later is asked to show the same
     * title and message again.
     */
    public class ShowCancelDialogCommand extends ViewCommand<CreatedBookingView> {
        public final String title;
        public final String message;

        ShowCancelDialogCommand(String title, String message) {
            super("showCancelDialog", AddToEndStrategy.class);
            this.title = title;
            this.message = message;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showCancelDialog(title, message);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Takes no arguments, and each call adds an entry. Its position in the queue, relative to the
     * pin, route and stops commands, fixes the order in which a restored view receives them.
     */
    public class ClearMapCommand extends ViewCommand<CreatedBookingView> {
        ClearMapCommand() {
            super("clearMap", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.clearMap();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * One-shot navigation. The booking is delivered once to the views attached at call time and
     * then removed, or held for the first view to attach if none is present.
     */
    public class OpenConfirmedBookingCommand extends ViewCommand<CreatedBookingView> {
        public final Booking booking;

        OpenConfirmedBookingCommand(Booking booking) {
            super("openConfirmedBooking", OneExecutionStateStrategy.class);
            this.booking = booking;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.openConfirmedBooking(booking);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Uses AddToEndSingleStrategy like the route command, so only the latest stops call stays
     * queued. A restored view gets one showStopsOnMap call with the most recent stopPoints and
     * moveMap, whatever moveMap the earlier calls used.
     */
    public class ShowStopsOnMapCommand extends ViewCommand<CreatedBookingView> {
        public final List<LatLng> stopPoints;
        public final boolean moveMap;

        ShowStopsOnMapCommand(List<LatLng> stopPoints, boolean moveMap) {
            super("showStopsOnMap", AddToEndSingleStrategy.class);
            this.stopPoints = stopPoints;
            this.moveMap = moveMap;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showStopsOnMap(stopPoints, moveMap);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Call button visibility. It is queued apart from the button text and the divider, so each of
     * the three is replayed on its own.
     */
    public class SetCallButtonVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetCallButtonVisibleCommand(boolean visible) {
            super("setCallButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setCallButtonVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Only the button label. It replays in call order alongside SetCallButtonVisibleCommand.
     */
    public class ShowCallButtonTextCommand extends ViewCommand<CreatedBookingView> {
        public final String text;

        ShowCallButtonTextCommand(String text) {
            super("showCallButtonText", AddToEndStrategy.class);
            this.text = text;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showCallButtonText(text);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Uses AddToEndStrategy, so a dial request stays queued after delivery. A view attaching later
     * receives callNumber again with the same phoneNumber.
     */
    public class CallNumberCommand extends ViewCommand<CreatedBookingView> {
        public final String phoneNumber;

        CallNumberCommand(String phoneNumber) {
            super("callNumber", AddToEndStrategy.class);
            this.phoneNumber = phoneNumber;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.callNumber(phoneNumber);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The divider beside the call button has its own tag, so it is not replaced by or tied to
     * SetCallButtonVisibleCommand.
     */
    public class SetCallButtonDividerVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetCallButtonDividerVisibleCommand(boolean visible) {
            super("setCallButtonDividerVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setCallButtonDividerVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility of the add-extras control. Repeated calls pile up, and the last value is the one
     * a restored view ends on.
     */
    public class SetAddExtrasVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetAddExtrasVisibleCommand(boolean visible) {
            super("setAddExtrasVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setAddExtrasVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds only a message, unlike ShowCancelDialogCommand, which also carries a title. Both stay
     * queued after delivery.
     */
    public class ShowAreYouSureCancelDialogCommand extends ViewCommand<CreatedBookingView> {
        public final String message;

        ShowAreYouSureCancelDialogCommand(String message) {
            super("showAreYouSureCancelDialog", AddToEndStrategy.class);
            this.message = message;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showAreYouSureCancelDialog(message);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Takes no arguments. It is queued separately from ClearMapCommand, so clearing just the
     * driver marker is replayed in its own place in the call order.
     */
    public class ClearDriverMarkerCommand extends ViewCommand<CreatedBookingView> {
        ClearDriverMarkerCommand() {
            super("clearDriverMarker", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.clearDriverMarker();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPassengersAndExtrasTitleCommand extends ViewCommand<CreatedBookingView> {
        public final String title;

        ShowPassengersAndExtrasTitleCommand(String title) {
            super("showPassengersAndExtrasTitle", AddToEndStrategy.class);
            this.title = title;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showPassengersAndExtrasTitle(title);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The Reference list is kept as the same reference passed to showBookingReferences, so a
     * replay sees that list's contents at replay time.
     */
    public class ShowBookingReferencesCommand extends ViewCommand<CreatedBookingView> {
        public final List<Reference> references;

        ShowBookingReferencesCommand(List<Reference> references) {
            super("showBookingReferences", AddToEndStrategy.class);
            this.references = references;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showBookingReferences(references);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility of the references area, queued independently of the list shown by
     * ShowBookingReferencesCommand.
     */
    public class SetReferencesVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetReferencesVisibleCommand(boolean visible) {
            super("setReferencesVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setReferencesVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Uses AddToEndStrategy like most commands here. If no view is attached when finishActivity is
     * issued, the next view to attach receives it on restore, and so does each later one that
     * lacks it.
     */
    public class FinishActivityCommand extends ViewCommand<CreatedBookingView> {
        FinishActivityCommand() {
            super("finishActivity", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.finishActivity();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Toggles the whole passengers-and-extras section. The inner parts have their own commands,
     * such as SetPassengersVisibleCommand and SetBookingExtrasVisibleCommand.
     */
    public class SetPassengerAndExtrasSectionVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetPassengerAndExtrasSectionVisibleCommand(boolean visible) {
            super("setPassengerAndExtrasSectionVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setPassengerAndExtrasSectionVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Passengers visibility inside that section. Its order relative to the section toggle is kept
     * on replay.
     */
    public class SetPassengersVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetPassengersVisibleCommand(boolean visible) {
            super("setPassengersVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setPassengersVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility of the price without discount, with its own tag apart from
     * SetFinalPriceVisibleCommand.
     */
    public class SetFinalPriceWithoutDiscountVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetFinalPriceWithoutDiscountVisibleCommand(boolean visible) {
            super("setFinalPriceWithoutDiscountVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setFinalPriceWithoutDiscountVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field named priceWithDiscount holds the argument of setFinalPriceWithoutDiscount and is
     * passed back to that same method on replay.
     */
    public class SetFinalPriceWithoutDiscountCommand extends ViewCommand<CreatedBookingView> {
        public final String priceWithDiscount;

        SetFinalPriceWithoutDiscountCommand(String priceWithDiscount) {
            super("setFinalPriceWithoutDiscount", AddToEndStrategy.class);
            this.priceWithDiscount = priceWithDiscount;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setFinalPriceWithoutDiscount(priceWithDiscount);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Driver name visibility is queued apart from SetDriverDetailsVisibleCommand, so the two can
     * end in different states after a restore.
     */
    public class SetDriverNameVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetDriverNameVisibleCommand(boolean visible) {
            super("setDriverNameVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setDriverNameVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Cancel button visibility. Each call adds an entry, and the final call decides the restored
     * state.
     */
    public class SetCancelButtonVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetCancelButtonVisibleCommand(boolean visible) {
            super("setCancelButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setCancelButtonVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Divider next to the cancel button. It is separate from the button's own command, so both
     * need to be called to keep them in step.
     */
    public class SetCancelButtonDividerVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetCancelButtonDividerVisibleCommand(boolean visible) {
            super("setCancelButtonDividerVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setCancelButtonDividerVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * remoteId is a primitive long, so the dialog always carries an id. Title and message are
     * stored as given and the dialog is requested again for a later view.
     */
    public class ShowNoDriversDialogCommand extends ViewCommand<CreatedBookingView> {
        public final String title;
        public final String message;
        public final long remoteId;

        ShowNoDriversDialogCommand(String title, String message, long remoteId) {
            super("showNoDriversDialog", AddToEndStrategy.class);
            this.title = title;
            this.message = message;
            this.remoteId = remoteId;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showNoDriversDialog(title, message, remoteId);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Toolbar navigation visibility. Like the other flags, a false-then-true pair replays as two
     * calls ending visible.
     */
    public class SetToolbarNavigationVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetToolbarNavigationVisibleCommand(boolean visible) {
            super("setToolbarNavigationVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setToolbarNavigationVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Despite the show prefix it takes a visible flag. True and false calls pile up like the
     * set…Visible commands, and the last one decides the outcome.
     */
    public class ShowDriverSearchProgressCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        ShowDriverSearchProgressCommand(boolean visible) {
            super("showDriverSearchProgress", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showDriverSearchProgress(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The waiting-for-driver message toggle. It is queued separately from
     * ShowDriverSearchProgressCommand, though the presenter may set both together.
     */
    public class SetWaitingForDriverMessageVisibleCommand extends ViewCommand<CreatedBookingView> {
        public final boolean visible;

        SetWaitingForDriverMessageVisibleCommand(boolean visible) {
            super("setWaitingForDriverMessageVisible", AddToEndStrategy.class);
            this.visible = visible;
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.setWaitingForDriverMessageVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Has its own tag, separate from HideProgressCommand, and the strategy only appends, so a show
     * does not remove an earlier hide or the reverse.
     */
    public class ShowProgressCommand extends ViewCommand<CreatedBookingView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * A hide after a show leaves both queued. A restored view receives showProgress and then
     * hideProgress and ends with progress hidden.
     */
    public class HideProgressCommand extends ViewCommand<CreatedBookingView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }


        public void apply(CreatedBookingView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds only the exception, unlike ShowModalErrorCommand, which also carries a message string.
     */
    public class ShowErrorCommand extends ViewCommand<CreatedBookingView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }


        /**
         * Replays showError with the same exception instance that the live call used.
         */
        public void apply(CreatedBookingView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Shows the call path every interface method here follows: build the command, queue it,
     * deliver it to each view, then finish it. For this one-shot command, finishing removes it
     * from the queue.
     */
    @Override
    public void openSendReceiptScreen(String email, Long remoteId, boolean cash) {
        // The arguments are captured in the command before any view is touched, so the live call
        // and any later replay use the same values.
        OpenSendReceiptScreenCommand command = new OpenSendReceiptScreenCommand(email, remoteId, cash);
        // beforeApply runs first and regardless of views, so the command enters the queue even
        // with none attached. For OneExecutionStateStrategy this is what lets a navigation request
        // survive until a view appears.
        mViewCommands.beforeApply(command);

        // With no attached view there is nothing to deliver. Returning here also skips afterApply,
        // which leaves a one-shot command queued for restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // Every attached view gets the call. With two views attached, each receives
        // openSendReceiptScreen once, and each has the command added to its own state.
        for (CreatedBookingView view : mViews) {
            // The command is marked as received before the view method runs. If that call throws,
            // this view already counts as having it, the loop stops for the remaining views, and
            // afterApply is not reached.
            getCurrentState(view).add(command);
            view.openSendReceiptScreen(email, remoteId, cash);
        }

        // Runs only after each view has been called. For OneExecutionStateStrategy it drops the
        // command from the queue; under AddToEndStrategy or AddToEndSingleStrategy the entry
        // stays.
        mViewCommands.afterApply(command);
    }

    /**
     * Same one-shot path as openSendReceiptScreen. With a view attached, the editor request is
     * delivered and dropped; without one, it stays queued until restoreState.
     */
    @Override
    public void openBookingEditor(Booking booking) {
        OpenBookingEditorCommand command = new OpenBookingEditorCommand(booking);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.openBookingEditor(booking);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Follows the AddToEndStrategy path, so the afterApply at the end leaves the command queued
     * for views attaching later.
     */
    @Override
    public void repeatBooking(Booking booking) {
        RepeatBookingCommand command = new RepeatBookingCommand(booking);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.repeatBooking(booking);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Same accumulate path as repeatBooking: delivered now, then kept in the queue for replay.
     */
    @Override
    public void returnBooking(Booking booking) {
        ReturnBookingCommand command = new ReturnBookingCommand(booking);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.returnBooking(booking);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Errors issued while no view is attached are not lost, because beforeApply queues the command
     * before the early return.
     */
    @Override
    public void showModalError(BookingException exception, String string) {
        ShowModalErrorCommand command = new ShowModalErrorCommand(exception, string);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showModalError(exception, string);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * A cancellation with no view attached is queued and reaches the first view to attach through
     * restoreState.
     */
    @Override
    public void onBookingCancelled() {
        OnBookingCancelledCommand command = new OnBookingCancelledCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.onBookingCancelled();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The three flags are captured in the command before delivery, so a replay after restore uses
     * the values from this call, not any newer ones.
     */
    @Override
    public void openOptionsMenu(boolean sendReceiptAvailable, boolean active, boolean cash) {
        OpenOptionsMenuCommand command = new OpenOptionsMenuCommand(sendReceiptAvailable, active, cash);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.openOptionsMenu(sendReceiptAvailable, active, cash);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-shot. With views attached it is delivered and then removed, so a later view does not
     * open the rating screen again for this call.
     */
    @Override
    public void openRatingScreen(long remoteId) {
        OpenRatingScreenCommand command = new OpenRatingScreenCommand(remoteId);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.openRatingScreen(remoteId);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each shareLink call adds a queue entry that outlives delivery.
     */
    @Override
    public void shareLink(String trackingLink) {
        ShareLinkCommand command = new ShareLinkCommand(trackingLink);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.shareLink(trackingLink);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The boxed coordinates are stored as received, so null pickup coordinates pass unchanged
     * through both the live call and the replay.
     */
    @Override
    public void showPinWithEta(String etaString, MapPoint mapPoint, Double pickupLatitude, Double pickupLongitude) {
        ShowPinWithEtaCommand command = new ShowPinWithEtaCommand(etaString, mapPoint, pickupLatitude, pickupLongitude);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showPinWithEta(etaString, mapPoint, pickupLatitude, pickupLongitude);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued without replacing any earlier pin command of either kind.
     */
    @Override
    public void showPinWithoutEta(MapPoint mapPoint) {
        ShowPinWithoutEtaCommand command = new ShowPinWithoutEtaCommand(mapPoint);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showPinWithoutEta(mapPoint);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * beforeApply, through AddToEndSingleStrategy, removes the previous route command before
     * appending this one, so after this call the queue holds at most one route command.
     */
    @Override
    public void showBookingRoute(List<LatLng> stopPoints, List<LatLng> routePoints) {
        ShowBookingRouteCommand command = new ShowBookingRouteCommand(stopPoints, routePoints);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingRoute(stopPoints, routePoints);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Driver name updates pile up. A view restored later replays each name in order and ends with
     * the last.
     */
    @Override
    public void showDriverName(String driverName) {
        ShowDriverNameCommand command = new ShowDriverNameCommand(driverName);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showDriverName(driverName);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The vehicleName argument becomes the command's vehicleRegNumber field, and that value is
     * what the view receives.
     */
    @Override
    public void showVehicleName(String vehicleName) {
        ShowVehicleNameCommand command = new ShowVehicleNameCommand(vehicleName);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showVehicleName(vehicleName);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showVehicleRegNumber(String vehicleRegNumber) {
        ShowVehicleRegNumberCommand command = new ShowVehicleRegNumberCommand(vehicleRegNumber);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showVehicleRegNumber(vehicleRegNumber);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each toggle is both delivered and kept, so the queue grows by one entry per call, even when
     * the same flag is repeated.
     */
    @Override
    public void setDriverDetailsVisible(boolean visible) {
        SetDriverDetailsVisibleCommand command = new SetDriverDetailsVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setDriverDetailsVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setShareTrackingLinkVisible(boolean visible) {
        SetShareTrackingLinkVisibleCommand command = new SetShareTrackingLinkVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setShareTrackingLinkVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setRateButtonVisible(boolean visible) {
        SetRateButtonVisibleCommand command = new SetRateButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setRateButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setRatingVisible(boolean visible) {
        SetRatingVisibleCommand command = new SetRatingVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setRatingVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * jobRating and ratingComment are delivered as one call, so a restored view never gets one
     * without the other from the same update.
     */
    @Override
    public void showRating(float jobRating, String ratingComment) {
        ShowRatingCommand command = new ShowRatingCommand(jobRating, ratingComment);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showRating(jobRating, ratingComment);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Status area visibility; queued even when no view is attached.
     */
    @Override
    public void setBookingStatusVisible(boolean visible) {
        SetBookingStatusVisibleCommand command = new SetBookingStatusVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookingStatusVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showBookingStatus(String statusString) {
        ShowBookingStatusCommand command = new ShowBookingStatusCommand(statusString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingStatus(statusString);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The int is passed straight through on both the live call and the replay.
     */
    @Override
    public void setBookingStatusBackground(int colorResource) {
        SetBookingStatusBackgroundCommand command = new SetBookingStatusBackgroundCommand(colorResource);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookingStatusBackground(colorResource);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Kept as its own entry, so text colour and background replay in the order the presenter
     * issued them.
     */
    @Override
    public void setBookingStatusTextColor(int colorResource) {
        SetBookingStatusTextColorCommand command = new SetBookingStatusTextColorCommand(colorResource);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookingStatusTextColor(colorResource);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setFinalPriceVisible(boolean visible) {
        SetFinalPriceVisibleCommand command = new SetFinalPriceVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setFinalPriceVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showFinalPrice(String priceString) {
        ShowFinalPriceCommand command = new ShowFinalPriceCommand(priceString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showFinalPrice(priceString);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setShareTrackingDividerVisible(boolean visible) {
        SetShareTrackingDividerVisibleCommand command = new SetShareTrackingDividerVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setShareTrackingDividerVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setCancelledStatusVisible(boolean visible) {
        SetCancelledStatusVisibleCommand command = new SetCancelledStatusVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setCancelledStatusVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Status text for a cancelled booking. It accumulates like the other text commands.
     */
    @Override
    public void showCancelledStatus(String cancelledStatus) {
        ShowCancelledStatusCommand command = new ShowCancelledStatusCommand(cancelledStatus);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showCancelledStatus(cancelledStatus);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showPriceLabel(String priceLabel) {
        ShowPriceLabelCommand command = new ShowPriceLabelCommand(priceLabel);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showPriceLabel(priceLabel);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPriceLabelVisible(boolean visible) {
        SetPriceLabelVisibleCommand command = new SetPriceLabelVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setPriceLabelVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showBookingExtras(String bookingExtras) {
        ShowBookingExtrasCommand command = new ShowBookingExtrasCommand(bookingExtras);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingExtras(bookingExtras);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setBookingExtrasVisible(boolean visible) {
        SetBookingExtrasVisibleCommand command = new SetBookingExtrasVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookingExtrasVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Toolbar text updates are kept one per call; with no views attached they wait in the queue
     * for restoreState.
     */
    @Override
    public void setToolbarText(String text) {
        SetToolbarTextCommand command = new SetToolbarTextCommand(text);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setToolbarText(text);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Unlike openConfirmedBooking, this navigation call stays queued after delivery, since its
     * command uses AddToEndStrategy.
     */
    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand command = new OpenPickupScreenCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.openPickupScreen();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showCancelDialog(String title, String message) {
        ShowCancelDialogCommand command = new ShowCancelDialogCommand(title, message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showCancelDialog(title, message);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * A clear issued while no view is attached is still queued, so a restored view clears the map
     * at the same point in the sequence.
     */
    @Override
    public void clearMap() {
        ClearMapCommand command = new ClearMapCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.clearMap();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-shot. If no view is attached, the request survives the early return and is delivered to
     * the first view that restores.
     */
    @Override
    public void openConfirmedBooking(Booking booking) {
        OpenConfirmedBookingCommand command = new OpenConfirmedBookingCommand(booking);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.openConfirmedBooking(booking);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Through AddToEndSingleStrategy, this call replaces any earlier stops command in the queue
     * and moves the stops to the end of the replay order.
     */
    @Override
    public void showStopsOnMap(List<LatLng> stopPoints, boolean moveMap) {
        ShowStopsOnMapCommand command = new ShowStopsOnMapCommand(stopPoints, moveMap);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showStopsOnMap(stopPoints, moveMap);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        SetCallButtonVisibleCommand command = new SetCallButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setCallButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showCallButtonText(String text) {
        ShowCallButtonTextCommand command = new ShowCallButtonTextCommand(text);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showCallButtonText(text);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * A number passed while no view is attached is still queued and reaches the next view on
     * restore. It stays queued for views after that one too.
     */
    @Override
    public void callNumber(String phoneNumber) {
        CallNumberCommand command = new CallNumberCommand(phoneNumber);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.callNumber(phoneNumber);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setCallButtonDividerVisible(boolean visible) {
        SetCallButtonDividerVisibleCommand command = new SetCallButtonDividerVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setCallButtonDividerVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setAddExtrasVisible(boolean visible) {
        SetAddExtrasVisibleCommand command = new SetAddExtrasVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddExtrasVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showAreYouSureCancelDialog(String message) {
        ShowAreYouSureCancelDialogCommand command = new ShowAreYouSureCancelDialogCommand(message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showAreYouSureCancelDialog(message);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void clearDriverMarker() {
        ClearDriverMarkerCommand command = new ClearDriverMarkerCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.clearDriverMarker();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showPassengersAndExtrasTitle(String title) {
        ShowPassengersAndExtrasTitleCommand command = new ShowPassengersAndExtrasTitleCommand(title);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showPassengersAndExtrasTitle(title);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The same list reference goes to the command and to each live view.
     */
    @Override
    public void showBookingReferences(List<Reference> references) {
        ShowBookingReferencesCommand command = new ShowBookingReferencesCommand(references);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingReferences(references);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setReferencesVisible(boolean visible) {
        SetReferencesVisibleCommand command = new SetReferencesVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setReferencesVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * finishActivity is recorded before any view check, so a view that attaches later is finished
     * too once restoreState replays it.
     */
    @Override
    public void finishActivity() {
        FinishActivityCommand command = new FinishActivityCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.finishActivity();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPassengerAndExtrasSectionVisible(boolean visible) {
        SetPassengerAndExtrasSectionVisibleCommand command = new SetPassengerAndExtrasSectionVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setPassengerAndExtrasSectionVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPassengersVisible(boolean visible) {
        SetPassengersVisibleCommand command = new SetPassengersVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setPassengersVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setFinalPriceWithoutDiscountVisible(boolean visible) {
        SetFinalPriceWithoutDiscountVisibleCommand command = new SetFinalPriceWithoutDiscountVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setFinalPriceWithoutDiscountVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setFinalPriceWithoutDiscount(String priceWithDiscount) {
        SetFinalPriceWithoutDiscountCommand command = new SetFinalPriceWithoutDiscountCommand(priceWithDiscount);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setFinalPriceWithoutDiscount(priceWithDiscount);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setDriverNameVisible(boolean visible) {
        SetDriverNameVisibleCommand command = new SetDriverNameVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setDriverNameVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setCancelButtonVisible(boolean visible) {
        SetCancelButtonVisibleCommand command = new SetCancelButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setCancelButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setCancelButtonDividerVisible(boolean visible) {
        SetCancelButtonDividerVisibleCommand command = new SetCancelButtonDividerVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setCancelButtonDividerVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The title, message and id are delivered together and kept together for replay.
     */
    @Override
    public void showNoDriversDialog(String title, String message, long remoteId) {
        ShowNoDriversDialogCommand command = new ShowNoDriversDialogCommand(title, message, remoteId);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showNoDriversDialog(title, message, remoteId);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setToolbarNavigationVisible(boolean visible) {
        SetToolbarNavigationVisibleCommand command = new SetToolbarNavigationVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setToolbarNavigationVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDriverSearchProgress(boolean visible) {
        ShowDriverSearchProgressCommand command = new ShowDriverSearchProgressCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showDriverSearchProgress(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setWaitingForDriverMessageVisible(boolean visible) {
        SetWaitingForDriverMessageVisibleCommand command = new SetWaitingForDriverMessageVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.setWaitingForDriverMessageVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued as its own entry. A later hideProgress does not remove it; both replay in order.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * After a show-then-hide sequence the queue holds both, so a restored view ends with progress
     * hidden.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued regardless of attached views, so an error reported between views is still shown by
     * the next one.
     */
    @Override
    public void showError(BookingException exception) {
        ShowErrorCommand command = new ShowErrorCommand(exception);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (CreatedBookingView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(exception);
        }

        mViewCommands.afterApply(command);
    }
}
