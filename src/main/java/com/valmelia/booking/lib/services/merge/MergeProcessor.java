/*
 * Splits a local list and a server list into pairs with the same remote id, local-only items and
 * server-only items, then drives a merger over these three groups. The merger is first initialised
 * with this processor and the database helper. It then gets merge for each pair,
 * processServerOnly, and processDbOnly when local-only items exist. The merger's update code is
 * returned, so callers can OR the results of several merges.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.IStorable;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MergeProcessor {

	private BookingDataBaseHelper dataBaseHelper;
	private MergerFactory mergerFactory;

	public MergeProcessor(BookingDataBaseHelper dataBaseHelper) {
		this.dataBaseHelper = dataBaseHelper;
		mergerFactory = MergerFactory.getInstance();
	}

	public <T extends IStorable> int merge(AbstractMerger<T> merger, List<T> dbData, List<T> serverData) throws SQLException {

		// This working copy loses each server item once it is matched, so what remains is
		// server-only and the caller's list is left unchanged. A null server list is treated as
		// empty.
		List<T> serverOnly = serverData != null ? new LinkedList<T>(serverData) : Collections.<T>emptyList();
		List<T> serverOnlyItems = new ArrayList<>();
		List<T> dbOnly = new ArrayList<>();
		List<Pair<T, T>> pairs = new ArrayList<>();

		if(CollectionUtils.isNotEmpty(dbData)) {
			for (T dbItem : dbData) {
				// For example, local remote ids 1 and 2 with server ids 2 and 3 give one pair for
				// 2, local-only [1] and server-only [3]. A server item is removed once it is
				// taken, so it can pair with only one local item.
				IStorable serverItem = getAndRemoveEntityWithId(dbItem.getRemoteId(), serverOnly);
				if (serverItem == null) {
					dbOnly.add(dbItem);
				} else {
					// The server copy takes over the local row id, so writing it targets the
					// existing row.
					serverItem.setLocalId(dbItem.getLocalId());
					pairs.add(new Pair(dbItem, serverItem));
				}
			}
		}
		serverOnlyItems.addAll(serverOnly);


		merger.init(this, dataBaseHelper);
		for (Pair<T, T> pair : pairs) {
			merger.merge(pair.getFirstItem(), pair.getSecondItem());
		}
		// With a null server list, nothing is inserted and local-only rows are left alone instead
		// of being handled as missing on the server.
		if(serverData != null) {
			merger.processServerOnly(serverOnlyItems);

			if (!dbOnly.isEmpty()) {
				merger.processDbOnly(dbOnly);
			}
		}
		return merger.getUpdateCode();
	}

	public <T extends IStorable> int merge(Class<T> clazz, List<T> dbData, List<T> serverData) throws SQLException
	{
		// The factory chooses the merger for the class; the raw type lets one call serve any
		// entity class.
		AbstractMerger merger = mergerFactory.createMerger(clazz);
		return merge(merger, dbData, serverData);
	}

	/**
	 * A linear scan that returns the first entity whose remote id equals id and removes it through
	 * the iterator. It returns null when no entity matches.
	 */
	private <T extends IStorable> T getAndRemoveEntityWithId(Long id, List<T> entities)
	{
		Iterator<T> iterator = entities.iterator();
		while (iterator.hasNext()) {
			T item = iterator.next();
			if(Utilities.safeEquals(id, item.getRemoteId()))
			{
				iterator.remove();
				return item;
			}
		}

		return null;
	}

	private static class Pair<T, V>
	{
		private T firstItem;
		private V secondItem;

		public Pair(T firstItem, V secondItem) {
			this.firstItem = firstItem;
			this.secondItem = secondItem;
		}

		public T getFirstItem() {
			return firstItem;
		}

		public V getSecondItem() {
			return secondItem;
		}
	}
}
