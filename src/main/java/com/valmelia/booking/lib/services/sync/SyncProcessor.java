/*
 * Runs background data synchronisation on a single-thread scheduler. Each SyncTask calls a request
 * processor and broadcasts a data_updated intent whose boolean extras follow the returned bit
 * mask. Periodic mode repeats a bookings-only task; resume and synchronize run one full sync at
 * once, but only while scheduledFuture holds no periodic or delayed job. doWork marks that
 * synchronisation was launched and not yet stopped. pause cancels the scheduled job and waits for
 * running tasks, while postStop cancels without waiting and clears doWork.
 */
package com.valmelia.booking.lib.services.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.ObtainBookingsRequestProcessor;
import com.valmelia.booking.lib.services.ObtainEntityRequestProcessor;
import com.valmelia.booking.lib.services.ObtainEverythingRequestProcessor;
import com.valmelia.booking.lib.services.merge.EverythingMerger;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Singleton
public class SyncProcessor {

	private static final String TAG = StringUtilities.tag(SyncProcessor.class);
	/**
	 * Seconds from the end of one periodic run to the start of the next.
	 */
	private static final int SYNC_INTERVAL = 30;

	private Context context;
	private BookingDataBaseHelper dbHelper;
	private WsClient client;
	private ScheduledFuture scheduledFuture;
	/**
	 * One thread keeps sync tasks from ever overlapping; further tasks wait in the queue.
	 */
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
	/**
	 * Set by the launch methods and cleared only by postStop; pause leaves it true so resume can
	 * restart work.
	 */
	private boolean doWork = false;

	@Inject
	private SyncProcessor(final Context context, final WsClient client, final BookingDataBaseHelper dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.client = client;
	}

	public synchronized void resume() {
		// Runs one full sync, not a periodic one, and does nothing while a scheduled job is held.
		if (doWork && scheduledFuture == null) {
			SyncTask task = createSyncTask(false);
			scheduler.execute(task);
		}
	}

	public synchronized void launchSynchronisation() {
		// Does nothing once doWork is true; otherwise any pending delayed launch is cancelled
		// first.
		if (!doWork) {
			if (scheduledFuture != null) {
				scheduledFuture.cancel(true);
				scheduledFuture = null;
			}
			doWork = true;
			resume();
		}
	}

    public synchronized void launchSynchronisationWithInitialDelay() {
        if (!doWork) {
            // The delayed job is held in scheduledFuture, so synchronize and resume skip until it
            // fires after 10 seconds and calls launchSynchronisation.
            scheduledFuture = scheduler.schedule(() -> launchSynchronisation(), 10, TimeUnit.SECONDS);
        }
    }

	public synchronized void synchronize() {
		// Ignores doWork, so a one-off full sync runs even after postStop, unless a job is
		// scheduled.
		if (scheduledFuture == null) {
			SyncTask task = createSyncTask(false);
			scheduler.execute(task);
		}
	}

	public void launchPeriodicSynchronisation() {
		launchPeriodicSynchronisation(0);
	}

	/**
	 * Replaces any existing schedule. For example, a delay of 5 gives a first run at 5 seconds,
	 * then each later run 30 seconds after the previous one ends.
	 */
	public synchronized void launchPeriodicSynchronisation(int firstSyncDelay) {
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
			scheduledFuture = null;
		}

		doWork = true;
		SyncTask task = createSyncTask(true);
		scheduledFuture = scheduler.scheduleWithFixedDelay(task, firstSyncDelay, SYNC_INTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * Waits for active tasks, and doWork stays true.
	 */
	public void pause() {
		doStop(true);
	}

	public synchronized void postStop() {
		doStop(false);
		doWork = false;
	}

	private void doStop(final boolean waitForFinish) {
		final ScheduledFuture future;
		// The future is taken and cleared under the lock. When called from pause, the wait below
		// then runs without holding the monitor.
		synchronized (this) {
			future = scheduledFuture;
			scheduledFuture = null;
		}
		if (future != null) {
			future.cancel(true);

			// Polls every 500 ms until no thread is busy. An interrupt restores the flag and stops
			// waiting.
			while (waitForFinish && scheduler.getActiveCount() != 0) {
				try {
					ApplicationLog.d(TAG, "Wait when sync processor finish active tasks");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					ApplicationLog.d(TAG, "interrupted", e);
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	public SyncTask createSyncTask(final boolean bookingsOnly) {
		return new SyncTask(context, client, dbHelper, bookingsOnly);
	}

	private static class SyncTask implements Runnable {

		private static final String TAG = StringUtilities.tag(SyncTask.class);
		private SyncNotificator notificator;
		private ObtainEntityRequestProcessor requestProcessor;

		public SyncTask(final Context context, final WsClient client, final BookingDataBaseHelper dbHelper, final boolean bookingsOnly) {
			// bookingsOnly picks the bookings processor; otherwise everything is fetched.
			requestProcessor = bookingsOnly ? new ObtainBookingsRequestProcessor(client, dbHelper) : new ObtainEverythingRequestProcessor(client, dbHelper);
			notificator = new SyncNotificator(context);
		}

		private void synchronize() {
			try {
				// obtain returns the bit mask of the data that changed.
				final int mask = requestProcessor.obtain();
				notificator.sendBroadcastNotification(mask);
			} catch (Throwable e) {
				ApplicationLog.e(TAG, "error", e);
			}
		}

		@Override
		public void run() {
			synchronize();
		}
	}

	public static class SyncNotificator {

		private Context context;

		@Inject
		public SyncNotificator(Context context) {
			this.context = context;
		}

		/**
		 * Send broadcast signal with notification that all data updated
		 */
		public void sendBroadcastNotification() {
			// 63 is binary 111111, which sets the low six bits and nothing higher.
			sendBroadcastNotification(63);
		}

		/**
		 * Send broadcast signal with notification that selected data is updated
		 */
		public void sendBroadcastNotification(final int mask) {
			// Only set bits add a true extra; for a mask with just BOOKING_MASK, only
			// bookings_updated is present.
			final Bundle extras = new Bundle();
			if ((mask & EverythingMerger.ADDRESS_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.address_updated", true);
			}
			if ((mask & EverythingMerger.SERVICE_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.services_updated", true);
			}
			if ((mask & EverythingMerger.BOOKING_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.bookings_updated", true);
			}
			if ((mask & EverythingMerger.REFERENCE_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.reference_updated", true);
			}
			if ((mask & EverythingMerger.CONTACT_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.contact_updated", true);
			}
			if ((mask & EverythingMerger.EXTRAS_MASK) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.extras_updated", true);
			}
			if ((mask & LoginManager.LOGOUT) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.logout", true);
			}
			if ((mask & LoginManager.SWITCH_ACCOUNT) != 0) {
				extras.putBoolean("com.magenta.booking.android.extra.switch_account", true);
			}
			// All flags travel in a single broadcast with this action.
			final Intent updatedIntent = new Intent("com.magenta.booking.android.action.data_updated");
			updatedIntent.putExtras(extras);
			context.sendBroadcast(updatedIntent);
		}
	}
}
