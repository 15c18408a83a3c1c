/*
 * Carries gratuity settings as two pairs of percentage and fixed-amount fields, one for the
 * account and one for the contact, plus a flag that tells whether account settings apply. Gson
 * fills it from JSON. The Parcelable implementation flattens it to one int and four doubles so it
 * can pass between Android components.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GratuitiesSettings implements Parcelable {
	@SerializedName("account")
	private GratuitiesFields account;
	@SerializedName("contact")
	private GratuitiesFields contact;
	@SerializedName("useAccountSettings")
	private boolean useAccountSettings;

	public GratuitiesFields getAccount() {
		return account;
	}

	public void setAccount(GratuitiesFields account) {
		this.account = account;
	}

	public GratuitiesFields getContact() {
		return contact;
	}

	public void setContact(GratuitiesFields contact) {
		this.contact = contact;
	}

	public boolean isUseAccountSettings() {
		return useAccountSettings;
	}

	public void setUseAccountSettings(boolean useAccountSettings) {
		this.useAccountSettings = useAccountSettings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order is the flag as 1 or 0, then account percentage, account fixed amount,
		// contact percentage and contact fixed amount. createFromParcel reads in exactly this
		// order, so any change must be made in both places.
		dest.writeInt(useAccountSettings ? 1 : 0);
		dest.writeDouble(account.percentage);
      dest.writeDouble(account.fixAmount);
      dest.writeDouble(contact.percentage);
      dest.writeDouble(contact.fixAmount);
	}

	public static final Parcelable.Creator<GratuitiesSettings> CREATOR = new Parcelable.Creator<GratuitiesSettings>() {

		@Override
		public GratuitiesSettings createFromParcel(Parcel source) {
			GratuitiesSettings gratuitiesSettings = new GratuitiesSettings();
			// Any int other than 1 reads back as false.
			gratuitiesSettings.setUseAccountSettings(source.readInt() == 1);
			// New GratuitiesFields objects are always built on read, so the restored settings
			// always have both account and contact set.
			GratuitiesFields accountFields = new GratuitiesFields();
			accountFields.setPercentage(source.readDouble());
			accountFields.setFixAmount(source.readDouble());
			gratuitiesSettings.setAccount(accountFields);
			GratuitiesFields contactFields = new GratuitiesFields();
			contactFields.setPercentage(source.readDouble());
			contactFields.setFixAmount(source.readDouble());
			gratuitiesSettings.setContact(contactFields);
			return gratuitiesSettings;
		}

		@Override
		public GratuitiesSettings[] newArray(int size) {
			return new GratuitiesSettings[size];
		}
	};

	/**
	 * Plain holder for one percentage and one fixed amount. It is not Parcelable itself, so the
	 * outer class writes its two doubles directly.
	 */
	public static class GratuitiesFields {
		@SerializedName("percentage")
		private double percentage;
		@SerializedName("fixAmount")
		private double fixAmount;

		public double getPercentage() {
			return percentage;
		}

		public void setPercentage(double percentage) {
			this.percentage = percentage;
		}

		public double getFixAmount() {
			return fixAmount;
		}

		public void setFixAmount(double fixAmount) {
			this.fixAmount = fixAmount;
		}
	}
}
