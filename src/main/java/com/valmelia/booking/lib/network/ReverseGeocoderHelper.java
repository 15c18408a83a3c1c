/*
 * Turns coordinates into a postal Address with the platform Geocoder, either synchronously or as
 * an Observable. A single instance is kept statically; init must run before get, which otherwise
 * returns null.
 */
package com.valmelia.booking.lib.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.io.IOException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;

public class ReverseGeocoderHelper {

	@SuppressLint("StaticFieldLeak")
	private static ReverseGeocoderHelper instance;

	private Context applicationContext;

	private ReverseGeocoderHelper(Context context) {
		// The static instance keeps only the application context, not the context passed in.
		applicationContext = context.getApplicationContext();
	}

	public static ReverseGeocoderHelper get() {
		return instance;
	}

	public static void init(Context context) {
		instance = new ReverseGeocoderHelper(context);
	}

	/**
	 * Asks for at most one result in the current configuration locale. Returns null when nothing
	 * is found or the lookup throws IOException, which is logged.
	 */
	public Address geocodeGoogle(double latitude, double longitude) throws CommunicationException {
	    Address address = null;

	    Geocoder geocoder = new Geocoder(applicationContext, applicationContext.getResources().getConfiguration().locale);
	    try {
	        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
	        if (CollectionUtils.isNotEmpty(addresses)) {
	            address = addresses.get(0);
	        }
	    } catch (IOException e) {
	        Log.e("geocodeAndroid", e.getMessage(), e);
	    }

	    return address;

	}

    public Observable<Address> geocodeGoogleAsObservable(double latitude, double longitude) {
        return Observable.fromCallable(() -> geocodeGoogle(latitude, longitude))
                .switchMap(address -> Observable.fromCallable(() -> {
                    if (address == null) {
                        throw new CommunicationException(FormatUtilities.getString(R.string.no_address_found));
                    }

                    return address;
                }));
    }
}
