package com.bralerix.pushmsg;

public class PullMsgScheduler {
}
