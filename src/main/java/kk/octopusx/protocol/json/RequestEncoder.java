package kk.octopusx.protocol.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kk.octopusx.OXRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestEncoder {

    private RequestEncoder() {
    }

    /**
     * The request body: a JSON object with one key per non-null field of the request, named as
     * the field (at, auid, app_key, ..., sign). Call createSign first so sign is included.
     */
    public static String encode(OXRequest request) {
        JSONObject json = new JSONObject();
        for (Field field : OXRequest.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(request);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json.toString();
    }
}
