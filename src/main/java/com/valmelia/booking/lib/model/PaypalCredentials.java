/*
 * Holds a PayPal authorization code and correlation app id, read from JSON by Gson together with a
 * needCredentials flag. The Parcel form carries the two strings in the order authorization code,
 * then correlation app id, and createFromParcel rebuilds the object through the two-argument
 * constructor.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaypalCredentials implements Parcelable, Serializable {
	@SerializedName("authorizationCode")
	private String authorizationCode;
	@SerializedName("correlationAppId")
	private String correlationAppId;
    /**
     * Only Gson sets this boxed flag. The constructors and the Parcel read leave it null, as does
     * a missing JSON key.
     */
    @SerializedName("needCredentials")
    private Boolean needCredentials;

	public PaypalCredentials() {
	}

	public PaypalCredentials(String authorizationCode, String correlationAppId) {
		this.authorizationCode = authorizationCode;
		this.correlationAppId = correlationAppId;
	}

	/**
	 * Copies the two string fields.
	 */
	public PaypalCredentials(PaypalCredentials paypalCredentials) {
		this.authorizationCode = paypalCredentials.authorizationCode;
		this.correlationAppId = paypalCredentials.correlationAppId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(authorizationCode);
		dest.writeString(correlationAppId);
	}

	public static final Creator<PaypalCredentials> CREATOR = new Creator<PaypalCredentials>() {

		@Override
		public PaypalCredentials createFromParcel(Parcel source) {
			String authorizationCode = source.readString();
			String correlationAppId = source.readString();
			return new PaypalCredentials(authorizationCode, correlationAppId);
		}

		@Override
		public PaypalCredentials[] newArray(int size) {
			return new PaypalCredentials[size];
		}
	};

    public Boolean getNeedCredentials() {
        return needCredentials;
    }
}
