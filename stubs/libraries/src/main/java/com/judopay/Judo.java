// Stand-in for Judopay's Judo payment settings (the Judopay SDK is not served here).
package com.judopay;

import android.os.Parcel;
import android.os.Parcelable;

import com.judopay.model.CardToken;

public final class Judo implements Parcelable {
    private final String judoId;
    private final String apiToken;
    private final String apiSecret;
    private final int environment;
    private final String consumerReference;
    private final CardToken cardToken;
    private final String amount;
    private final String currency;

    private Judo(String judoId, String apiToken, String apiSecret, int environment, String consumerReference,
                 CardToken cardToken, String amount, String currency) {
        this.judoId = judoId;
        this.apiToken = apiToken;
        this.apiSecret = apiSecret;
        this.environment = environment;
        this.consumerReference = consumerReference;
        this.cardToken = cardToken;
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(judoId);
        dest.writeString(apiToken);
        dest.writeString(apiSecret);
        dest.writeInt(environment);
        dest.writeString(consumerReference);
        dest.writeParcelable(cardToken, flags);
        dest.writeString(amount);
        dest.writeString(currency);
    }

    public static final Creator<Judo> CREATOR = new Creator<Judo>() {
        @Override
        public Judo createFromParcel(Parcel source) {
            return new Judo(source.readString(), source.readString(), source.readString(), source.readInt(),
                    source.readString(), source.<CardToken>readParcelable(CardToken.class.getClassLoader()),
                    source.readString(), source.readString());
        }

        @Override
        public Judo[] newArray(int size) {
            return new Judo[size];
        }
    };

    public static final class Builder {
        private String judoId;
        private String apiToken;
        private String apiSecret;
        private int environment;
        private String consumerReference;
        private CardToken cardToken;
        private String amount;
        private String currency;

        public Builder setJudoId(String judoId) {
            this.judoId = judoId;
            return this;
        }

        public Builder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            this.apiSecret = apiSecret;
            return this;
        }

        /** 1 for the sandbox, 0 for live. */
        public Builder setEnvironment(int environment) {
            this.environment = environment;
            return this;
        }

        public Builder setConsumerReference(String consumerReference) {
            this.consumerReference = consumerReference;
            return this;
        }

        public Builder setCardToken(CardToken cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Judo build() {
            return new Judo(judoId, apiToken, apiSecret, environment, consumerReference, cardToken, amount, currency);
        }
    }
}
