package com.bralerix.datacollect.common.store;

public class GaidStore {
}
