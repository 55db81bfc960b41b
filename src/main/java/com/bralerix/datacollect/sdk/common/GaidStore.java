package com.bralerix.datacollect.sdk.common;

public class GaidStore {
}
