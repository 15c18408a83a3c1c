package com.valmelia.booking.lib.services.push

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.NotificationManagerCompat

import com.google.firebase.iid.FirebaseInstanceId
import com.valmelia.booking.lib.network.http.request.UpdatePushTokenRequest
import com.valmelia.booking.lib.network.services.WsUser
import com.valmelia.booking.lib.utils.rx.RxHelper

import javax.inject.Inject
import javax.inject.Singleton

import rx.schedulers.Schedulers

/**
 * Manager for push tokens.
 */
@Singleton
class PushTokenManager @Inject constructor(
        val context: Context,
        private val wsUser: WsUser,
        private val sharedPreferences: SharedPreferences
) {

    /**
     * Checks a notification state and for the existence of the saved token. Removes the token on the
     * backend if notifications are off, sends a new one if none was saved yet.
     *
     * @param force will update the token if notifications are on, even if one was saved before.
     */
    @JvmOverloads
    fun updateTokenIfNeeded(force: Boolean = false) {
        when {
            // The first matching branch wins. With no saved token, branch two runs, so force never
            // applies. With notifications off and no token, nothing happens.
            !notificationsEnabled() && getToken() != null ->
                updateToken(null)
            notificationsEnabled() && getToken() == null ->
                updatePushToken()
            notificationsEnabled() && force ->
                updateToken(FirebaseInstanceId.getInstance().token)
        }

    }

    /**
     * Attempts to update a push token on the backend.
     * Will use the current Firebase token, if [pushToken] wasn't provided.
     *
     * Won't perform an update if the same token was already saved.
     */
    @JvmOverloads
    fun updatePushToken(pushToken: String? = FirebaseInstanceId.getInstance().token) {
        // A null token with nothing saved counts as equal, so no request is sent.
        if (notificationsEnabled() && pushToken != getToken()) {
            updateToken(pushToken)
        }
    }

    private fun notificationsEnabled() = NotificationManagerCompat.from(context).areNotificationsEnabled()


    /**
     * retry(1) allows two attempts in all. The token is saved only on success. On failure the old
     * value stays, so a later check retries.
     */
    private fun updateToken(pushToken: String?) {
        //send the token to the backend and save it on success
        wsUser.updatePushToken(UpdatePushTokenRequest(pushToken))
                .retry(1)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { saveToken(pushToken) },
                        { RxHelper.emptyOnError() })
    }

    private fun getToken() = sharedPreferences.getString(TOKEN_KEY, null)

    private fun saveToken(pushToken: String?) {
        // Saving null removes the key, so getToken() then returns null.
        sharedPreferences.edit().putString(TOKEN_KEY, pushToken).apply()
    }

    companion object {
        const val TOKEN_KEY = "pushToken"
    }

}
