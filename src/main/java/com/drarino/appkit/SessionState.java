/*
 * Holds one app session's id, start time, optional extra data and end time. The id and start time
 * are fixed at construction, and the end time is set later by the controller when the session
 * ends.
 */
package com.drarino.appkit;

import java.util.List;

class SessionState {
  private final String sessionId;
  private final long startTime;
  private final String extraDataPayload;
  private final List<String> extraDataList;
  private Long endTime;

  SessionState(long sessionStartTime, String extraDataPayload, List<String> extraDataList) {
    // Each instance draws its own id from EmGuid.newGuid(24).
    sessionId = EmGuid.newGuid(24);
    startTime = sessionStartTime;
    this.extraDataPayload = extraDataPayload;
    this.extraDataList = extraDataList;
  }

  long getStartTime() {
    return startTime;
  }

  void setEndTime(Long endTime) {
    this.endTime = endTime;
  }

  Long getEndTime() {
    return endTime;
  }

  /**
   * Returns null until setEndTime is called. Example: a start of 1000 and an end of 4500 give
   * 3500.
   */
  Long getDurationMillis() {
    if (endTime == null) return null;
    return endTime - startTime;
  }

  String getSessionId() {
    return sessionId;
  }

  String getExtraDataPayload() {
    return extraDataPayload;
  }

  public List<String> getExtraDataList() {
    return extraDataList;
  }

}
