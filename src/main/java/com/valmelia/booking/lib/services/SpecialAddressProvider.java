/*
 * Reads and writes saved addresses (recent, meeting place, personal favorite and account favorite)
 * in a local ORMLite table through the helper's DAO. Most lists are sorted by alias, ignoring
 * case. Recent addresses are instead filtered to the current account, sorted by spec data and
 * capped. postRecentAddress stores one row per address text, and raises its spec data only when
 * the new value is larger. Favorites are saved and deleted through Observables that do their
 * database work only when subscribed.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class SpecialAddressProvider {

    private static final String TAG = StringUtilities.tag(SpecialAddressProvider.class);

    /**
     * Compares aliases ignoring case, so "airport" sorts before "Bank"; the left-hand alias must
     * be non-null.
     */
    private static class SpecialAddressComparator implements Comparator<SpecialAddress> {

        @Override
        public int compare(SpecialAddress lhs, SpecialAddress rhs) {
            return lhs.getAlias().compareToIgnoreCase(rhs.getAlias());
        }
    }

    private BookingDataBaseHelper dataBaseHelper;

    @Inject
    public SpecialAddressProvider(BookingDataBaseHelper dataBaseHelper) {
        this.dataBaseHelper = dataBaseHelper;
    }

    /**
     * Asks the helper for the DAO on every call; postRecentAddress keeps one reference for its
     * whole sequence of operations.
     */
    private MagentaBaseDao<SpecialAddress, Long> getDao() throws SQLException {
        return dataBaseHelper.getDao(SpecialAddress.class);
    }

    public List<SpecialAddress> getRecentAddresses() throws SQLException {
        // Keeps at most 20 recent rows of the current account, newest spec data first.
        return querySpecialAddressByType(SpecialAddress.RECENT, 20L);
    }

    /**
     * Sorting by alias before grouping keeps each group's list in alias order, because grouping
     * appends addresses in iteration order.
     */
    public Map<ConcreteAddressGroup, List<SpecialAddress>> getMeetingPlaces() throws SQLException {
        List<SpecialAddress> result = querySpecialAddressByType(SpecialAddress.MEETING_PLACE);
        Collections.sort(result, new SpecialAddressComparator());
        return groupMeetingPlaces(result);
    }

    public List<SpecialAddress> getPersonalFavorites() throws SQLException {
        return getAddresses(SpecialAddress.FAVORITE);
    }

    public List<SpecialAddress> getAccountFavorites() throws SQLException {
        return getAddresses(SpecialAddress.ACCOUNT_FAVORITE);
    }

    private List<SpecialAddress> getAddresses(int type) throws SQLException {
        List<SpecialAddress> result = querySpecialAddressByType(type);
        Collections.sort(result, new SpecialAddressComparator());
        return result;
    }

    /**
     * Works on a new Address built from the argument with its remote and local ids cleared, so
     * these setters leave the caller's object unchanged.
     */
    public void postRecentAddress(Address address, long specData){
        try {
            Address copy = new Address(address);

            copy.setRemoteId(null);
            copy.setAddrId(null);

            SpecialAddress specificRecentAddress = null;
            MagentaBaseDao<SpecialAddress, Long> dao = getDao();
            // The match uses only the type and the address text, so repeated visits to the same
            // text share one recent row; if several rows match, the first one is used.
            List<SpecialAddress> queriedAddresses = dao.createSelectHelper()
                    .param("type", SpecialAddress.RECENT)
                    .param("address_str", copy.getAddress()).query();

            if (CollectionUtils.isNotEmpty(queriedAddresses)){
                specificRecentAddress = queriedAddresses.get(0);
            }

            // Example: a stored spec data of 100 with a new value of 150 becomes 150, while a new
            // value of 90 leaves the row untouched; with no match, a new row is created for the
            // current account.
            if (specificRecentAddress == null){
                specificRecentAddress = new SpecialAddress();
                specificRecentAddress.setAddressRef(copy);
                specificRecentAddress.setAccountId(dao.getCurrentAccountId());
                specificRecentAddress.setSpecialAddressType(SpecialAddress.RECENT);
                specificRecentAddress.setSpecData(String.valueOf(specData));
                dao.create(specificRecentAddress);
            } else if (specificRecentAddress.getSpecDataAsLong() < specData){
                specificRecentAddress.setSpecData(String.valueOf(specData));
                dao.update(specificRecentAddress);
            }

        } catch (SQLException e) {
            // Database errors are logged and swallowed, so the caller is not told whether the
            // recent entry was saved.
            ApplicationLog.e(TAG, "can't post new recent address", e);
        }
    }

    /**
     * Filters on type only, with no account condition, unlike the limited overload below.
     */
    private List<SpecialAddress> querySpecialAddressByType(int type) throws SQLException {
        return getDao().createSelectHelper().param("type", type).query();
    }

    /**
     * Matches account_id equal to the current account AND the given type, sorts in memory by spec
     * data, then trims. Example: with limit 20, 25 rows give a new list of the first 20, and 12
     * rows are returned as queried.
     */
    private List<SpecialAddress> querySpecialAddressByType(int type, long limit) throws SQLException {
        QueryBuilder<SpecialAddress, Long> queryBuilder = getDao().queryBuilder();

        Where<SpecialAddress, Long> where = queryBuilder.where();
        where.eq("account_id", getDao().getCurrentAccountId());
        where.and();
        where.eq("type", type);

        List<SpecialAddress> result = queryBuilder.query();
        Collections.sort(result, SpecialAddress.COMPARATOR_BY_SPEC_DATA);
        return result.size() > limit ? new ArrayList<SpecialAddress>(result.subList(0, (int) limit)) : result;
    }

    /**
     * Airports go into the predefined AIRPORTS group and stations into STATIONS. Every other
     * special place type gets one group per type id: a linear scan of the existing keys finds it,
     * or it is created on first sight with the type name. A group whose name is blank takes the
     * type name of the current address.
     */
    private Map<ConcreteAddressGroup, List<SpecialAddress>> groupMeetingPlaces(List<SpecialAddress> list) {
        Map<ConcreteAddressGroup, List<SpecialAddress>> result = new HashMap<ConcreteAddressGroup, List<SpecialAddress>>();

        for (SpecialAddress address : list) {
            ConcreteAddressGroup group = null;
            if (address.getAddressRef().getSpecialPlaceType() == Address.AIRPORT) {
                group = ConcreteAddressGroup.AIRPORTS;
            } else if (address.getAddressRef().getSpecialPlaceType() != Address.STATION) {
                for (ConcreteAddressGroup key : result.keySet()) {
                    if (key.getMeetingPlaceId() == address.getAddressRef().getSpecialPlaceType()) {
                        group = key;
                        break;
                    }
                }

                if (group == null) {
                    group = new ConcreteAddressGroup(address.getAddressRef().getSpecialPlaceTypeName());
                    group.setMeetingPlaceId(address.getAddressRef().getSpecialPlaceType());
                }
            } else {
                group = ConcreteAddressGroup.STATIONS;
            }

            if (StringUtils.isBlank(group.getGroupName())) {
                group.setName(address.getAddressRef().getSpecialPlaceTypeName());
            }

            // New per-type groups enter the map here, which is what lets the key scan above find
            // them for later addresses of the same type.
            List<SpecialAddress> groupAddresses = result.get(group);
            if (groupAddresses == null) {
                groupAddresses = new ArrayList<SpecialAddress>();
                result.put(group, groupAddresses);
            }

            groupAddresses.add(address);
        }

        return result;
    }

    /**
     * Nothing runs until subscription. After createOrUpdate, the row is read back by remote_id and
     * FAVORITE type, so the item emitted is what the table now holds, or null if no row matches.
     */
    public Observable<SpecialAddress> saveFavorite(Address address, long localId) {
        return Observable.fromCallable(() -> {
            SpecialAddress specAddress = new SpecialAddress();
            specAddress.setLocalId(localId);
            specAddress.setAddressRef(address);
            specAddress.setSpecialAddressType(SpecialAddress.FAVORITE);
            specAddress.setAccountId(getDao().getCurrentAccountId());

            getDao().createOrUpdate(specAddress);
            return getDao().queryBuilder()
                    .where()
                    .eq("remote_id", specAddress.getRemoteId())
                    .and()
                    .eq("type", SpecialAddress.FAVORITE)
                    .queryForFirst();
        });
    }

    /**
     * Runs on subscription and emits the number of rows removed; the delete matches remote_id
     * only, whatever the row's type or account.
     */
    public Observable<Integer> deleteFavorite(Place place) {
        return Observable.fromCallable(() -> {
            DeleteBuilder<SpecialAddress, Long> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().in("remote_id", place.getRemoteId());
            return deleteBuilder.delete();
        });
    }

    /**
     * Matches the title ignoring case against personal favorites, so "home" finds a favorite with
     * the alias "Home".
     */
    public boolean containsFavorite(String title) throws SQLException {
        return CollectionUtils.find(getPersonalFavorites(), favorite -> title.equalsIgnoreCase(favorite.getAlias())) != null;
    }
}
