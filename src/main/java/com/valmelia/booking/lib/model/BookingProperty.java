/*
 * Maps one account setting to an ORMLite row, whose key and text value are stored in the
 * property_key and property_value columns.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

/**
 * One booking setting of an account, stored as a key and its text value in "booking_properties".
 */
@DatabaseTable(tableName = "booking_properties", daoClass = MagentaBaseDao.class)
public class BookingProperty extends AbstractStorableEntity {

    @DatabaseField(columnName = "property_key")
    private String key;
    @DatabaseField(columnName = "property_value")
    private String value;

    /**
     * ORMLite needs a no-argument constructor to build the objects for the rows it reads.
     */
    public BookingProperty() {
    }

    public BookingProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returned as stored, with no conversion to booleans or numbers.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
