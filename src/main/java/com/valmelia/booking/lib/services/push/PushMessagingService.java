/*
 * Handles incoming Firebase push messages. For each message it reports a DELIVERED status to the
 * server in the background, then builds a notification from the message's title and body. The tap
 * action comes from the data payload: notificationType, jobId and creditCardId pick a booking
 * details, rating or profile screen stacked over the home screen, or the home screen alone. When
 * contactId names someone other than the logged-in user, that target is wrapped in an
 * account-switch screen. WsClient and LoginManager are injected in onCreate before any message is
 * handled.
 */
package com.valmelia.booking.lib.services.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.WsResponse;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.push.PushSwitchAccountActivity;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import org.apache.commons.lang3.StringUtils;

import rx.Single;
import rx.schedulers.Schedulers;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Status value sent to the server for every received message.
     */
    private static final String DELIVERED = "DELIVERED";
    /**
     * Request codes 0, 1 and 2 keep the PendingIntents built with FLAG_UPDATE_CURRENT apart, so
     * one screen's extras do not replace another's.
     */
    private static final int RATING_REQUEST_CODE = 0;
    private static final int PROFILE_REQUEST_CODE = RATING_REQUEST_CODE + 1;
    private static final int DETAILS_REQUEST_CODE = PROFILE_REQUEST_CODE + 1;

    /**
     * A single fixed id means each new push replaces the notification still on screen instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 0;

    private WsClient client;
    private LoginManager loginManager;
    /**
     * Channel id given to the builder constructor; setChannelId later replaces it with the channel
     * from resources.
     */
    private static final String DEFAULT = "default";

    @Override
    public void onCreate() {
        client = Injector.getInstance().inject(WsClient.class);
        loginManager = Injector.getInstance().inject(LoginManager.class);
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The status report runs on the io scheduler, so it does not delay showing the
        // notification.
        updateServerStatus(remoteMessage);

        // Data-only messages have no notification part; the title and text are then left null.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DEFAULT)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.color_notification))
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setChannelId(getString(R.string.default_notification_channel_id));

        // An absent or unrecognised type gives null. That leads to the home screen intent and no
        // analytics event.
        NotificationType notificationType = NotificationType.fromString(remoteMessage.getData().get("notificationType"));
        String jobId = remoteMessage.getData().get("jobId");
        String contactId = remoteMessage.getData().get("contactId");
        String creditCardId = remoteMessage.getData().get("creditCardId");

        // The intent is built before logging and is attached to the builder only after the event
        // is recorded.
        PendingIntent pendingIntent = getContentIntent(notificationType, jobId, contactId, creditCardId);

        logNotificationReceived(notificationType, jobId, contactId);

        builder.setContentIntent(pendingIntent);

        // Send the notification.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * First chooses the screen from the type, then wraps it in the account-switch screen if the
     * push targets another user.
     */
    private PendingIntent getContentIntent(NotificationType notificationType, String jobId, String contactId, String creditCardId) {
        PendingIntent pendingIntent = getNotificationIntent(notificationType, jobId, creditCardId);
        if (isDifferentUser(contactId)) {
            pendingIntent = getSwitchProfileIntent(pendingIntent);
        }
        return pendingIntent;
    }

    private boolean isDifferentUser(String contactId) {
        // A missing or blank contactId counts as the current user, so no account switch is
        // offered.
        return StringUtils.isNotBlank(contactId) && !contactId.equals(loginManager.getCurrentUser().getContactId());
    }

    /**
     * Any type not listed here, such as CHARGED, and a null type both open the home screen.
     */
    private PendingIntent getNotificationIntent(NotificationType notificationType, String jobId, String creditCardId) {
        if (notificationType != null) {
            switch (notificationType) {
                case ARRIVED:
                case ALLOCATED:
                case ACCEPTED:
                case CANCELLED:
                case FLIGHT_CHANGES:
                    return getBookingDetailsIntent(jobId);
                case COMPLETED:
                case COA:
                    return getRatingIntent(jobId);
                case DECLINED:
                case PRE_AUTHORIZED_DECLINED:
                    return getProfileIntent(creditCardId);
            }
        }
        return getPickupScreenIntent();
    }

    /**
     * Logs nothing for a null type. The default branch is reached only by unlisted non-null types,
     * e.g. CHARGED gives PushNotificationPickupScreen.
     */
    public static void logNotificationReceived(NotificationType notificationType, String jobId, String contactId) {
        if (notificationType != null) {
            switch (notificationType) {
                case ARRIVED:
                case ALLOCATED:
                case ACCEPTED:
                case CANCELLED:
                case FLIGHT_CHANGES:
                    // defaultString turns a missing id into an empty string, so the bundle never
                    // holds null values.
                    ApplicationLog.logEvent("PushNotificationJobScreen", new BundleBuilder()
                            .put("job_id", StringUtils.defaultString(jobId))
                            .put("Booker", StringUtils.defaultString(contactId))
                            .build());
                    break;
                case COMPLETED:
                case COA:
                    ApplicationLog.logEvent("PushNotificationRatingScreen", new BundleBuilder()
                            .put("job_id", StringUtils.defaultString(jobId))
                            .put("Booker", StringUtils.defaultString(contactId))
                            .build());
                    break;
                case DECLINED:
                case PRE_AUTHORIZED_DECLINED:
                    ApplicationLog.logEvent("PushNotificationProfileScreen", new BundleBuilder()
                            .put("Booker", StringUtils.defaultString(contactId))
                            .build());
                    break;
                default:
                    ApplicationLog.logEvent("PushNotificationPickupScreen", new BundleBuilder()
                            .put("Booker", StringUtils.defaultString(contactId))
                            .build());
                    break;
            }
        }
    }

    private PendingIntent getPickupScreenIntent() {
        // FLAG_ONE_SHOT means the intent can be sent only once, so a second tap on a stale copy
        // does nothing.
        return PendingIntent.getActivity(this, 0, NavigationManager.getHomeIntent(this), PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent getSwitchProfileIntent(PendingIntent targetIntent) {
        // The target PendingIntent is handed to PushSwitchAccountActivity, which receives it as
        // the destination after switching; this uses request code 0.
        return PendingIntent.getActivity(this, RATING_REQUEST_CODE, PushSwitchAccountActivity.intent(this, targetIntent), PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Home is placed beneath the profile screen, so pressing back from the profile returns to
     * home.
     */
    private PendingIntent getProfileIntent(String creditCardId) {
        return TaskStackBuilder.create(this)
                .addNextIntent(NavigationManager.getHomeIntent(this))
                .addNextIntent(ProfileActivity.intent(this, creditCardId))
                .getPendingIntent(PROFILE_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Back stack is home, then booking list, then read-only booking details.
     */
    private PendingIntent getBookingDetailsIntent(String jobId) {
        return TaskStackBuilder.create(this)
                .addNextIntent(NavigationManager.getHomeIntent(this))
                .addNextIntent(BookingListActivity.intent(this))
                .addNextIntent(BookingDetailsActivity.notEditable(this, Long.valueOf(jobId)))
                .getPendingIntent(DETAILS_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Back from the rating screen leads to home.
     */
    private PendingIntent getRatingIntent(String jobId) {
        return TaskStackBuilder.create(this)
                .addNextIntent(NavigationManager.getHomeIntent(this))
                .addNextIntent(RateActivity.intent(this, Long.valueOf(jobId)))
                .getPendingIntent(RATING_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateServerStatus(RemoteMessage remoteMessage) {
        rx.Observable<WsResponse> success = client.updatePushNotificationStatus(remoteMessage.getData().get("message_id"), DELIVERED);
        // retry(1) resubscribes once after an error, so there are at most two attempts; any later
        // error is ignored.
        success.retry(1).subscribeOn(Schedulers.io()).subscribe(response -> {
        }, throwable -> RxHelper.emptyOnError());
    }
}
