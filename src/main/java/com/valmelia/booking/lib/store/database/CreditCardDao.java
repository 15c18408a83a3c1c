/*
 * Typed DAO for CreditCard rows keyed by Long. It adds nothing of its own: all behaviour comes
 * from MagentaBaseDao.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.CreditCard;

import java.sql.SQLException;

/**
 * DAO for the "credit_cards" table.
 */
public class CreditCardDao extends MagentaBaseDao<CreditCard, Long> {

    public CreditCardDao(Class<CreditCard> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Binds the DAO to the given connection source and derives the table from the class's
     * annotations.
     */
    public CreditCardDao(ConnectionSource connectionSource, Class<CreditCard> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses an explicit ORMLite table config instead of reading the class's annotations.
     */
    public CreditCardDao(ConnectionSource connectionSource, DatabaseTableConfig<CreditCard> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
