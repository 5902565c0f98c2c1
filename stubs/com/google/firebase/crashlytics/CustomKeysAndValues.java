/*
 * Stand-in for Firebase Crashlytics (its SDK is not served here and its servers can't be reached).
 * Keys and values attached to crash reports.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub's Builder offers only string, boolean and float entries, unlike Firebase's, which also
 * has putInt, putLong and putDouble.
 */
public final class CustomKeysAndValues {

    final Map<String, Object> keysAndValues;

    private CustomKeysAndValues(Map<String, Object> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    public static final class Builder {
        private final Map<String, Object> keysAndValues = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putFloat(String key, float value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(keysAndValues);
        }
    }
}
