/*
 * Loads the user's personal and account favourite addresses off the main thread and pushes them to
 * the view. It also deletes a favourite, first on the server and then locally, before reloading
 * the list. init must run before any other call, because loading reads the provider field and
 * deleting uses both fields it sets. Results and errors come back on the Android main thread
 * through the view state, and any failure is wrapped in a BookingException.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class FavoritesPresenter extends MvpPresenter<FavoritesView> {

    private SpecialAddressProvider specialAddressProvider;
    private WsClient wsClient;

    public void init(SpecialAddressProvider specialAddressProvider, WsClient wsClient) {
        this.specialAddressProvider = specialAddressProvider;
        this.wsClient = wsClient;
    }

    public void loadFavorites() {
        // Both lists are read inside the callable, so the provider runs on the io scheduler. The
        // map keyed by group only carries the two lists together to the subscriber, where each is
        // taken back out by its key.
        Observable.fromCallable(() -> {
            Map<ConcreteAddressGroup, List<SpecialAddress>> map = new HashMap<>();
            map.put(ConcreteAddressGroup.FAVOURITES,
                    specialAddressProvider.getPersonalFavorites());
            map.put(ConcreteAddressGroup.ACCOUNT,
                    specialAddressProvider.getAccountFavorites());
            return map;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> getViewState().showFavorites(
                        map.get(ConcreteAddressGroup.FAVOURITES),
                        map.get(ConcreteAddressGroup.ACCOUNT)),
                        e -> getViewState().showError(new BookingException(e)));
    }

    /**
     * Both update callbacks just rerun loadFavorites, so the view gets a fresh read of both lists.
     */
    public void onFavoritesUpdated() {
        loadFavorites();
    }

    public void onDeleteClicked(Place place) {
        // The server call needs only the remote id, so a fresh Address is filled with just that
        // field.
        Address address = new Address();
        address.setRemoteId(place.getRemoteId());
        getViewState().showFavoriteProgress();
        // The local favourite is removed only after the server call succeeds, and the list is
        // reloaded only after both steps. A failure in either step hides the progress and shows
        // the error instead.
        wsClient.deleteFavourite(address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> specialAddressProvider.deleteFavorite(place))
                .subscribe(integer -> {
                    getViewState().hideFavoriteProgress();
                    loadFavorites();
                }, e -> {
                    getViewState().hideFavoriteProgress();
                    getViewState().showError(new BookingException(e));
                });
    }

    public void onReceiveUpdate() {
        loadFavorites();
    }
}
