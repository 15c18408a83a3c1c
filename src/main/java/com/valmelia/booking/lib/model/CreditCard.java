/*
 * Holds a payment card that ORMLite stores in "credit_cards", Gson reads and writes, and Android
 * passes as a Parcel. Only number, holder, type, expiry, usage code, default-account flag, token
 * and consumer reference have database columns; the secure code, save flag, postcode and billing
 * address live only in memory, JSON and Parcels. Static helpers map card-scanner CardType values
 * to CreditCardType, and toCardToken turns the card into a CardToken from the judopay model.
 * writeToParcel and CREATOR must keep the same field order, and both start with the base entity
 * part.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.judopay.model.CardToken;
import com.valmelia.booking.lib.store.database.CreditCardDao;
import com.valmelia.booking.lib.utils.ApplicationClock;
import com.valmelia.booking.lib.utils.DateFormatter;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import io.card.payment.CardType;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(tableName = "credit_cards", daoClass  = CreditCardDao.class)
public class CreditCard extends AbstractStorableEntity implements Parcelable, Cloneable {

    /**
     * Values of usageCode: UNDEFINED until a choice is made, then USE_AS_DEFAULT or
     * DO_NOT_USE_AS_DEFAULT via setUseAsDefault.
     */
    public static final int UNDEFINED = -1;
    public static final int USE_AS_DEFAULT = 1;
    public static final int DO_NOT_USE_AS_DEFAULT = 2;

    @SerializedName("number")
    @DatabaseField(columnName = "card_number")
    private String number;
    /**
     * No database column, so the secure code is never written to the table; it only travels in
     * JSON and Parcels.
     */
    @SerializedName("secureCode")
    private String secureCode;
    @SerializedName("name")
    @DatabaseField(columnName = "card_holder")
    private String holderName;
    @DatabaseField(columnName = "card_type")
    @CustomJsonRule
    private CreditCardType type;
    @DatabaseField(columnName = "card_exp_date")
    @CustomJsonRule
    private Date expirationDate;
    @SerializedName("save")
    private boolean save;
    @SerializedName("postcode")
    private String postcode;

    public CreditCard() {
    }

    @DatabaseField(columnName = "card_usage_code")
    @CustomJsonRule
    public int usageCode = UNDEFINED;
    @SerializedName("billingAddress")
    private String billingAddress;

    /**
     * Kept in the table and the Parcel but not copied by the copy constructor, so a copy starts as
     * false.
     */
    @DatabaseField(columnName = "card_default_account_card")
    @CustomJsonRule
    private boolean defaultAccountCreditCard = false;

    @SerializedName("token")
    @DatabaseField(columnName = "card_token")
    @CustomJsonRule(read = true)
    private String cardToken;

    @DatabaseField(columnName = "card_consumer_reference")
    @CustomJsonRule(read = true)
    private String consumerReference;

    public CreditCard(CreditCard creditCard){
        super(creditCard);
        this.number = creditCard.number;
        this.type = creditCard.type;
        this.secureCode = creditCard.secureCode;
        this.holderName = creditCard.holderName;
        this.postcode = creditCard.postcode;
        this.usageCode = creditCard.usageCode;
        // A missing expiry date is replaced by the current ApplicationClock time, so the copy
        // never has a null expiry; otherwise the Date is copied into a new instance.
        this.expirationDate = new Date(creditCard.expirationDate == null? ApplicationClock.getInstance().getTime() : creditCard.expirationDate.getTime());
        this.save = creditCard.save;
        this.billingAddress = creditCard.billingAddress;
        this.cardToken = creditCard.cardToken;
        this.consumerReference = creditCard.consumerReference;
    }

    /**
     * Compares the remote id, expiry, holder name, number, type and billing address with
     * null-aware equality; two nulls count as the same card, while one null against a card gives
     * false.
     */
    public static boolean isSameCreditCards(CreditCard card1, CreditCard card2) {
        if (card1 == card2)
            return true;
        if (card1 == null || card2 == null)
            return false;
        if (!Utilities.safeEquals(card1.getRemoteId(), card2.getRemoteId()))
            return false;
        if (!Utilities.safeEquals(card1.expirationDate, card2.expirationDate))
            return false;
        if (!Utilities.safeEquals(card1.holderName, card2.holderName))
            return false;
        if (!Utilities.safeEquals(card1.number, card2.number))
            return false;
        if (!Utilities.safeEquals(card1.type, card2.type))
            return false;
        if (!Utilities.safeEquals(card1.billingAddress, card2.billingAddress))
            return false;
        return true;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    /**
     * Maps the scanner's card type to this model's type: VISA becomes VISA_DELTA, AMEX and
     * MASTERCARD map directly, and everything else becomes UNKNOWN, so the result is never null.
     */
    public static @NonNull CreditCardType fromCardIOType(CardType cardType) {
        switch (cardType) {
            case AMEX:
                return CreditCardType.AMEX;
            case VISA:
                return CreditCardType.VISA_DELTA;
            case MASTERCARD:
                return CreditCardType.MASTERCARD;
            default:
                return CreditCardType.UNKNOWN;
        }
    }

    /**
     * Detects the scanner card type from the raw number and then maps it through fromCardIOType.
     */
    public static @NonNull CreditCardType fromCardNumber(String cardNumber) {
        return fromCardIOType(CardType.fromCardNumber(cardNumber));
    }

    /**
     * Overload that takes the scanner's CardType and stores the mapped CreditCardType.
     */
    public void setType(CardType cardType){
        this.setType(fromCardIOType(cardType));
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * False for both UNDEFINED and DO_NOT_USE_AS_DEFAULT.
     */
    public boolean isUseAsDefault() {
        return usageCode == USE_AS_DEFAULT;
    }

    /**
     * There is no way back to UNDEFINED from here: false always stores DO_NOT_USE_AS_DEFAULT.
     */
    public void setUseAsDefault(boolean useAsDefault) {
        usageCode = useAsDefault ? USE_AS_DEFAULT : DO_NOT_USE_AS_DEFAULT;
    }

    public int getUsageCode() {
        return usageCode;
    }

    public String getConsumerReference() {
        return consumerReference;
    }

    public void setConsumerReference(String consumerReference) {
        this.consumerReference = consumerReference;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.number);
        // The type is written as its enum ordinal with -1 for null, so the CreditCardType
        // constants must be in the same order when the Parcel is read.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.secureCode);
        dest.writeString(this.holderName);
        // A null expiry is written as 0 and read back as null; booleans below are written as 1 or
        // 0.
        dest.writeLong(this.expirationDate != null ? this.expirationDate.getTime() : 0);
        dest.writeInt(this.save ? 1 : 0);
        dest.writeInt(this.usageCode);
        dest.writeString(this.postcode);
        dest.writeString(this.billingAddress);
        dest.writeInt(defaultAccountCreditCard ? 1 : 0);
        dest.writeString(this.cardToken);
        dest.writeString(this.consumerReference);
    }

    public CardToken toCardToken() {
        // The expiry is formatted as MMyy and StringUtils.right keeps the last four characters of
        // the number, for example "...1234" gives "1234"; a shorter number is kept whole.
        return new CardToken(DateFormatter.formatDateWithPattern(expirationDate,"MMyy"), StringUtils.right(number, 4), getCardToken(), getJudoPayType());
    }

    /**
     * Converts the card type into the integer type code that CardToken expects; a null type or one
     * with no case here yields 0.
     */
    private int getJudoPayType() {
        if (type == null)
            return 0;
        switch (type){
            case AMEX:
                return 8;
            case DINERS_CLUB:
                return 17;
            case DISCOVER:
                return 14;
            case JCB:
                return 9;
            case MASTERCARD:
                return 2;
            case SWITCH_SOLO:
                return 4;
            case VISA_DELTA:
                return 1;
            default:
                return 0;
        }
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            CreditCard card = new CreditCard();
            // The base entity part is read first because writeToParcel writes it first; every
            // later read must match the write order.
            card.readFromParcel(source);
            card.number = source.readString();
            // -1 is written for a missing type
            int tmpType = source.readInt();
            // Any value other than -1 is used as an index into CreditCardType.values(), the
            // inverse of the ordinal written by writeToParcel.
            card.type = tmpType == -1 ? null : CreditCardType.values()[tmpType];
            card.secureCode = source.readString();
            card.holderName = source.readString();
            long tmpExpirationDate = source.readLong();
            card.expirationDate = tmpExpirationDate == 0 ? null : new Date(tmpExpirationDate);
            card.save = source.readInt() == 1;
            card.usageCode = source.readInt();
            card.postcode = source.readString();
            card.billingAddress = source.readString();
            card.defaultAccountCreditCard = source.readInt() == 1;
            card.cardToken = source.readString();
            card.consumerReference = source.readString();
            return card;
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    public boolean isDefaultAccountCreditCard() {
        return defaultAccountCreditCard;
    }

    public void setDefaultAccountCreditCard(boolean defaultAccountCreditCard) {
        this.defaultAccountCreditCard = defaultAccountCreditCard;
    }
}
