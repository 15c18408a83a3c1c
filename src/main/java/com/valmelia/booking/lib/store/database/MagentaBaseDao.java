/*
 * Base for the app's ORMLite DAOs. It adds account scoping through the account_id column, lookups
 * by the remote_id column, and logging around every delete. The current account id is read from
 * the logged-in user's profile each time it is needed, so account-filtered calls require a
 * signed-in user. SelectHelper builds equality queries that are always narrowed to that account.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagentaBaseDao<T, ID> extends BaseDaoImpl<T, ID> {

	private static final String TAG = StringUtilities.tag(MagentaBaseDao.class);

	public MagentaBaseDao(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}

	public MagentaBaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public MagentaBaseDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public static int currentAccountId() {
		// Resolved through the injector on every call rather than cached, so a change of user
		// takes effect at once.
		LoginManager loginManager = Injector.getInstance().inject(LoginManager.class);
		return loginManager.getCurrentUser().getProfile().code();
	}

	public void createOrUpdateAll(List<T> list) throws SQLException {
		if (!Utilities.isNullOrEmpty(list)) {
			for (T t : list) {
				// Each item is inserted or updated by its primary key; a null or empty list is
				// skipped.
				createOrUpdate(t);
			}
		}
	}

	public List<T> queryAllForCurrentAccount() throws SQLException {
		// The account id is bound as a SelectArg, so it is sent as a query parameter.
		return queryForEq("account_id", new SelectArg(getCurrentAccountId()));
	}

	public int getCurrentAccountId() {
		return currentAccountId();
	}

	@Override
	public int delete(T t) throws SQLException {
		// Each delete override logs the request and then delegates to ORMLite unchanged.
		ApplicationLog.i(TAG, "Delete " + t);
		return super.delete(t);
	}

	@Override
	public int deleteById(ID id) throws SQLException {
		ApplicationLog.i(TAG, "Delete " + getDataClass() + " by id " + id);
		return super.deleteById(id);
	}

	@Override
	public int delete(Collection<T> collection) throws SQLException {
		ApplicationLog.i(TAG, "Delete " + getDataClass() + " by from list " + collection);
		return super.delete(collection);
	}

	@Override
	public int deleteIds(Collection<ID> collection) throws SQLException {
		ApplicationLog.i(TAG, "Delete " + getDataClass() + " by from list by id " + collection);
		return super.deleteIds(collection);
	}

	@Override
	public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
		ApplicationLog.i(TAG, "Delete " + getDataClass() + " by query " + preparedDelete);
		return super.delete(preparedDelete);
	}

	public SelectHelper<T> createSelectHelper() {
		return new SelectHelper<T>(this);
	}

	public T queryByRemote(ID remoteId) throws SQLException {
		// If several rows share a remote id, the first one returned wins; no match gives null.
		List<T> list = queryForEq("remote_id", new SelectArg(remoteId));
		if (!Utilities.isNullOrEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	public ID localIdByRemote(ID remoteId) throws SQLException {
		T t = queryByRemote(remoteId);
		// Returns the primary key of the stored row with this remote id, or null.
		// createOrUpdateBooking uses this to choose between update and insert.
		return t != null ? extractId(t) : null;
	}

	public long countOf(int accountId) throws SQLException {
		// Counts rows of the given account, which need not be the current one.
		return queryBuilder().where().eq("account_id", accountId).countOf();
	}

	public static class SelectHelper<T> {

		private MagentaBaseDao<T, ?> dao;
		/**
		 * Maps each column name to a bound value; param wraps every value in a SelectArg.
		 */
		private Map<String, Object> queryParams;

		private SelectHelper(MagentaBaseDao<T, ?> dao) {
			this.dao = dao;
			this.queryParams = new HashMap<String, Object>();
		}

		public SelectHelper<T> param(String column, Object value) {
			Object arg = value;
			if (!(value instanceof SelectArg)) {
				arg = new SelectArg(value);
			}
			queryParams.put(column, arg);
			return this;
		}

		private Map<String, Object> create() {
			// The current account id is added last and replaces any account_id the caller passed.
			// For example, param("status", x).query() selects rows where status equals x and
			// account_id equals the current account.
			queryParams.put("account_id", new SelectArg(dao.getCurrentAccountId()));
			return queryParams;
		}

		public List<T> query() throws SQLException {
			// queryForFieldValues joins all entries with AND.
			return dao.queryForFieldValues(create());
		}

	}

}
