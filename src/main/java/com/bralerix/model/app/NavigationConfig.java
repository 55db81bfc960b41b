package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Local navigation settings: maxSize is how many typed domains are kept, and
 * localWeightBaseOffset the frequency given to them in the built dictionary.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class NavigationConfig implements Config {

    @JsonField(name = "max_size")
    public int maxSize;
    @JsonField(name = "local_weight_base_offset")
    public int localWeightBaseOffset;

    /** Valid when it keeps at least one domain. */
    @Override
    public boolean isValidConfig() {
        return maxSize > 0;
    }

    public boolean isValid() {
        return isValidConfig();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavigationConfig that = (NavigationConfig) o;
        return maxSize == that.maxSize && localWeightBaseOffset == that.localWeightBaseOffset;
    }

    @Override
    public int hashCode() {
        return 31 * maxSize + localWeightBaseOffset;
    }
}
