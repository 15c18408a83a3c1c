/*
 * Holds the editor's state and drives the view through getViewState. The expected order is init,
 * then setData on first creation, then onNameChanged and onAddressSelected as the user acts, then
 * onSave. onSave chains a duplicate-name check, a remote update on the io scheduler, parsing of
 * the returned id and a local save, and delivers the result on the main thread. The needToFinish
 * flag makes picking an address save at once for a fixed-name favorite not opened from the
 * profile.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class FavoriteEditorPresenter extends MvpPresenter<FavoriteEditorView> {

    private String name;
    private Place place;
    /**
     * Null for a new favorite and taken from the place when editing; sent with the remote update.
     */
    private Long remoteId;
    /**
     * Stays 0 unless an existing SpecialAddress is edited, and is passed to saveFavorite.
     */
    private long localId;
    private WsClient wsClient;
    private SpecialAddressProvider specialAddressProvider;
    private boolean editing;
    /**
     * With editing, it lets a favorite keep its own name without failing the duplicate check.
     */
    private String originalName;
    private boolean needToFinish;

    public void init(WsClient wsClient, SpecialAddressProvider specialAddressProvider) {
        this.wsClient = wsClient;
        this.specialAddressProvider = specialAddressProvider;
    }

    public void onAddressSelected(Place place) {
        this.place = place;
        getViewState().showAddress(place.getDescription());
        // Auto-save for a fixed name. For example, a home launch with fromProfile false sets name
        // to the home string and needToFinish to true. Once a place is picked the save check
        // passes and onSave runs without a save tap.
        if (checkSaveEnabled() && needToFinish) onSave(name);
    }

    public void onSave(String name) {
        // The place's address object is changed in place by the alias and id set below.
        Address address = place.getAddressReference();

        Observable
                .fromCallable(() -> {
                    // The duplicate check is skipped when an edited favorite keeps its own name.
                    // It runs on the thread that calls onSave.
                    if ((!editing || !StringUtils.equalsIgnoreCase(name, originalName))
                            && specialAddressProvider.containsFavorite(name))
                        throw new BookingException(FormatUtilities.getString(R.string.error_duplicate_favorite, name));
                    return null;
                })
                .flatMap(x -> {
                    // Only the stored alias is capitalized, so "gym" is saved as "Gym", while the
                    // duplicate check and the logged name use the text as typed.
                    address.setAlias(StringUtils.capitalize(name));
                    address.setRemoteId(remoteId);
                    // Progress appears when the request is subscribed to, and the network call
                    // runs on the io scheduler.
                    return wsClient.updateFavouriteAsObservable(address)
                            .doOnSubscribe(() -> getViewState().showProgress())
                            .subscribeOn(Schedulers.io());
                })
                .map(s -> {
                    // The server answers with the id as text; a non-numeric answer makes parseLong
                    // throw, which reaches the error handler and is shown inline.
                    address.setRemoteId(Long.parseLong(s));
                    return address;
                })
                .flatMap(a -> specialAddressProvider.saveFavorite(a, localId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    getViewState().hideProgress();
                    getViewState().onFavoriteCreated(a);
                    // The event name comes from comparing the typed name, ignoring case, with the
                    // home and work strings; any other name logs setNewFavourite.
                    ApplicationLog.logEvent(name.equalsIgnoreCase(FormatUtilities.getString(R.string.home)) ? "setHome" :
                            name.equalsIgnoreCase(FormatUtilities.getString(R.string.work)) ? "setWork" : "setNewFavourite",
                                    new BundleBuilder()
                                            .put("name", name)
                                            .put("address", place.getDescription())
                                            .build());
                }, e -> {
                    getViewState().hideProgress();
                    // Only network failures get the modal dialog. Anything else, including the
                    // duplicate-name error, is wrapped in a new BookingException and shown inline.
                    if (e instanceof CommunicationException && ((CommunicationException) e).isNetworkError())
                        getViewState().showModalError(((CommunicationException) e));
                    else getViewState().showError(new BookingException(e));
                });
    }

    public void onNameChanged(String text) {
        name = text;
        checkSaveEnabled();
    }

    /**
     * Each call also hides the inline error. A blank name such as "  " or a missing place disables
     * save.
     */
    private boolean checkSaveEnabled() {
        getViewState().hideError();
        boolean enabled = place != null && StringUtils.isNotBlank(name);
        getViewState().setSaveEnabled(enabled);
        return enabled;
    }

    public void setData(String defaultName, Place place, boolean fromProfile) {
        // A non-null place means editing; otherwise the default name decides how a new favorite
        // starts.
        if (place != null) {
            this.place = place;
            handleExistingAddress(place);
        }
        else handleAddingNewAddress(defaultName, fromProfile);
    }

    public void handleAddingNewAddress(String defaultName, boolean fromProfile) {
        name = defaultName;
        // A blank default, as in custom mode, leaves the name editable and waits for the user to
        // pick an address.
        if (StringUtils.isNotBlank(name)) {
            getViewState().showName(defaultName);
            getViewState().setNameEnabled(false);
            getViewState().openAddressSelector();
            needToFinish = !fromProfile;
        }
    }

    public void handleExistingAddress(Place place) {
        editing = true;
        name = place.getAlias();
        originalName = place.getAlias();
        remoteId = place.getRemoteId();
        // Only a SpecialAddress carries a local id; any other place gives 0.
        localId = place instanceof SpecialAddress ? ((SpecialAddress) place).getLocalId() : 0;
        getViewState().showName(place.getAlias());
        // Shows the address reference's text rather than the place description that
        // onAddressSelected shows.
        getViewState().showAddress(place.getAddressReference().getAddress());
    }

}
