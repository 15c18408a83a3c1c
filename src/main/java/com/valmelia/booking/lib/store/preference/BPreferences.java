/*
 * Key strings for preferences: three prefixed groups of profile and credential fields, plus one
 * unprefixed profile type key. Each key is its group prefix followed by a suffix, so BS_PHONE is
 * ".bs_phone".
 */
package com.valmelia.booking.lib.store.preference;

public interface BPreferences {

    /**
     * This is the fully qualified interface name, so moving or renaming the interface changes this
     * value and anything stored under it.
     */
    String PREFERENCES = BPreferences.class.getName();

    String BS_PROPERTY_PREFIX = ".bs";

    String BS_LOGGED_IN = BS_PROPERTY_PREFIX + "_logged_in";

    //Profile fields
    String BS_PHONE = BS_PROPERTY_PREFIX + "_phone";
    String BS_EMAIL = BS_PROPERTY_PREFIX + "_email";
    String BS_NAME = BS_PROPERTY_PREFIX + "_name";
    String BS_NUMBER = BS_PROPERTY_PREFIX + "_number";
    String BS_ACCOUNT_NAME = BS_PROPERTY_PREFIX + "_account_name";
    String BS_DEFAULT_MOP = BS_PROPERTY_PREFIX + "_default_mop";
    //Account credentials
    String BS_USER_ID = BS_PROPERTY_PREFIX + "_user_id";
    String BS_PASSWORD = BS_PROPERTY_PREFIX + "_pswd";

    String PR_PROPERTY_PREFIX = ".pr";

    String PR_LOGGED_IN = PR_PROPERTY_PREFIX + "_logged_in";

    //Profile fields
    String PR_PHONE = PR_PROPERTY_PREFIX + "_phone";
    String PR_EMAIL = PR_PROPERTY_PREFIX + "_email";
    String PR_NAME = PR_PROPERTY_PREFIX + "_name";
    String PR_DEFAULT_MOP = PR_PROPERTY_PREFIX + "_default_mop";
    //Account credentials
    String PR_USER_ID = PR_PROPERTY_PREFIX + "_user_id";
    String PR_PASSWORD = PR_PROPERTY_PREFIX + "_pswd";

    /**
     * Unlike the other two groups, this group has no _logged_in key and uses _login where the
     * others use _user_id.
     */
    String AN_PROPERTY_PREFIX = ".an";
    //Profile fields
    String AN_PHONE = AN_PROPERTY_PREFIX + "_phone";
    String AN_EMAIL = AN_PROPERTY_PREFIX + "_email";
    String AN_NAME = AN_PROPERTY_PREFIX + "_name";
    //Account credentials
    String AN_LOGIN = AN_PROPERTY_PREFIX + "_login";
    String AN_PASSWORD = AN_PROPERTY_PREFIX + "_pswd";

    /**
     * Has no group prefix, so it is one key shared by all three groups.
     */
    String PROFILE_TYPE = ".profile_type";


}
