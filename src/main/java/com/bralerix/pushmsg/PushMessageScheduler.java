package com.bralerix.pushmsg;

public class PushMessageScheduler {
}
