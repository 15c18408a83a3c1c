/*
 * Base for per-entity mergers that reconcile stored rows with server data. init must run first,
 * because getDao reads the helper it stores. The caller then passes matched pairs to merge, rows
 * found only locally to processDbOnly, and rows found only on the server to processServerOnly.
 * Each write ORs the subclass mask into updateCode, which getUpdateCode reports.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractMerger<T> {
	private static final String TAG = StringUtilities.tag(AbstractMerger.class);
	
	protected MergeProcessor processor;
	/**
	 * Accumulated bit set of changed areas. Nothing here resets it, so it only grows over the
	 * merger's life.
	 */
	protected int updateCode;
	protected BookingDataBaseHelper dataBaseHelper;
	private MagentaBaseDao<T, ?> dao;
	private Class<T> clazz;
	
	protected AbstractMerger(Class<T> clazz) {
		this.clazz = clazz;
	}

	public void init(MergeProcessor processor, BookingDataBaseHelper dataBaseHelper) throws SQLException {
		this.processor = processor;
		this.dataBaseHelper = dataBaseHelper;
	}
	
	public int getUpdateCode() {
		return updateCode;
	}
	
	public void merge(T oldObject, T newObject) throws SQLException {
		updateCode();
		getDao().update(newObject);
	}
	
	public void processDbOnly(List<T> dbOnly) throws SQLException {}
	
	public void processServerOnly(List<T> serverOnly) throws SQLException {
		if (serverOnly.isEmpty()) {
			return;
		}
		
		updateCode();
		getDao().createOrUpdateAll(serverOnly);
	}

	/**
	 * Fetched on first use and cached. The DAO type is unchecked, so clazz must map to a
	 * MagentaBaseDao.
	 */
	protected MagentaBaseDao<T, ?> getDao() throws SQLException {
		if (dao == null) {
			dao = dataBaseHelper.getDao(clazz);
		}
		return dao;
	}
	
	protected void updateCode() {
		updateCode |= getUpdateMask();
	}
	
	/** Override and return update mask */
	protected abstract int getUpdateMask() ;
}
