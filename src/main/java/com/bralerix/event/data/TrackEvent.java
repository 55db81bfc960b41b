package com.bralerix.event.data;

public class TrackEvent {
}
