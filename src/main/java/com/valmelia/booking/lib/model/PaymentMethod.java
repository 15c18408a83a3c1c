/*
 * Pairs a payment type with an optional card and passes both as a Parcelable. The type is written
 * by enum name, and the card as a nested parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A method of payment: the payment type and, for card payments, the card.
 */
public class PaymentMethod implements Parcelable {

    private PaymentType paymentType;
    private CreditCard creditCard;

    public PaymentMethod(PaymentType paymentType, CreditCard creditCard) {
        this.paymentType = paymentType;
        this.creditCard = creditCard;
    }

    protected PaymentMethod(Parcel in) {
        // A null name stands for no type. Otherwise valueOf restores the constant, and throws
        // IllegalArgumentException for a name that PaymentType does not have.
        String type = in.readString();
        paymentType = type == null ? null : PaymentType.valueOf(type);
        // CreditCard's class loader lets the nested parcel be read back, and a card written as
        // null comes back as null.
        creditCard = in.readParcelable(CreditCard.class.getClassLoader());
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the name rather than the ordinal lets a parcel still read correctly after the
        // PaymentType constants are reordered.
        dest.writeString(paymentType == null ? null : paymentType.name());
        dest.writeParcelable(creditCard, flags);
    }

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
