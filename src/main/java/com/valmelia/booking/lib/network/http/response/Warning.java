/*
 * Server warning with a message, captions for a positive and a negative button, and a WarningType,
 * filled from JSON and parcelable for passing between Android components. The parcel holds three
 * strings followed by an int for the type, read back in that same order.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Warning implements Parcelable {

    @SerializedName("warningMessage")
    private String warningMessage;
    @SerializedName("positiveButton")
    private String positiveButton;
    @SerializedName("negativeButton")
    private String negativeButton;
    @SerializedName("warningType")
    private WarningType warningType;

    public Warning() {
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public WarningType getWarningType() {
        return warningType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.warningMessage);
        dest.writeString(this.positiveButton);
        dest.writeString(this.negativeButton);
        // The type is stored by ordinal, with -1 standing for null; for example, the second
        // constant is written as 1.
        dest.writeInt(this.warningType == null ? -1 : this.warningType.ordinal());
    }

    protected Warning(Parcel in) {
        this.warningMessage = in.readString();
        this.positiveButton = in.readString();
        this.negativeButton = in.readString();
        int tmpWarningType = in.readInt();
        // Indexes values() with the stored ordinal, so writer and reader must see the same
        // WarningType constant order. Adding or reordering constants between the two would yield a
        // different type.
        this.warningType = tmpWarningType == -1 ? null : WarningType.values()[tmpWarningType];
    }

    public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel source) {
            return new Warning(source);
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
}
