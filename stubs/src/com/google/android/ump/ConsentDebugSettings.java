/* Stand-in for Google's User Messaging Platform (UMP) consent SDK: only the members this project calls. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            settings.debugGeography = debugGeography;
            return this;
        }

        /**
         * The id is ignored; the SDK applies debug geography only on test devices.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
