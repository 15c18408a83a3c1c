// Stand-in for Judopay's Receipt (the Judopay SDK is not served here): the outcome of a payment.
package com.judopay.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Receipt implements Parcelable {
    private final String receiptId;
    private final String message;

    public Receipt(String receiptId, String message) {
        this.receiptId = receiptId;
        this.message = message;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiptId);
        dest.writeString(message);
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel source) {
            return new Receipt(source.readString(), source.readString());
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
