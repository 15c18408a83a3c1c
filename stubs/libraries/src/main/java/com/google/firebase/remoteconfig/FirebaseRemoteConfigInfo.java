// Stand-in for Firebase Remote Config's info (the support-library-era Firebase is not served here).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
