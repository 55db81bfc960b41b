/*
 * Glide model and cache key for an emoji drawable, made of the context's package name and an int
 * that the fetcher uses as a resource id. Equality, the hash and the disk-cache digest all derive
 * from those two fields. Keys built from the same package and id therefore share cache entries.
 */
package com.bralerix.inputmethod.keyboard.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class EmojiModelKey implements Key {

    private String packageName;
    private int version;
    private String cacheKey;

    public EmojiModelKey(final Context context, final int version) {
        this.packageName = context.getPackageName();
        this.version = version;
        // The cache string is the name and number joined, for example package "a.b" with 42 gives
        // "a.b42"; String.valueOf turns a null name into "null".
        this.cacheKey = String.valueOf(this.packageName) + this.version;
    }

    public String getPackageName() {
        return TextUtils.isEmpty(this.packageName) ? "" : this.packageName;
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing class names means only exact EmojiModelKey instances can be equal, never
        // subclasses.
        if (obj.getClass().getName().equals(EmojiModelKey.class.getName())) {
            final EmojiModelKey otherKey = (EmojiModelKey) obj;
            if (this.packageName.equals(otherKey.packageName) && this.version == otherKey.version) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.packageName.hashCode();
        result = 31 * result + this.version;
        return result;
    }

    @Override
    public String toString() {
        return this.cacheKey;
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        messageDigest.update(this.toString().getBytes(Key.CHARSET));
    }

}
