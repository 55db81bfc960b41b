package com.bralerix.event.data;

public class EventData {
}
