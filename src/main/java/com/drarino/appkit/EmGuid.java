package com.drarino.appkit;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.Random;

public class EmGuid {
    public static final Generator generator = new Generator();
    private static final SecureRandom random = new SecureRandom();

    @Deprecated
    public static String newGuid() {
        return EmGuid.generator.generateGuid();
    }

    @Deprecated
    public static String newGuid(int length) {
        return EmGuid.generator.generateGuid(length);
    }

    /**
     * Strings use only digits and uppercase letters, 36 symbols in all. The default length is 16.
     */
    public static class Generator {
        public String generateGuid() {
            return EmGuid.Generator.this.generateGuid(16);
        }

        public String generateGuid(int length) {
            StringBuilder data = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                data.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));
            }
            return data.toString();
        }

        /**
         * When android_id is available, the generator is seeded from its hash, so one device
         * always yields the same string for a given length. Without it, the output is random as in
         * generateGuid.
         */
        public String generateGuid(int length, Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            Random random = EmGuid.random;
            if (androidId != null) {
                random = new Random();
                random.setSeed((long)androidId.hashCode());
            }
            StringBuilder data = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                data.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));
            }
            return data.toString();
        }
    }

}
