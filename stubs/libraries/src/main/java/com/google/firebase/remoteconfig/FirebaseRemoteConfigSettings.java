// Stand-in for Firebase Remote Config's settings (the support-library-era Firebase is not served here).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }
}
