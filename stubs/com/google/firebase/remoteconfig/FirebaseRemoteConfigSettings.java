// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (the one served
// firebase-config does not fit the app's calls). The app builds it with no options set.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
