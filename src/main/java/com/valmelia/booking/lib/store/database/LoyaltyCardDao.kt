/*
 * DAO for loyalty cards. Its three constructors pass their arguments straight to MagentaBaseDao.
 * The one added query, getActiveCard, picks the lowest-id card of the current account.
 */
package com.valmelia.booking.lib.store.database

import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import com.valmelia.booking.lib.model.LoyaltyCard

import java.sql.SQLException

/**
 * DAO for loyalty card entity
 */
class LoyaltyCardDao : MagentaBaseDao<LoyaltyCard, Long> {

    @Throws(SQLException::class)
    constructor(dataClass: Class<LoyaltyCard>) : super(dataClass)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, dataClass: Class<LoyaltyCard>) : super(connectionSource, dataClass)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<LoyaltyCard>) : super(connectionSource, tableConfig)

    /**
     * First card of the current account, ordered by id.
     */
    @Throws(SQLException::class)
    fun getActiveCard(): LoyaltyCard? {
        // Rows are sorted by _id ascending and filtered on account_id matching
        // getCurrentAccountId(), which is bound through a SelectArg. queryForFirst returns the
        // first match, or null if the account has no cards. For example, cards with ids 7 and 3
        // yield id 3.
        return queryBuilder().orderBy("_id", true).where()
                .eq("account_id", SelectArg(getCurrentAccountId()))
                .queryForFirst()
    }
}
