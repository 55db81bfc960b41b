/*
 * Immutable description of the end user, serialized by Gson under two-letter keys. It is created
 * only through Builder, which takes a country code. Builder fills locale and timezone offset from
 * device defaults when it is created; age group and gender are optional. A copy builder can start
 * from an existing consumer. Of the stored fields, only the locale has a public getter.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarino.appkit.enums.EmAgeGroup;
import com.drarino.appkit.enums.EmGender;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class EmConsumer {
    @SerializedName("ag")
    @Nullable
    private final EmAgeGroup ageGroup;

    @SerializedName("cy")
    private final String countryCode;

    @SerializedName("ge")
    @Nullable
    private final EmGender gender;

    @SerializedName("la")
    private final String locale;

    /**
     * Whole hours from UTC, computed by the Builder from the raw offset, so daylight saving is
     * ignored.
     */
    @SerializedName("tz")
    private final int timezoneOffset;

    /**
     * Copies the builder's fields, so changing the builder afterwards does not affect consumers
     * already built.
     */
    private EmConsumer(Builder builder) {
        this.locale = builder.locale;
        this.timezoneOffset = builder.timezoneOffset;
        this.countryCode = builder.countryCode;
        this.ageGroup = builder.ageGroup;
        this.gender = builder.gender;
    }

    public String getLocale() {
        return locale;
    }

    public static final class Builder {
        @Nullable
        private EmAgeGroup ageGroup;

        @Nullable
        private EmGender gender;

        @Nullable
        private String countryCode;

        @NonNull
        private final String locale;

        private final int timezoneOffset;

        /**
         * Keeps the original consumer's locale and offset even if the device defaults have changed
         * since.
         */
        public Builder(@NonNull com.drarino.appkit.EmConsumer copyFrom) {
            this.countryCode = copyFrom.countryCode;
            this.locale = copyFrom.locale;
            this.timezoneOffset = copyFrom.timezoneOffset;
            this.ageGroup = copyFrom.ageGroup;
            this.gender = copyFrom.gender;
        }

        /**
         * @param countryCode country code
         */
        public Builder(@NonNull String countryCode) {
            // The current default Locale and TimeZone are captured once, here; later system
            // changes do not reach this builder.
            this(countryCode, Locale.getDefault(), TimeZone.getDefault());
        }

        @SuppressWarnings("Deprecation")
        private Builder(@NonNull String countryCode, @NonNull Locale locale, @NonNull TimeZone timeZone) {
            this.countryCode = countryCode;
            // Joins language and country with an underscore, for example "en_US"; a locale with no
            // country yields "en_".
            this.locale = locale.getLanguage() + '_' + locale.getCountry();
            // Integer division truncates toward zero: UTC+5:45 (20,700,000 ms) gives 5, and
            // UTC-9:30 gives -9.
            this.timezoneOffset = timeZone.getRawOffset() / 3600000;
        }

        /**
         * @return a newly-created {@code EmConsumer} based on the contents
         * of the {@code Builder}.
         */
        public com.drarino.appkit.EmConsumer build() {
            // Each call creates a separate consumer, so the builder can be reused or modified
            // between builds.
            return new com.drarino.appkit.EmConsumer(this);
        }

        /**
         * @param ageGroup age group of the user
         */
        @NonNull
        public Builder setAgeGroup(@NonNull EmAgeGroup ageGroup) {
            this.ageGroup = ageGroup;
            return this;
        }

        /**
         * @param countryCode country code
         * @deprecated Use {@link #Builder(String)} constructor instead
         */
        @NonNull
        @Deprecated
        public Builder setCountryCode(String countryCode) {
            // Replaces the country code passed to the constructor; the parameter is not annotated
            // and a null value is stored as is.
            this.countryCode = countryCode;
            return this;
        }

        /**
         * @param gender gender of the user
         */
        @NonNull
        public Builder setGender(@NonNull EmGender gender) {
            this.gender = gender;
            return this;
        }
    }
}
