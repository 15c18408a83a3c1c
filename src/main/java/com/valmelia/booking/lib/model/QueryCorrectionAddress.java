/*
 * Holds a JSON-mapped answer to an address query, with the results for the query as sent and for a
 * corrected query, plus a flag and a message about the correction. Gson fills the public fields by
 * their SerializedName keys. The Parcelable methods carry the same four fields in a fixed order,
 * which writeToParcel and CREATOR must share.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryCorrectionAddress implements Serializable, Parcelable {

	@SerializedName("queryCorrectionAvailable")
	public Boolean queryCorrectionAvailable;

	@SerializedName("queryCorrectionMessage")
	public String queryCorrectionMessage;

	@SerializedName("originalQueryResult")
	public ArrayList<SpecialAddress> originalQueryResult;

	@SerializedName("correctedQueryResult")
	public ArrayList<SpecialAddress> correctedQueryResult;

	public Boolean getQueryCorrectionAvailable() {
		return queryCorrectionAvailable;
	}

	public String getQueryCorrectionMessage() {
		return queryCorrectionMessage;
	}

	public ArrayList<SpecialAddress> getOriginalQueryResult() {
		return originalQueryResult;
	}

	public ArrayList<SpecialAddress> getCorrectedQueryResult() {
		return correctedQueryResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nullable Boolean goes over as an int, and null and false both write 0, so a null
		// flag comes back as false.
		dest.writeInt(queryCorrectionAvailable != null && queryCorrectionAvailable ? 1 : 0);
		dest.writeString(queryCorrectionMessage);
		dest.writeTypedList(originalQueryResult);
		dest.writeTypedList(correctedQueryResult);
	}

	public static final Parcelable.Creator<QueryCorrectionAddress> CREATOR = new Creator<QueryCorrectionAddress>() {

		@Override
		public QueryCorrectionAddress[] newArray(int size) {
			return new QueryCorrectionAddress[size];
		}

		@Override
		public QueryCorrectionAddress createFromParcel(Parcel in) {

			QueryCorrectionAddress queryCorrection = new QueryCorrectionAddress();

			queryCorrection.queryCorrectionAvailable = in.readInt() == 1;
			queryCorrection.queryCorrectionMessage = in.readString();
			// Each list is created fresh before readTypedList fills it, so both lists are non-null
			// after unparcelling, and each element is rebuilt through SpecialAddress.CREATOR.
			queryCorrection.originalQueryResult = new ArrayList<SpecialAddress>();
			in.readTypedList(queryCorrection.originalQueryResult, SpecialAddress.CREATOR);
			queryCorrection.correctedQueryResult = new ArrayList<SpecialAddress>();
			in.readTypedList(queryCorrection.correctedQueryResult, SpecialAddress.CREATOR);

			return queryCorrection;
		}
	};

}
