package com.bralerix.datacollect.receiver;

public class ReferrerReceiver {
}
