// Stand-in for Judopay's CardToken (the Judopay SDK is not served here): a saved card.
package com.judopay.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CardToken implements Parcelable {
    private final String endDate;
    private final String lastFour;
    private final String token;
    private final int type;

    /** endDate is "MMyy". */
    public CardToken(String endDate, String lastFour, String token, int type) {
        this.endDate = endDate;
        this.lastFour = lastFour;
        this.token = token;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endDate);
        dest.writeString(lastFour);
        dest.writeString(token);
        dest.writeInt(type);
    }

    public static final Creator<CardToken> CREATOR = new Creator<CardToken>() {
        @Override
        public CardToken createFromParcel(Parcel source) {
            return new CardToken(source.readString(), source.readString(), source.readString(), source.readInt());
        }

        @Override
        public CardToken[] newArray(int size) {
            return new CardToken[size];
        }
    };
}
