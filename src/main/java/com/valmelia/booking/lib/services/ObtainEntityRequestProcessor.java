package com.valmelia.booking.lib.services;

import com.j256.ormlite.misc.TransactionManager;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.IStorable;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.merge.MergeProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.ApplicationClock;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Template for a sync step: the subclass fetches entities from the server, obtain() reads the
 * current database rows and merges both in one transaction.
 */
public abstract class ObtainEntityRequestProcessor<T extends IStorable> {

    private static String TAG = StringUtilities.tag(ObtainEntityRequestProcessor.class);

    private BookingDataBaseHelper helper;
    private MergeProcessor mergeProcessor;
    private Class<T> clazz;

    private WsClient client;


    @SuppressWarnings("unchecked")
    protected ObtainEntityRequestProcessor(WsClient client, BookingDataBaseHelper helper, Class<T> clazz) {
        this.helper = helper;
        this.client = client;
        this.clazz = clazz;
        mergeProcessor = new MergeProcessor(helper);

        // TAG is static and shared by all subclasses; each construction resets it to the class
        // being built.
        TAG = StringUtilities.tag(this.getClass());
    }

    /**
     * Unchecked: clazz must be a type for which the helper returns a MagentaBaseDao.
     */
    private MagentaBaseDao<T, ?> getDao() throws SQLException {
        return getHelper().getDao(clazz);
    }

    /**
     * Executes obtaining data from webservice and merging the data in database.
     *
     * @return the update code: the OR of the mask bits of the entity kinds the merge changed.
     */
    public int obtain() {
        // Order is server, then database, then merge. The merge runs in a single transaction, so a
        // failed merge is rolled back. Communication and SQL errors are logged and reported as update
        // code 0; other runtime exceptions propagate.
        try {
            ApplicationClock.ProfilerMarker marker = ApplicationClock.getInstance().createMarker();
            ApplicationLog.d(TAG, "start sync tack");
            marker.mark();
            long start = marker.getLastMark();

            final List<T> wsData = obtainFromServer();
            ApplicationLog.d(TAG, "obtained from server in " + marker.mark() + "ms");

            final List<T> dbData = obtainFromDb();
            ApplicationLog.d(TAG, "obtained from DB in " + marker.mark() + "ms");

            Integer updateCode = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return mergeProcessor.merge(clazz, dbData, wsData);
                }
            });
            ApplicationLog.d(TAG, "merged with DB in " + marker.mark() + "ms. Total sync time: " + (marker.getLastMark() - start));
            // A null result from the merge counts as 0.
            return updateCode != null ? updateCode : 0;
        } catch (CommunicationException ce) {
            ApplicationLog.w(TAG, "Couldn't obtain entities from server", ce);
        } catch (SQLException sql) {
            ApplicationLog.w(TAG, "Error occurred on saving entities in database", sql);
        }
        return 0;
    }

    protected WsClient getClient() {
        return client;
    }

    public BookingDataBaseHelper getHelper() {
        return helper;
    }

    /**
     * Subclasses return the entities fetched from the webservice. They report a failed fetch as
     * CommunicationException.
     */
    protected abstract List<T> obtainFromServer() throws CommunicationException;

    /**
     * By default this reads every row of clazz. A null DAO gives an empty list.
     */
    protected List<T> obtainFromDb() throws SQLException {
        if (getDao() != null) {
            return getDao().queryForAll();
        }

        return Collections.emptyList();
    }

}
