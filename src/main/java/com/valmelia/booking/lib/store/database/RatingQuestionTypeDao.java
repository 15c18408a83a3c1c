/*
 * ORMLite DAO for rating question types that adds one query to the shared base DAO: the current
 * account's questions sorted by server id. The constructors only pass their arguments to the base
 * class, which supplies queryBuilder() and getCurrentAccountId().
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.RatingQuestionType;

import java.sql.SQLException;
import java.util.List;

public class RatingQuestionTypeDao extends MagentaBaseDao<RatingQuestionType,
        Long> {

    public RatingQuestionTypeDao(Class<RatingQuestionType> dataClass) throws java.sql.SQLException {
        super(dataClass);
    }

    public RatingQuestionTypeDao(ConnectionSource connection,
                                 Class<RatingQuestionType> dataClass) throws SQLException {
        super(connection, dataClass);
    }

    public RatingQuestionTypeDao(ConnectionSource connection,
                                 DatabaseTableConfig<RatingQuestionType> tableConfig) throws SQLException {
        super(connection, tableConfig);
    }

    /**
     * Builds a single WHERE condition on account_id, then sorts ascending on remote_id so the list
     * follows server id order. An account with no rows gives an empty list. The account id is
     * passed as a plain value here, while ReferenceTypeDao wraps it in a SelectArg.
     */
    public List<RatingQuestionType> getQuestions() throws SQLException {
        QueryBuilder<RatingQuestionType, Long> queryBuilder = queryBuilder();
        Where<RatingQuestionType, Long> where = queryBuilder.where();
        where.eq(ObjectMapping.COLUMN_ACCOUNT_ID, getCurrentAccountId());
        queryBuilder.orderBy(ObjectMapping.COLUMN_REMOTE_ID, true);
        return queryBuilder.query();
    }

}
