package com.bralerix.pushmsg;

public class PushMessageUtils {
}
