/*
 * Merger for loyalty cards that takes records found only in the database, deletes them through the
 * DAO, then calls updateCode.
 */
package com.valmelia.booking.lib.services.merge

import com.valmelia.booking.lib.model.LoyaltyCard

import java.sql.SQLException

/**
 * Merger for [LoyaltyCard] entities
 */
class LoyaltyCardMerger : AbstractMerger<LoyaltyCard>(LoyaltyCard::class.java) {

    /**
     * The contact mask is reported as this merger's update mask.
     */
    override fun getUpdateMask(): Int {
        return EverythingMerger.CONTACT_MASK
    }

    @Throws(SQLException::class)
    override fun processDbOnly(dbOnlyEntities: MutableList<LoyaltyCard>) {
        // Deleting first means updateCode runs only after the rows are gone. A SQLException from
        // delete propagates and skips updateCode.
        getDao().delete(dbOnlyEntities)
        updateCode()
    }
}
