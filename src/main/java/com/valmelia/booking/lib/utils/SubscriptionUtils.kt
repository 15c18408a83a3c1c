@file:JvmName("SubscriptionUtils")

package com.valmelia.booking.lib.utils

import rx.Subscription

/**
 * Unsubscribes unless there is nothing to cancel: a null subscription or one already
 * unsubscribed.
 */
fun Subscription?.unsubscribeIfNot() {
    if (this != null && !isUnsubscribed) {
        unsubscribe()
    }
}
