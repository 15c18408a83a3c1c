/*
 * ORMLite DAO for reference types that adds one filtered query to the shared base DAO. The
 * constructors only pass their arguments to the base class, which supplies queryBuilder() and
 * getCurrentAccountId().
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.ReferenceType;

import java.sql.SQLException;
import java.util.List;

public class ReferenceTypeDao extends MagentaBaseDao<ReferenceType, Long> {

    public ReferenceTypeDao(Class<ReferenceType> dataClass) throws SQLException {
        super(dataClass);
    }

    public ReferenceTypeDao(ConnectionSource connection,
                            Class<ReferenceType> dataClass)
            throws SQLException {
        super(connection, dataClass);
    }

    public ReferenceTypeDao(ConnectionSource connection,
                            DatabaseTableConfig<ReferenceType> tableConfig)
            throws SQLException {
        super(connection, tableConfig);
    }

    /**
     * Returns the reference types whose status is CURRENT and that belong to the current account,
     * sorted by ascending local _id. The account id is wrapped in a SelectArg so it is sent as a
     * bound parameter instead of being written into the SQL text. The orderBy call can come before
     * where() because the builder only assembles the SQL when query() runs.
     */
    public List<ReferenceType> queryActiveReferenceTypes() throws SQLException {
        QueryBuilder<ReferenceType, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy(ObjectMapping.COLUMN_LOCAL_ID, true);
        Where<ReferenceType, Long> where = queryBuilder.where();
        where.eq(ObjectMapping.ReferenceTypeMapping.COLUMN_STATUS,
                ReferenceType.Status.CURRENT)
                .and()
                .eq(ObjectMapping.COLUMN_ACCOUNT_ID,
                        new SelectArg(getCurrentAccountId()));
        return queryBuilder.query();
    }
}
