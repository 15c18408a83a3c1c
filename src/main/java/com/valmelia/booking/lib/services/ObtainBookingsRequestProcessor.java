/*
 * Runs the shared sync but asks the server only for the profile and bookings. It reuses the
 * parent's fetch, account stamping, statistic update and database merge.
 */
package com.valmelia.booking.lib.services;

import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.EverythingRequest;
import com.valmelia.booking.lib.network.http.request.WsRequest;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

public class ObtainBookingsRequestProcessor extends ObtainEverythingRequestProcessor {

    public ObtainBookingsRequestProcessor(WsClient client, BookingDataBaseHelper helper) {
        super(client, helper);
    }

    @Override
    protected EverythingRequest createEverythingRequest(AuthenticationInfo authInfo, SyncStatistic statistic) {
        final EverythingRequest.Builder builder = new EverythingRequest.Builder();
        WsRequest bookingRequest = EverythingRequest.Builder.createRequest();
        bookingRequest.setCount((int) getBookingCountToSync());
        bookingRequest.setDataNewerThanTimestamp(statistic.getRevisionOfNewestBooking());
        builder.authenticationInfo(authInfo)
                .requestProfile()
                .requestBookings(bookingRequest);
        return builder.build();
    }
}
