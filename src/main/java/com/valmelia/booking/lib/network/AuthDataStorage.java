package com.valmelia.booking.lib.network;

import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Profile;

/**
 * Keeps the credentials of the profiles and the data stored for each of them.
 */
public interface AuthDataStorage {

    /**
     * Called when the local database is rebuilt, so stored state tied to it can be reset.
     */
    void onUpgradeDataStorage();

    /**
     * Removes the data stored for the profile.
     */
    void clearProfile(Profile profile);

    AuthenticationInfo getActiveAuthenticationInfo();

    void saveAuthenticationInfo(AuthenticationInfo authenticationInfo);
}
