/*
 * Verifies before booking creation that services, payment types and reference data are present,
 * and reports every missing category in one exception. Each check reads a different source: the
 * local database for active services, Configuration and the properties provider for payments, and
 * the cached SyncStatistic for references. Business accounts are treated differently in the
 * payment and reference checks. getOrder returns 15.
 */
package com.valmelia.booking.lib.decorators.booking;

import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.DataNotConsistenceForBookingCreationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.cache.StrongReferenceCache;

import java.sql.SQLException;

public class DataConsistencePolicy implements BookingCreationPolicy {
    private static final String TAG = StringUtilities.tag(DataConsistencePolicy.class);

    @Inject
    private LoginManager loginManager;

    @Inject
    private BookingDataBaseHelper helper;

    @Inject
    private BookingPropertiesProvider propertiesProvider;

    @Override
    public void check() throws BookingException {
        // All three checks mark the same exception, so a single throw can report several gaps; it
        // is thrown only when getMask() is non-zero.
        DataNotConsistenceForBookingCreationException exception = new DataNotConsistenceForBookingCreationException();

        if (!isServicesAvailable())
            exception.noServices();

        if (!isPaymentTypesAvailable())
            exception.noPayments();

        if (!isReferenceTypesAvailable())
            exception.noReferences();

        if (exception.getMask() != 0)
            throw exception;
    }

    private boolean isPaymentTypesAvailable()
    {
        // The flag defaults to false. Example: a business user with the flag false passes even
        // with no payments; a business user with the flag true and an empty payment list fails.
        boolean canChooseMop = Configuration.getInstance().getBoolean(Configuration.PROPERTY_BUSINESS_ACCOUNT_CAN_CHOOSE_MOP, false);
        if(loginManager.getCurrentUser().getProfile() == Profile.BUSINESS && !canChooseMop)
        {
            return true;
        }
        return !Utilities.isNullOrEmpty(propertiesProvider.getAvailablePayments());
    }

    private boolean isReferenceTypesAvailable()
    {
        if(loginManager.getCurrentUser().getProfile() == Profile.BUSINESS)
        {
            // For business users, references count as available only once the cached SyncStatistic
            // reports reference sync done; a missing cache entry counts as not done. Other
            // profiles always pass this check.
            SyncStatistic statistic = (SyncStatistic) StrongReferenceCache.getInstance().getFromCache(SyncStatistic.KEY);

            if(statistic == null || !statistic.isReferenceSyncDone())
            {
                return false;
            }
        }

        return true;
    }

    private boolean isServicesAvailable()
    {
        BookingServiceDao dao;
        try
        {

            dao = helper.getDao(BookingService.class);
            return !Utilities.isNullOrEmpty(dao.queryActiveServices());
        }
        catch (SQLException e)
        {
            // A SQLException is logged and treated as no active services, so check reports
            // noServices.
            ApplicationLog.e(TAG, "error", e);
        }

        return false;
    }

    @Override
    public int getOrder() {
        return 15;
    }
}
