package com.bralerix.pushmsg;

public class PushMessageEntity {
}
