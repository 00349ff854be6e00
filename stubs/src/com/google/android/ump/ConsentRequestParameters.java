/* Stand-in for Google's User Messaging Platform (UMP) consent SDK: only the members this project calls. */
package com.google.android.ump;

public class ConsentRequestParameters {
    boolean tagForUnderAgeOfConsent;
    ConsentDebugSettings debugSettings;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            params.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            params.debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
