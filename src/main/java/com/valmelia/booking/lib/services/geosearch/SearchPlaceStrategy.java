/*
 * Resolves a single place item to a pair of items, delivered through an Observable.
 */
package com.valmelia.booking.lib.services.geosearch;

import android.support.v4.util.Pair;

import rx.Observable;

public interface SearchPlaceStrategy<Item> {

    Observable<Pair<Item, Item>> get(Item place);
}
