/*
 * Pairs a config key with the LoganSquare type used to parse its response and with the parsed
 * result; getData unwraps the result's data, or gives null before any result is set.
 */
package com.bralerix.inputmethod.keyboard.config;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.bralerix.model.app.Config;
import com.bralerix.model.app.ResultData;

public class KeyConfig<T extends ResultData<V>, V extends Config> {

    protected String key;

    protected T result;

    protected ParameterizedType<T> type;

    public ParameterizedType<T> getType() {
        return type;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public V getData() {
        return result == null ? null : result.data;
    }

    String getKey() {
        return key;
    }
}
