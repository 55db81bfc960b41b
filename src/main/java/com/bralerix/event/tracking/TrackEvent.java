package com.bralerix.event.tracking;

public class TrackEvent {
}
