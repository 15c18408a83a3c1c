/*
 * Defines the contract for a selectable place: identifiers, display title and description,
 * meeting-place data, coordinates, client address and remote ids, alias, source, special type and
 * a link to an Address. Implementations must be both Serializable and Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.Serializable;

public interface Place extends Serializable, Parcelable {
	/**
	 * Values for getSource and setSource that mark whether a place came from a places search or
	 * from reverse geocoding.
	 */
	public static final String SOURCE_GOOGLE_PLACE = "GOOGLE_PLACES";
	public static final String SOURCE_REVERSE_GEOCODING = "REVERSE_GEOCODING";

	public String getPlaceId();

	public String getTitle();

	public String getDescription();

	public String getMeetingPlace();

	public boolean isMeetingPlace();

	public Double getLatitude();

	public Double getLongitude();

	public Long getClientAddressId();

	public void setClientAddressId(Long clientAddressId);

	Long getRemoteId();

	void setRemoteId(Long remoteId);

	String getAddrId();

	String getSource();

	void setSource(String source);

	int getSpecialPlaceType();

	String getAlias();

	void setAlias(@Nullable String alias);

	Address getAddressReference();

}
