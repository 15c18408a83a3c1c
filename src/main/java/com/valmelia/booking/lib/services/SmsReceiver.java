package com.valmelia.booking.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Hands the text of an incoming SMS to onSmsReceived. It takes both the SMS Retriever broadcast
 * (SmsRetriever.SMS_RETRIEVED_ACTION) and the platform's SMS_RECEIVED broadcast, for whichever
 * action it is registered.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

    public abstract void onSmsReceived(String message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // A timeout or any other failure carries no message.
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                onSmsReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            // A long SMS arrives in several parts, joined here in order.
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                body.append(part.getMessageBody());
            }
            onSmsReceived(body.toString());
        }
    }
}
