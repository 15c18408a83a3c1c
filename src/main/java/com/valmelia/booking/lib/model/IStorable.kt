package com.valmelia.booking.lib.model

/**
 * Entity kept in the local database: a local row id, the server's id and the owning account.
 */
interface IStorable {
    var localId: Long
    var remoteId: Long?
    var accountId: Int
}
