/*
 * Gson-serialized record of a session's end, holding the session id and two time values under
 * "ss", "as" and "sst". getHeaders returns those keys in that order, which differs from the field
 * order.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

class AppDeactivateEvent implements NestedEvent {
  @SerializedName("ss") private String sessionId;
  @SerializedName("as") private Long sessionStartTime;
  @SerializedName("sst") private Long sessionStopTime;

  AppDeactivateEvent(String sessionId, Long sessionStartTime, Long sessionStopTime) {
    this.sessionId = sessionId;
    this.sessionStartTime = sessionStartTime;
    this.sessionStopTime = sessionStopTime;
  }

  @Override public EventPools.Type getEventType() {
    return EventPools.Type.APP_DEACTIVATE_EVENT;
  }

  @Override public List<String> getHeaders() {
    return Arrays.asList("ss", "as", "sst");
  }
}
